/*
 * Runs the host side of a multiplayer lobby. It makes the device discoverable, accepts Bluetooth
 * RFCOMM clients on a background AcceptThread and one TCP client on another thread, checks a
 * one-byte version handshake, and shows a row with a remove button for each joined player. All
 * threads share the GameManager singleton's players and connectedPlayers lists. Callbacks
 * installed in onStart move each UI change onto the UI thread. Start game stops accepting and
 * sends each client its id, then the host picks an avatar and runs setup. Each client's choice and
 * the host's setup return raise a ready count, and checkProceed starts the game once that count
 * equals the player count.
 */
package com.ralretix.bomberman.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.InsecureBluetooth;
import com.ralretix.bomberman.PlayerData;
import com.ralretix.bomberman.R;
import com.ralretix.bomberman.connectivity.ConnectedPlayer;
import com.ralretix.bomberman.game.GameManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.IdentityHashMap;

public class PlayersActivity extends Activity
{
	/**
	 * Request codes tell onActivityResult which of the three launched activities is answering.
	 */
	private static final int REQUEST_BT_DISCOVERABLE = 1001;
	private static final int REQUEST_CODE_CHOOSE_PLAYER = 1002;
	private static final int REQUEST_CODE_SETUP = 1003;
	
	private LinearLayout mPlayerHolder;
	/**
	 * Keyed by reference rather than equals, so removePlayer finds exactly the row that was added
	 * for that object.
	 */
	private IdentityHashMap<ConnectedPlayer, View> mViewMap = new IdentityHashMap<ConnectedPlayer, View>();
	protected final GameManager mGM = GameManager.getInstance();
	private Button mStartGameBtn;
	
	protected AcceptThread mAcceptThread;
	protected BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	protected ServerSocket mTestServer;
	
	/**
	 * Counts players who have finished choosing: one per client choice message, plus one when the
	 * host's setup activity returns.
	 */
	protected int mNumPlayersReady = 0;
	private ProgressDialog mProg;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.players);
		mPlayerHolder = (LinearLayout) findViewById(R.id.playersHolder);
		mStartGameBtn = (Button) findViewById(R.id.startGameBtn);
		
		mStartGameBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Accepting stops here, so no player can join after the ids below are handed out.
				if(mAcceptThread != null)
				{
					mAcceptThread.cancel();
				}
				
				mAcceptThread = null;
				mGM.mode = GameManager.MODE_SERVER;
				mGM.playerID = 0;
				// The host is counted too, so two connected clients give numPlayers 3. A non-zero
				// value also makes onStart return early from now on.
				mGM.numPlayers = mGM.connectedPlayers.size() + 1;
				final int l = mGM.connectedPlayers.size();
				for(int i = 0; i < l; i++)
				{
					ConnectedPlayer player = mGM.connectedPlayers.get(i);
					// The host is id 0, so the client at index i gets id i+1; with two clients
					// they get ids 1 and 2, each told there are 3 players.
					player.sendMsg(GameManager.WHAT_CHOOSE_PLAYER, i + 1, mGM.numPlayers, 0, 0);
				}

				mNumPlayersReady = 0;
				startActivityForResult(new Intent(getApplicationContext(), ChoosePlayerActivity.class), REQUEST_CODE_CHOOSE_PLAYER);
			}
		});
		
		// The shared state is reset first, then the host's own PlayerData is added so
		// players.size() includes the host.
		mGM.reset();
		mGM.mode = GameManager.MODE_SERVER;
		mGM.players.add(mGM.player);
		// The same listener object is removed in onDestroy.
		mGM.addMessageListener(mMsgListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		case REQUEST_BT_DISCOVERABLE:
			// For the discoverable request, the result code is the granted duration in seconds or
			// RESULT_CANCELED (0). Anything below 30, refusal included, closes the lobby.
			if(resultCode < 30)
			{
				Toast.makeText(getApplicationContext(), "Cannot create game when device isn't discoverable.", Toast.LENGTH_LONG).show();
				finish();
			} else {
				openGame();
			}
			break;
			
		case REQUEST_CODE_CHOOSE_PLAYER:
			if(resultCode == RESULT_OK)
			{
				// Both extras default to 0 when absent.
				mGM.player.avatar = data.getIntExtra("com.ralretix.bomberman.AVATAR", 0);
				mGM.player.bomb = data.getIntExtra("com.ralretix.bomberman.BOMB", 0);
				// The host's choice goes to every client; the host itself is counted ready only
				// when setup returns.
				mGM.sendMsg(GameManager.WHAT_CHOOSED_PLAYER, mGM.player.avatar, mGM.player.bomb);
				startActivityForResult(new Intent(getApplicationContext(), GameSetupActivity.class), REQUEST_CODE_SETUP);
			}
			break;
			
		case REQUEST_CODE_SETUP:
			// Any result from setup counts, a cancelled one included.
			mNumPlayersReady++;
			checkProceed();
			break;
		}
	}
	
	public void checkProceed() {
		// With the host and two clients, players.size() is 3, so three ready events are needed:
		// two client choices and the host's setup return.
		if(mNumPlayersReady == mGM.players.size())
		{
			if(mProg != null)
			{
				mProg.dismiss();
			}
			mProg = null;
			try {
				for(int i = 0; i < mGM.connectedPlayers.size(); i++)
				{
					ConnectedPlayer p = mGM.connectedPlayers.get(i);
					// Each client gets the start message with the same index+1 id it was sent
					// earlier, and the config follows on the same stream.
					OutputStream os = p.sendLongMsg(GameManager.LONGMSG_START_GAME, i + 1);
					mGM.config.writeToOutputStream(os);
					os.flush();
				}
				mGM.startGame(PlayersActivity.this);
				finish();
			} catch (IOException e) {
				makeText("Cannot start the game, a player's connection failed");
			}
		} else if(mProg == null)
		{
			// Shown once and not cancelable; it stays until the count is reached.
			mProg = ProgressDialog.show(PlayersActivity.this, null, "Waiting for other players...", true, false);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if(mGM.numPlayers > 0)
		{
			// Start was pressed: the game is being set up and takes no more players
			return;
		}
		// This may launch the discoverability request instead of listening at once.
		checkScanMode();
		
		// These callbacks are invoked from accept threads, so each one posts its view change to
		// the UI thread.
		mGM.onConnectedPlayersChanged = new GameManager.OnConnectedPlayersChanged() {
			
			public void onPlayerDisconnected(final ConnectedPlayer pPlayer) {
				runOnUiThread(new Runnable() {
					public void run() {
						removePlayer(pPlayer);
					}
				});
			}
			
			public void onNewPlayerConnected(final ConnectedPlayer pPlayer) {
				runOnUiThread(new Runnable() {
					
					public void run() {
						addPlayer(pPlayer);
					}
				});
			}
		};
		mGM.onConnectionLostHandler = new GameManager.ConnectionLostHandler() {
			
			public void handleConnectionLost(final ConnectedPlayer pPlayer) {
				// The player is dropped from both lists before its row is removed.
				mGM.connectedPlayers.remove(pPlayer);
				mGM.players.remove(pPlayer);
				mGM.onConnectedPlayersChanged.onPlayerDisconnected(pPlayer);
			}
		};
		new Thread()
		{
			
			@Override
			public void run()
			{
				try
				{
					// This accepts a single connection and then the thread ends. Closing
					// mTestServer in onStop makes a pending accept throw, and that is only logged.
					mTestServer = new ServerSocket(2254);
					Socket socket = mTestServer.accept();
					ConnectedPlayer p = new ConnectedPlayer(socket);
					mGM.connectedPlayers.add(p);
					mGM.players.add(p);
					mGM.onConnectedPlayersChanged.onNewPlayerConnected(p);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// With mAcceptThread null again, the next onStart reopens listening through checkScanMode.
		if(mAcceptThread != null)
		{
			mAcceptThread.cancel();
		}
		mAcceptThread = null;
		try
		{
			if(mTestServer != null)
			{
				mTestServer.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mGM.removeMessageListener(mMsgListener);
		// AcceptThread checks this field for null before calling it.
		mGM.onConnectedPlayersChanged = null;
	}

	public void addPlayer(final ConnectedPlayer player)
	{
		View view = getLayoutInflater().inflate(R.layout.player, null);
		TextView tv = (TextView) view.findViewById(R.id.playerName);
		ImageView iv = (ImageView) view.findViewById(R.id.removeBtn);
		
		// The row is labelled with the socket's name.
		tv.setText(player.socket.getName());
		
		iv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The row is dropped through the same callback that a lost connection uses.
				player.disconnect();
				mGM.onConnectedPlayersChanged.onPlayerDisconnected(player);
			}
		});
		
		mPlayerHolder.addView(view);
		mViewMap.put(player, view);
	}
	
	public void removePlayer(final ConnectedPlayer player)
	{
		mPlayerHolder.removeView(mViewMap.remove(player));
	}
	
	protected void openGame()
	{
		// The AcceptThread constructor opens the server socket and starts the thread itself.
		mAcceptThread = new AcceptThread();
	}
	
	protected void checkScanMode()
	{
		// Without an enabled adapter, or with a thread already running, no Bluetooth listening
		// starts.
		if(mAcceptThread == null && mAdapter != null && mAdapter.isEnabled())
		{
			if(mAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
			{
				openGame();
			} else
			{
				// Asks the user for 120 seconds of discoverability; the answer arrives under
				// REQUEST_BT_DISCOVERABLE.
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE).putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120), REQUEST_BT_DISCOVERABLE);
			}
		}
	}

	/**
	 * Posts to the UI thread, so it can be called from AcceptThread.
	 */
	protected void makeText(final String text)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * The message is handled later on the UI thread, and false is returned at once. Messages whose
	 * target is the host's own id are not counted, because the host counts itself when setup
	 * returns.
	 */
	private GameManager.MessageListener mMsgListener = new GameManager.MessageListener() {
		
		public boolean handleMsg(final PlayerData player, final int what, final int target, final int param1, final int param2, final int param3) {
			runOnUiThread(new Runnable() {
				public void run() {
					switch(what)
					{
					case GameManager.WHAT_CHOOSED_PLAYER:
						player.avatar = param1;
						player.bomb = param2;
						if(target != mGM.playerID)
						{
							mNumPlayersReady++;
							checkProceed();
						}
						break;
					}
				}
			});
			return false;
		}
	};
	
	/**
	 * Accepts and version-checks Bluetooth clients in a loop until cancel, pausing while three
	 * clients are connected.
	 */
	private class AcceptThread extends Thread
	{		
		protected BluetoothSocket mSocket;
		protected BluetoothServerSocket mServer;
		/**
		 * Volatile, so a cancel from the UI thread is seen by the loop.
		 */
		protected volatile boolean mRun = true;
		
		public AcceptThread()
		{
			super("Accept Thread");
			
			try
			{
				// If opening the listener fails, the thread is never started and only a toast
				// reports it.
				mServer = InsecureBluetooth.listenUsingRfcommWithServiceRecord(mAdapter, CONFIG.NAME, CONFIG.MY_UUID, false);
				start();
			} catch(Exception e)
			{
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						makeText("Cannot create game");
					}
				});
			}
		}
		
		@Override
		public void run()
		{
			super.run();
			while(mRun)
			{
				try
				{
					// Three clients plus the host is the limit, so the loop polls every 100 ms
					// until one leaves or cancel is called.
					while(mRun && mGM.connectedPlayers.size() == 3)
					{
						try
						{
							sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					if(mRun)
					{
						if(mSocket != null)
						{
							// the last one was turned away or lost in the version exchange
							mSocket.close();
						}
						// This blocks until a client connects. cancel closes mServer, which makes
						// accept throw; the exception is caught below and the loop then sees mRun
						// false.
						mSocket = mServer.accept();
						// The handshake starts with the client sending a single version byte.
						int byteRead = mSocket.getInputStream().read();
						
						if(byteRead == CONFIG.CONNECTION_VERSION)
						{
							// Echoing the byte back tells the client its version was accepted.
							mSocket.getOutputStream().write(CONFIG.CONNECTION_VERSION);
							mSocket.getOutputStream().flush();
							ConnectedPlayer player = new ConnectedPlayer(mSocket);
							// Cleared so the close at the top of the loop does not shut the socket
							// now owned by the player.
							mSocket = null;
							mGM.players.add(player);
							mGM.connectedPlayers.add(player);
							if(mGM.onConnectedPlayersChanged != null)
							{
								mGM.onConnectedPlayersChanged.onNewPlayerConnected(player);
							}
							if(mGM.connectedPlayers.size() == 3)
							{
								makeText("4 players connected. Press Start game to begin!");
							}
						} else if(byteRead > CONFIG.CONNECTION_VERSION)
						{
							//Other player has a newer version
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									new AlertDialog.Builder(PlayersActivity.this).setTitle("Connection error").setMessage("You have an older version of bomberman. Please download the latest version from the market").setCancelable(false).setPositiveButton("Download", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											try
											{
												Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
												startActivity(i);
											} catch(ActivityNotFoundException e)
											{
												makeText("Market isn't installed on this device!");
											}
										}
									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											//Reopen pending requests
											if(mAcceptThread != null)
											{
												mAcceptThread.cancel();
											}
											// Cancel restarts listening: the current thread is
											// cancelled, closing its server socket, and a fresh
											// thread opens a new one.
											mAcceptThread = new AcceptThread();
										};
									}).show();
								}
							});
						} else
						{
							// The rejected socket stays in mSocket and is closed at the top of the
							// next pass.
							makeText("Other player hasn't the latest version of bomberman!");
						}
					}
				} catch (IOException e)
				{
					// Accept, read and write failures are only logged, and the loop goes on while
					// mRun is true.
					e.printStackTrace();
				}
			}
		}
		
		public void cancel()
		{
			// The flag is set before the sockets close, so the loop wakes from accept and exits
			// instead of accepting again.
			mRun = false;
			
			try
			{
				if(mServer != null)
				{
					mServer.close();
				}
				if(mSocket != null)
				{
					mSocket.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
