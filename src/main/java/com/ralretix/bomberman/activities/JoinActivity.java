/*
 * Lets this device join a hosted game: it lists bonded Bluetooth devices, plus a TCP test host
 * when enabled, scans for hosts on request, and connects to the tapped entry on a ConnectThread.
 * Once connected, it waits on the shared GameManager singleton through listeners set here. A
 * choose-player message opens ChoosePlayerActivity, whose result is sent back to the host, and the
 * start-game long message reads the GameConfig and starts the game. onDestroy detaches these
 * listeners and drops the connection unless the game has started.
 */
package com.ralretix.bomberman.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.InsecureBluetooth;
import com.ralretix.bomberman.PlayerData;
import com.ralretix.bomberman.R;
import com.ralretix.bomberman.SETTINGS;
import com.ralretix.bomberman.connectivity.ConnectedPlayer;
import com.ralretix.bomberman.connectivity.ServerFinder;
import com.ralretix.bomberman.game.GameConfig;
import com.ralretix.bomberman.game.GameManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class JoinActivity extends Activity
{
	private static final int REQUEST_CODE_CHOOSE_PLAYER = 1002;
	
	protected final GameManager mGM = GameManager.getInstance();
	protected BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	protected ConnectThread mConnectThread;
	protected ServerFinder mFinder;
	
	private ArrayAdapter<String> mNewDevices;
	private ProgressDialog mProg;
	/**
	 * Set just before finish() once the game starts, so onDestroy keeps the connection open for
	 * the game.
	 */
	private boolean mGameStarted;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		
		ArrayAdapter<String> pairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView pairedLV = (ListView) findViewById(R.id.paired_devices);
		pairedLV.setAdapter(pairedDevices);
		pairedLV.setOnItemClickListener(mDeviceClickListener);
		ListView newLV = (ListView) findViewById(R.id.new_devices);
		newLV.setAdapter(mNewDevices);
		newLV.setOnItemClickListener(mDeviceClickListener);
		
		// getDefaultAdapter gives null on a device without Bluetooth; the list then holds only the
		// test entry, if any.
		if(mAdapter != null)
		{
			for(BluetoothDevice device : mAdapter.getBondedDevices())
			{
				// Each entry is name, newline, address; the click listener reads the address back
				// from after the last newline.
				pairedDevices.add(device.getName() + "\n" + device.getAddress());
			}
		}
		if(CONFIG.MULTIPLAYER_EMULATOR_TEST_ENABLED)
		{
			// Its address part is the host from the settings, which ConnectThread sends down the
			// TCP path since it is no Bluetooth address.
			pairedDevices.add("Emulator test (TCP)\n" + PreferenceManager.getDefaultSharedPreferences(this).getString(SETTINGS.TEST_HOST_KEY, SETTINGS.TEST_HOST_DEFAULT));
		}
		
		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hiding the button keeps a second tap from starting a second ServerFinder.
				v.setVisibility(View.GONE);
				findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
				mFinder = new ServerFinder(JoinActivity.this, new ServerFinder.ServerFoundListener() {
					public void onServerFound(BluetoothDevice pDevice) {
						mNewDevices.add(pDevice.getName() + "\n" + pDevice.getAddress());
					}
				});
			}
		});
		
		// Clears state left from an earlier game before joining mode and the listeners are set on
		// the shared manager.
		mGM.reset();
		mGM.mode = GameManager.MODE_JOINER;
		mGM.addMessageListener(mMsgListener);
		mGM.mLongMsgListener = mLongMsgListener;
		mGM.onConnectionLostHandler = new GameManager.ConnectionLostHandler() {
			public void handleConnectionLost(ConnectedPlayer pPlayer) {
				showError("Connection to the host lost");
				// finish is posted to the UI thread, like showError's toast.
				runOnUiThread(new Runnable() {
					public void run() {
						finish();
					}
				});
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful choice is forwarded; a cancelled chooser sends nothing to the host.
		// Both extras fall back to 0 if missing.
		if(requestCode == REQUEST_CODE_CHOOSE_PLAYER && resultCode == RESULT_OK)
		{
			mGM.player.avatar = data.getIntExtra("com.ralretix.bomberman.AVATAR", 0);
			mGM.player.bomb = data.getIntExtra("com.ralretix.bomberman.BOMB", 0);
			// Tells the host which avatar and bomb this player took.
			mGM.sendMsg(GameManager.WHAT_CHOOSED_PLAYER, mGM.player.avatar, mGM.player.bomb);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The manager outlives this activity, so its callbacks are removed here.
		mGM.removeMessageListener(mMsgListener);
		mGM.mLongMsgListener = null;
		if(mConnectThread != null)
		{
			// Closes a Bluetooth socket still being connected; after a successful handover
			// ConnectThread has cleared it, so the connection itself is left alone.
			mConnectThread.cancel();
		}
		if(mFinder != null)
		{
			mFinder.cancel();
		}
		// left before the game started: the host drops this player
		if(mGM.joinConnection != null && !mGameStarted)
		{
			// Cleared before the disconnect so the handler set in onCreate, which toasts an error
			// and finishes, is not there for a disconnect this activity asked for.
			mGM.onConnectionLostHandler = null;
			mGM.joinConnection.disconnect();
		}
	}
	
	protected void showError(final String text)
	{
		// Callers include the connect thread, so the dialog and toast are handled on the UI
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if(mProg != null)
				{
					mProg.dismiss();
				}
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String info = ((TextView) view).getText().toString();
			// Indeterminate and cancelable; it stays up until showError or the start-game message
			// dismisses it.
			mProg = ProgressDialog.show(JoinActivity.this, null, "Connecting...", true, true);
			// The address is the text after the last newline; the thread starts itself in its
			// constructor.
			mConnectThread = new ConnectThread(info.substring(info.lastIndexOf('\n') + 1));
		}
	};
	
	private GameManager.MessageListener mMsgListener = new GameManager.MessageListener() {
		public boolean handleMsg(PlayerData player, int what, int target, int param1, int param2, int param3) {
			switch(what)
			{
			case GameManager.WHAT_CHOOSE_PLAYER:
				// filled here on the connection's thread, so that the players' 12s that follow find their player
				mGM.playerID = (byte) target;
				mGM.numPlayers = param1;
				mGM.players.clear();
				// One entry per player, with this device's own PlayerData at index target and
				// blank ones elsewhere; for example, target 1 of 3 gives [new, player, new].
				for(int i = 0; i < param1; i++)
				{
					mGM.players.add(i == target ? mGM.player : new PlayerData());
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// The chooser's result comes back in onActivityResult, which sends it to
						// the host.
						startActivityForResult(new Intent(getApplicationContext(), ChoosePlayerActivity.class), REQUEST_CODE_CHOOSE_PLAYER);
					}
				});
				break;
			case GameManager.WHAT_CHOOSED_PLAYER:
				// Records another player's choice on the PlayerData the message came from.
				player.avatar = param1;
				player.bomb = param2;
				break;
			}
			return false;
		}
	};
	
	private GameManager.LongMsgListener mLongMsgListener = new GameManager.LongMsgListener() {
		public void handleLongMsg(PlayerData pPlayer, int pWhat, int length, InputStream in) {
			if(pWhat == GameManager.LONGMSG_START_GAME)
			{
				// Built from the stream on the connection's thread before the UI work is posted,
				// so mGM.config is set before startGame runs.
				mGM.config = new GameConfig(getApplicationContext(), in);
				runOnUiThread(new Runnable() {
					public void run() {
						if(mProg != null)
						{
							mProg.dismiss();
						}
						mGM.startGame(JoinActivity.this);
						// Must come before finish(), because onDestroy checks this flag to keep
						// the connection for the game.
						mGameStarted = true;
						finish();
					}
				});
			}
		}
	};
	
	protected class ConnectThread extends Thread
	{
		protected BluetoothSocket mSocket;
		protected final String mAddress;
		
		public ConnectThread(String pAddress)
		{
			super("Connect Thread");
			mAddress = pAddress;
			// Starts itself, so creating a ConnectThread is enough to begin connecting.
			start();
		}
		
		@Override
		public void run()
		{
			try
			{
				if(BluetoothAdapter.checkBluetoothAddress(mAddress))
				{
					mSocket = InsecureBluetooth.createRfcommSocketToServiceRecord(mAdapter.getRemoteDevice(mAddress), CONFIG.MY_UUID, false);
					mSocket.connect();
					// write(int) sends only the low 8 bits, and read() returns one byte as 0 to
					// 255 or -1 at end of stream, so a closed stream also counts as a version
					// mismatch.
					mSocket.getOutputStream().write(CONFIG.CONNECTION_VERSION);
					mSocket.getOutputStream().flush();
					int version = mSocket.getInputStream().read();
					if(version != CONFIG.CONNECTION_VERSION)
					{
						cancel();
						showError("The host has another version of bomberman!");
						return;
					}
					mGM.joinConnection = new ConnectedPlayer(mSocket);
					// Ownership passes to ConnectedPlayer; clearing the field keeps cancel() from
					// closing the live connection.
					mSocket = null;
				} else
				{
					// the emulator test host takes a plain TCP socket, without the version exchange
					mGM.joinConnection = new ConnectedPlayer(new Socket(mAddress, 2254));
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// mProg was shown on the UI thread before this thread was created, so it
						// is set by now.
						mProg.setMessage("Waiting for the host to start the game...");
					}
				});
			} catch(IOException e)
			{
				e.printStackTrace();
				// Closes a half-open Bluetooth socket; on the TCP path mSocket is null and this
				// does nothing.
				cancel();
				showError("Cannot connect to " + mAddress);
			}
		}
		
		public void cancel()
		{
			try
			{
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
