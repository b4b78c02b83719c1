/*
 * Wraps Android's RFCOMM socket calls so that one pEncrypt flag picks either the secure call or
 * the insecure one. It covers both ends: listening from a BluetoothAdapter and connecting from a
 * BluetoothDevice, and the two ends meet only when they use the same UUID.
 */
package com.ralretix.bomberman;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * RFCOMM sockets that need no pairing unless encryption is asked for.
 */
public class InsecureBluetooth {
	public static BluetoothServerSocket listenUsingRfcommWithServiceRecord(BluetoothAdapter pAdapter, String pName, UUID pUuid, boolean pEncrypt) throws IOException {
		if (pEncrypt) {
			return pAdapter.listenUsingRfcommWithServiceRecord(pName, pUuid);
		}
		// The insecure call does not require an authenticated link key, so the devices need not be
		// paired first.
		return pAdapter.listenUsingInsecureRfcommWithServiceRecord(pName, pUuid);
	}

	public static BluetoothSocket createRfcommSocketToServiceRecord(BluetoothDevice pDevice, UUID pUuid, boolean pEncrypt) throws IOException {
		if (pEncrypt) {
			return pDevice.createRfcommSocketToServiceRecord(pUuid);
		}
		return pDevice.createInsecureRfcommSocketToServiceRecord(pUuid);
	}
}
