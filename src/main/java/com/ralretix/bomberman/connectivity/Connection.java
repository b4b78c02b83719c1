/*
 * Runs two threads for each remote player. The fetcher reads fixed five-byte frames, relays each
 * one to every connected player when this device is the server, and then dispatches it by its
 * first byte to the GameManager. The heartbeat thread watches how long the fetcher has waited for
 * a frame. After five seconds it sends a heartbeat request, and if no confirmation clears that
 * request within ten more seconds, it reports the connection lost. Both threads share
 * startReadTime and requestHeartbeatTime, with -1 meaning not set.
 */
package com.ralretix.bomberman.connectivity;

import android.os.SystemClock;
import android.util.Log;

import com.ralretix.bomberman.PlayerData;
import com.ralretix.bomberman.game.GameManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Connection {
	protected boolean mRun = true;
	protected final GameManager mGM = GameManager.getInstance();
	protected Thread mFetcherThread = new Thread(new FetchRunnable());
	protected Thread mHeartbeatThread = new Thread(new HeartbeatRunnable());
	protected final ConnectedPlayer mPlayer;
	protected final ConnectedPlayer.SocketWrapper mSocket;
	protected static final long HEARTBEAT_INTERVAL = 5000;
	protected static final long HEARTBEAT_TIMEOUT = 10000;
	protected long startReadTime = -1;
	protected long requestHeartbeatTime = -1;
	
	public Connection(ConnectedPlayer p) {
		mPlayer = p;
		mSocket = p.socket;
		mFetcherThread.setName(p.name + " - FETCHER");
		mHeartbeatThread.setName(p.name + " - HEARTBEAT");
		mFetcherThread.start();
		mHeartbeatThread.start();
	}
	
	public void cancel() {
		mRun = false;
		try {
			mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private class FetchRunnable implements Runnable {
		@Override
		public void run() {
			try {
				final ArrayList<ConnectedPlayer> connectedPlayers = mGM.connectedPlayers;
				final InputStream inputStream = mSocket.getInputStream();
				final byte[] buffer = new byte[5];
				int bytesRead;
				byte firstByte;
				int pos;
				int length;
				while(mRun){
					startReadTime = SystemClock.elapsedRealtime();
					// A stream read may return fewer bytes than asked, so this loop keeps reading
					// until all five arrive. A result of -1 means the peer closed, which ends the
					// thread through the catch below.
					for (pos = 0; pos < buffer.length; pos += bytesRead) {
						bytesRead = inputStream.read(buffer, pos, buffer.length - pos);
						if (bytesRead < 0)
							throw new IOException();					
					}
					startReadTime = -1;
					// In server mode every received message is forwarded to all connected players
					if(mGM.mode == GameManager.MODE_SERVER){
						pos = 0;
						length = connectedPlayers.size();
						for(; pos < length; pos++){
							OutputStream os = connectedPlayers.get(pos).socket.getOutputStream();
							os.write(buffer);
							os.flush();
						}
					}
					firstByte = buffer[0];
					PlayerData p;
					// Bytes are signed, so a player number from 128 to 255 arrives negative and,
					// like any index past the end of the list, yields a null player.
					if(buffer[1] < 0 || buffer[1] >= mGM.players.size())
						p = null;
					else
						p = mGM.players.get(buffer[1]);
					switch(firstByte){
					case GameManager.WHAT_LONG_MESSAGE:
						mGM.dispatchLongMessage(buffer, p, inputStream);
						break;
					case GameManager.WHAT_HEARTBEAT_REQUEST:
						mPlayer.sendMsg(GameManager.WHAT_HEARTBEAT_CONFIRM);
						break;
					case GameManager.WHAT_HEARTBEAT_CONFIRM:
						requestHeartbeatTime = -1;
						break;
					// Type 0 is the frame that ConnectedPlayer.disconnect sends.
					case 0:
						mGM.handleConnectionLost(mPlayer);
						break;
					default:
						mGM.dispatchMessage(buffer, p);
						break;
					}
				}
			} catch (IOException e){
				mGM.handleConnectionLost(mPlayer);
			}
		}		
	}
	
	private class HeartbeatRunnable implements Runnable {
		@Override
		public void run() {
			long current;
			while (mRun) {
				try {
					current = SystemClock.elapsedRealtime();
					// For example, a read starts at 0 ms and the request goes out just after 5000
					// ms. Without a confirmation, the connection is reported lost just after 15000
					// ms, and the check then pauses for eight seconds.
					if(requestHeartbeatTime > 0) {
						if(current - requestHeartbeatTime > HEARTBEAT_TIMEOUT){
							Log.i("RALRETIX", "HEARTBEAT FAILED");
							mGM.handleConnectionLost(mPlayer);
							requestHeartbeatTime = -1;
							Thread.sleep(8000);
						}
					}else if(startReadTime > 0) {
						if(current - startReadTime > HEARTBEAT_INTERVAL) {
							mPlayer.sendMsg(GameManager.WHAT_HEARTBEAT_REQUEST);
							requestHeartbeatTime = SystemClock.elapsedRealtime();
						}
					}else{
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
