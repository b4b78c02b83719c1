/*
 * Starts Bluetooth discovery as soon as it is constructed and registers a receiver for
 * device-found broadcasts on the given context. Each reported device that is not bonded to this
 * adapter is passed to the listener. Calling cancel() stops discovery and unregisters that
 * receiver.
 */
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
	private Context mContext;
	private BroadcastReceiver mReceiver;
	public ServerFinder(Context pContext, ServerFoundListener pListener) {
		mListener = pListener;
		mContext = pContext;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			
		}
		adapter.startDiscovery();
		// The receiver is kept in mReceiver so that cancel() can unregister the same instance.
		pContext.registerReceiver(mReceiver = new BroadcastReceiver() {
		    public void onReceive(Context context, Intent intent) {
		        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		    	// Bonded devices are filtered out, so the listener only hears about unpaired ones.
		    	if (device.getBondState() != BluetoothDevice.BOND_BONDED)
		    		mListener.onServerFound(device);
		    }
		}, new IntentFilter(BluetoothDevice.ACTION_FOUND));
	}
	
	public void cancel() {
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		// Unregistering a second time throws, so cancel() should run only once.
		mContext.unregisterReceiver(mReceiver);
	}
	
	public interface ServerFoundListener {
		public void onServerFound(BluetoothDevice pDevice);
	}

}
