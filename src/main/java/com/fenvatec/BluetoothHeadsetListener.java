/*
 * Receives the Bluetooth headset profile proxy and writes it into the HeadsetController's shared
 * fields. On connection, if a device is already connected, the first one becomes the controller's
 * connectedDevice and its countdown starts. In either case the controller's headsetReceiver is
 * then registered for headset connection-state and audio-state broadcasts. Loss of the proxy is
 * handed to the controller's handleServiceDisconnected.
 */
package com.fenvatec;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;
import android.util.Log;

import java.util.List;

final class BluetoothHeadsetListener
	implements android.bluetooth.BluetoothProfile.ServiceListener {

	BluetoothHeadsetListener(HeadsetController controller) {
		this.controller = controller;
	}

	@Override
	public final void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
		Log.d("BluetoothHeadsetUtils", "Profile listener onServiceConnected");
		controller.headset = (BluetoothHeadset) bluetoothProfile;
		List<BluetoothDevice> connectedDevices = controller.headset.getConnectedDevices();
		// Only the first connected device is tracked. countingDown is set before the countdown
		// starts, so the flag is already true once the timer runs.
		if (connectedDevices.size() > 0) {
			controller.connectedDevice = connectedDevices.get(0);
			controller.countingDown = true;
			controller.countDown.start();
			Log.d("BluetoothHeadsetUtils", "Start count down");
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
		intentFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
		controller.context.registerReceiver(controller.headsetReceiver, intentFilter);
	}

	@Override
	public final void onServiceDisconnected(int profile) {
		Log.d("BluetoothHeadsetUtils", "Profile listener onServiceDisconnected");
		controller.handleServiceDisconnected();
	}

	private HeadsetController controller;
}
