/*
 * Hosts a Bluetooth game by opening an RFCOMM server socket and starting a background thread that
 * accepts one remote device at a time. Each accepted peer must first send one version byte. Only
 * an exact match is echoed back and turned into a ConnectedPlayer, which is then added to both
 * player lists of the shared GameManager and announced to its listener. The thread stops accepting
 * while three remote players are connected. cancel() stops it by clearing the run flag and closing
 * both sockets.
 */
package com.ralretix.bomberman.connectivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.InsecureBluetooth;
import com.ralretix.bomberman.game.GameManager;

import java.io.IOException;

public class ConnectServer {
	/**
	 * Volatile because cancel() runs on a different thread from the accept loop that polls this
	 * flag.
	 */
	protected volatile boolean mRun = true;
	protected BluetoothServerSocket mServer;
	/**
	 * Holds the socket whose version is being checked. It is set back to null once handed to a
	 * ConnectedPlayer, so the next pass of the loop does not close it.
	 */
	protected BluetoothSocket mSocket;
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	protected Thread mServerThread = new Thread(new ServerRunnable());
	protected Context mContext;
	
	public ConnectServer(Activity context) {
		mContext = context;
		try {
			mServer = InsecureBluetooth.listenUsingRfcommWithServiceRecord(
					BluetoothAdapter.getDefaultAdapter(), CONFIG.NAME, CONFIG.MY_UUID, false);
			// The thread starts only after mServer is assigned. If opening the listener throws, no
			// thread runs and a toast reports the failure.
			mServerThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			makeText("Cannot create game");
		}
	}
	
	/**
	 * Closing the server socket makes a blocked accept() throw, and the loop then exits because
	 * mRun is already false.
	 */
	public void cancel(){
		mRun = false;
		if(mSocket != null){
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(mServer != null){
			try {
				mServer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts to the main looper so it can be called from the accept thread, since Toast must be
	 * shown on the UI thread.
	 */
	protected void makeText(final CharSequence text){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private class ServerRunnable implements Runnable {

		@Override
		public void run() {
			GameManager mGM = GameManager.getInstance();
			while (mRun) {
				try {
					// Wait while the game is full (three remote players plus the host)
					while (mRun && mGM.connectedPlayers.size() == 3) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (!mRun)
						break;
					if (mSocket != null)
						mSocket.close(); // the last one was turned away or lost in the version exchange
					mSocket = mServer.accept();
					// read() returns -1 when the peer closes, which falls into the last branch
					// like any version below ours.
					int byteRead = mSocket.getInputStream().read();
					if (byteRead == CONFIG.CONNECTION_VERSION) {
						mSocket.getOutputStream().write(CONFIG.CONNECTION_VERSION);
						mSocket.getOutputStream().flush();
					} else if (byteRead > CONFIG.CONNECTION_VERSION) {
						mHandler.post(new Runnable() {          
							@Override
							public void run() {
								new AlertDialog.Builder(mContext)
										.setTitle("Connection error")
										.setMessage("You have an older version of bomberman. Please download the latest version from the market")
										.setCancelable(false)
										.setPositiveButton("Download", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														try {
															Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
															mContext.startActivity(intent);
														} catch (ActivityNotFoundException e) {
															makeText("Market isn't installed on this device!");
														}
													}
												})
										.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();
							}
						});
						continue;
					} else {
						makeText("Other player hasn't the latest version of bomberman!");
						continue;
					}
					ConnectedPlayer p = new ConnectedPlayer(mSocket);
					mSocket = null;
					mGM.players.add(p);
					mGM.connectedPlayers.add(p);
					if (mGM.onConnectedPlayersChanged != null) {
						mGM.onConnectedPlayersChanged.onNewPlayerConnected(p);
					}
					// Three remote players plus the host make four, and reaching this count also
					// sends the loop back into the wait above.
					if (mGM.connectedPlayers.size() == 3)
					{
						makeText("4 players connected. Press Start game to begin!");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
