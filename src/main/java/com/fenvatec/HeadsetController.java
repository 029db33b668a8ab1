package com.fenvatec;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

/**
 * Follows a Bluetooth headset for the voice service: while a headset is connected it asks it to
 * start voice recognition, which opens the headset's audio link, until the audio connects or the
 * count down runs out. BluetoothHeadsetListener hands over the HEADSET profile proxy and registers
 * headsetReceiver for the connection and audio state broadcasts.
 */
public class HeadsetController {

    private static final String TAG = "BluetoothHeadsetUtils";
    private static final long COUNT_DOWN_MILLIS = 10000;
    private static final long RETRY_MILLIS = 1000;

    final Context context;
    BluetoothHeadset headset;
    BluetoothDevice connectedDevice;
    boolean countingDown;
    private BluetoothAdapter adapter;

    final CountDownTimer countDown = new CountDownTimer(COUNT_DOWN_MILLIS, RETRY_MILLIS) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (headset != null && connectedDevice != null) {
                boolean started = headset.startVoiceRecognition(connectedDevice);
                Log.d(TAG, "Start voice recognition: " + started);
            }
        }

        @Override
        public void onFinish() {
            countingDown = false;
            Log.d(TAG, "Count down finished");
        }
    };

    final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            boolean followed = device != null && device.equals(connectedDevice);

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    connectedDevice = device;
                    countingDown = true;
                    countDown.start();
                    Log.d(TAG, "Headset connected, start count down");
                } else if (state == BluetoothProfile.STATE_DISCONNECTED && followed) {
                    connectedDevice = null;
                    stopCountDown();
                    Log.d(TAG, "Headset disconnected");
                }
            } else if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED && followed) {
                stopCountDown();
                Log.d(TAG, "Headset audio connected");
            }
        }
    };

    public HeadsetController(Context context) {
        this.context = context;
    }

    /** Asks the Bluetooth adapter for the headset profile; the listener takes it from there. */
    public void start() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.d(TAG, "Bluetooth is not available");
            return;
        }
        adapter.getProfileProxy(context, new BluetoothHeadsetListener(this),
                BluetoothProfile.HEADSET);
    }

    /** Closes the headset profile and stops following it. */
    public void stop() {
        BluetoothHeadset proxy = headset;
        handleServiceDisconnected();
        if (proxy != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
        }
    }

    /** The receiver is registered only while the proxy is held, so both go together. */
    void handleServiceDisconnected() {
        if (headset != null) {
            context.unregisterReceiver(headsetReceiver);
            headset = null;
        }
        connectedDevice = null;
        stopCountDown();
    }

    private void stopCountDown() {
        countDown.cancel();
        countingDown = false;
    }
}
