package com.ralretix.bomberman.game;

import android.app.Activity;
import android.content.Intent;

import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.PlayerData;
import com.ralretix.bomberman.connectivity.ConnectedPlayer;
import com.ralretix.bomberman.game.cpu.CpuPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.anddev.andengine.util.JArrayList;

public final class GameManager {
	public static final int MODE_SERVER = 1;
	public static final int MODE_JOINER = 2;
	public static final int MODE_SINGLE = 3;

	public GameConfig config;
	public PlayerData player = new PlayerData();
	public byte playerID;
	public int numPlayers;
	public int mode;

	public ArrayList<PlayerData> players = new ArrayList<PlayerData>();
	/** list of cpu players */
	public ArrayList<CpuPlayer> cpuPlayers = new ArrayList<CpuPlayer>();
	public ArrayList<ConnectedPlayer> connectedPlayers = new ArrayList<ConnectedPlayer>();
	/** will be set if joining a network game */
	public ConnectedPlayer joinConnection;

	public ConnectionLostHandler onConnectionLostHandler;
	public OnConnectedPlayersChanged onConnectedPlayersChanged;
	public LongMsgListener mLongMsgListener;

	public static final byte WHAT_LONG_MESSAGE = -1;
	public static final byte WHAT_HEARTBEAT_REQUEST = -2;
	public static final byte WHAT_HEARTBEAT_CONFIRM = -3;

	public static final byte WHAT_PLAYER_KILLED = 1;
	public static final byte WHAT_PLAYER_MOVE = 2;
	public static final byte WHAT_DROP_BOMB = 3;
	public static final byte WHAT_GAME_OVER = 4;
	public static final byte WHAT_VOTE_PLAY_AGAIN = 5;
	/**
	 * send when everyone voted to play again
	 */
	public static final byte WHAT_PLAY_AGAIN = 6;
	public static final byte WHAT_PICK_POWERUP = 7;
	public static final byte WHAT_PLAYER_DIRECTION = 8;
	public static final byte WHAT_EXPLODE_ALL = 9;
	public static final byte WHAT_ADD_POWERUP = 10;
	public static final byte WHAT_CHOOSE_PLAYER = 11;
	public static final byte WHAT_CHOOSED_PLAYER = 12;
	public static final byte WHAT_PLAYER_SET_RESULT = 13;
	public static final byte WHAT_EXPLODE_BOMB = 14;
	public static final byte WHAT_KICK_BOMB = 15;
	public static final byte WHAT_DROP_NUKE = 16;
	public static final byte WHAT_SPRINKLER = 17;

	/**
	 * 2 byte data: the bytes get send separately, for example to indicate the
	 * size of a level
	 */
	public static final byte LONGMSG_START_GAME = 1;

	/** general variables for writing to stream */
	private final byte[] mTmp = new byte[5];

	private ArrayList<MessageListener> mMsgListeners = new ArrayList<MessageListener>();

	public void startGame(Activity c) {
		switch (mode) {
		case MODE_SERVER:
			players.clear();
			players.add(player);
			players.addAll(connectedPlayers);
			break;
		case MODE_SINGLE:
			players.clear();
			players.add(player);
			playerID = 0;
			break;
		}
		
		for(int i=0; i<config.cpuCount; i++) {
			cpuPlayers.add(new CpuPlayer(config.cpuReactionTime,
					config.cpuDangerMargin));
		}
		
		// give cpu players the first avatars and bomb textures that are still free
		if (cpuPlayers.size() > 0) {
			int spCount = CONFIG.PLAYERS.length;
			JArrayList<Integer> availablePlayers = new JArrayList<Integer>(spCount);
			for (int i = 0; i < spCount; i++)
				availablePlayers.add(i);

			for (PlayerData pd : players) {
				availablePlayers.remove(new Integer(pd.avatar));
			}

			for (CpuPlayer cpu : cpuPlayers) {
				int r = availablePlayers.remove(0);
				cpu.avatar = r;
				cpu.bomb = r;
			}

			players.addAll(cpuPlayers);
		}

		numPlayers = players.size();
		c.startActivity(new Intent(c.getApplicationContext(),
				BombermanActivity.class));
	}
	
	///
	/// Singleton
	///
	
	private static GameManager sInstance = new GameManager();

	public static GameManager getInstance() {
		return sInstance;
	}

	/*
	 * Constructors
	 */
	private GameManager() {
		reset();
	}

	///
	/// Main methods
	///
	
	public void reset() {
		playerID = -1;
		numPlayers = 0;
		mode = -1;
		players.clear();
		connectedPlayers.clear();
		cpuPlayers.clear();
		mMsgListeners.clear();
		onConnectedPlayersChanged = null;
		joinConnection = null;
		onConnectionLostHandler = null;
		config = new GameConfig();
	}

	public boolean isMaster() {
		return mode != MODE_JOINER;
	}
	
	public boolean isMultiplayer() {
		return (mode == MODE_SERVER || mode == MODE_JOINER);
	}

	///
	/// Send messages / MsgListeners
	///
	
	public void addMessageListener(MessageListener listener) {
		mMsgListeners.add(listener);
	}

	public void removeMessageListener(MessageListener listener) {
		mMsgListeners.remove(listener);
	}

	/**
	 * send message. This function USES the ID of the LOCAL PLAYER AS SENDER!
	 */
	public synchronized void sendMsg(byte what) {
		final byte[] msg = mTmp;
		msg[0] = what;
		msg[1] = playerID;
		sendMsg();
	}

	/**
	 * send message. This function USES the ID of the LOCAL PLAYER AS SENDER!
	 */
	public synchronized void sendMsg(byte what, byte param1, byte param2,
			byte param3) {
		final byte[] msg = mTmp;
		msg[0] = what;
		msg[1] = playerID;
		msg[2] = param1;
		msg[3] = param2;
		msg[4] = param3;
		sendMsg();
	}

	/**
	 * send message. This function uses the given target ID!
	 */
	public synchronized void sendMsg(byte what, int target, int param1,
			int param2, int param3) {
		final byte[] msg = mTmp;
		msg[0] = what;
		msg[1] = (byte) target;
		msg[2] = (byte) param1;
		msg[3] = (byte) param2;
		msg[4] = (byte) param3;
		sendMsg();
	}

	/**
	 * send message. This function USES the ID of the LOCAL PLAYER AS SENDER!
	 */
	public synchronized void sendMsg(byte what, int param1, int param2,
			int param3) {
		final byte[] msg = mTmp;
		msg[0] = what;
		msg[1] = playerID;
		msg[2] = (byte) param1;
		msg[3] = (byte) param2;
		msg[4] = (byte) param3;
		sendMsg();
	}

	/**
	 * send message. This function USES the ID of the LOCAL PLAYER AS SENDER!
	 */
	public synchronized void sendMsg(byte what, int param1, int param2) {
		final byte[] msg = mTmp;
		msg[0] = what;
		msg[1] = playerID;
		msg[2] = (byte) param1;
		msg[3] = (byte) param2;
		sendMsg();
	}

	/**
	 * send message. This function USES the ID of the LOCAL PLAYER AS SENDER!
	 */
	public synchronized void sendMsg(byte what, int param1) {
		final byte[] msg = mTmp;
		msg[0] = what;
		msg[1] = playerID;
		msg[2] = (byte) param1;
		sendMsg();
	}

	/**
	 * send the message that is stored in mTmp[]<br>
	 * <b>NOTE:</b> this should not be called from the outside! instead use one
	 * of the other sendMsg() methods
	 */
	private void sendMsg() {
		final byte[] msg = mTmp;
		switch (mode) {
		case MODE_SERVER:
			ConnectedPlayer conn;
			OutputStream os;
			for (int i = 0, l = connectedPlayers.size(); i < l; i++) {
				try {
					conn = connectedPlayers.get(i);
					os = conn.socket.getOutputStream();
					os.write(msg);
					os.flush();
					continue;
				} catch (IOException e) {
				}
				handleConnectionLost(connectedPlayers.get(i));
			}
			// fall through: the server also handles its own message
		default:
			// server will receive the message by itself, just "loop" back (no
			// networking involved)
			{
				int target = msg[1];
				PlayerData targetPl = null;
				if (target >= 0 & target < players.size()) {
					targetPl = players.get(target);
				}
				dispatchMessage(msg, targetPl);
			}
			break;
		case MODE_JOINER:
			try {
				os = joinConnection.socket.getOutputStream();
				os.write(msg);
				os.flush();
			} catch (IOException e) {
				handleConnectionLost(joinConnection);
			}
			break;
		}
	}

	/**
	 * Calls each listener for processing the message. A listener that returns
	 * true gets removed.
	 */
	public void dispatchMessage(byte[] msg, PlayerData player) {
		boolean remove;
		int l = mMsgListeners.size();
		for (int i = 0; i < l; i++) {
			remove = mMsgListeners.get(i).handleMsg(player, msg[0], msg[1],
					msg[2], msg[3], msg[4]);
			if (remove) {
				mMsgListeners.remove(i--);
				l--;
			}
		}
	}

	public void dispatchLongMessage(byte[] msg, PlayerData player, InputStream in) {
		if (mLongMsgListener != null)
			mLongMsgListener.handleLongMsg(player, msg[1], msg[2], in);
	}

	public void handleConnectionLost(ConnectedPlayer pPlayer) {
		if (onConnectionLostHandler != null)
			onConnectionLostHandler.handleConnectionLost(pPlayer);
	}

	/*
	 * Classes / Interfaces
	 */
	public static interface MessageListener {
		/**
		 * @param player
		 *            the player which sent the message
		 * @param what
		 *            the message type
		 * @return true to remove the listener after processing the message.
		 *         False to continue
		 */
		public boolean handleMsg(PlayerData player, int what, int msg1,
				int msg2, int msg3, int msg4);
	}

	public static interface ConnectionLostHandler {
		public void handleConnectionLost(ConnectedPlayer pPlayer);
	}

	public static interface OnConnectedPlayersChanged {
		public void onNewPlayerConnected(ConnectedPlayer pPlayer);

		public void onPlayerDisconnected(ConnectedPlayer pPlayer);
	}
	
	public static interface LongMsgListener {
		public void handleLongMsg(PlayerData pPlayer, int pWhat, int length, InputStream in);
	}
	
	
}
