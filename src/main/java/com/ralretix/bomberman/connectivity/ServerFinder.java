package com.ralretix.bomberman.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;

public class ServerFinder {
	private ServerFoundListener mListener;
	public ServerFinder(Context pContext, ServerFoundListener pListener) {
		mListener = pListener;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			
		}
		adapter.startDiscovery();
		pContext.registerReceiver(new BroadcastReceiver() {
		    public void onReceive(Context context, Intent intent) {
		        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		    	device.getBondState();
		    }
		}, new IntentFilter(BluetoothDevice.ACTION_FOUND));
	}
	
	private interface ServerFoundListener {
		public void onServerFound();
	}

}
