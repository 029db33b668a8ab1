/*
 * Robolectric tests for HeadsetController following a Bluetooth headset. start() gets the headset
 * profile proxy and picks up an already connected device, and connection-state broadcasts then
 * change the followed device. countingDown runs while a device is followed and its audio has not
 * come up yet. stop() releases the proxy and unregisters the receiver. The helpers send a state
 * broadcast and drain the main looper so the controller sees it before the next assertion.
 */
package com.fenvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class HeadsetControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void followsTheConnectedHeadset() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        HeadsetController controller = new HeadsetController(app);
        // The shadow adapter has no headset proxy set yet, so headset stays null.
        controller.start(); // a device without the headset profile
        assertNull(controller.headset);

        // Shadow.newInstanceOf builds a BluetoothHeadset without calling its constructor.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).addConnectedDevice(phone);
        // From now on a request for the HEADSET profile gets this headset.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        controller.start();
        // The device already connected when start() runs becomes the followed one, and the count
        // down begins.
        assertEquals(phone, controller.connectedDevice);
        assertTrue(controller.countingDown);

        // Draining the looper runs the first tick; the shadow headset then reports audio as
        // connected, which ends the count down.
        idle(); // the first tick asks for voice recognition and the headset's audio connects
        assertTrue(headset.isAudioConnected(phone));
        assertFalse(controller.countingDown);

        controller.stop();
        // stop() closes the profile proxy, and the next check shows the receiver is gone.
        assertFalse(shadowOf(adapter).hasActiveProfileProxy(BluetoothProfile.HEADSET));
        assertTrue(shadowOf(app).getReceiversForIntent(
                new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)).isEmpty());
    }

    @Test
    public void countDownFollowsConnectionBroadcasts() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        HeadsetController controller = new HeadsetController(app);
        controller.start();
        // The proxy has no connected device, so nothing is followed and no count down runs.
        assertFalse(controller.countingDown);

        // A headset whose audio link never comes up: the count down runs out.
        BluetoothDevice car = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        connection(car, BluetoothProfile.STATE_CONNECTED);
        assertEquals(car, controller.connectedDevice);
        assertTrue(controller.countingDown);
        // Eleven seconds is enough for the count down to run out while the audio link never comes
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(controller.countingDown);

        // A new CONNECTED broadcast starts the count down again.
        connection(car, BluetoothProfile.STATE_CONNECTED);
        assertTrue(controller.countingDown);
        connection(car, BluetoothProfile.STATE_DISCONNECTED);
        // Disconnecting the followed device clears it and stops the count down.
        assertNull(controller.connectedDevice);
        assertFalse(controller.countingDown);

        // Two headsets: the one that connected last is followed, the other's broadcasts don't drop it.
        BluetoothDevice earbuds = adapter.getRemoteDevice("CC:DD:EE:FF:00:11");
        connection(car, BluetoothProfile.STATE_CONNECTED);
        connection(earbuds, BluetoothProfile.STATE_CONNECTED);
        // The car is no longer the followed device, so its disconnect leaves the earbuds and their
        // count down alone.
        connection(car, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(earbuds, controller.connectedDevice);
        assertTrue(controller.countingDown);
        connection(earbuds, BluetoothProfile.STATE_DISCONNECTED);
        assertNull(controller.connectedDevice);
        assertFalse(controller.countingDown);

        assertNotNull(controller.headset);
        // Losing the HEADSET service clears the proxy.
        new BluetoothHeadsetListener(controller).onServiceDisconnected(BluetoothProfile.HEADSET);
        assertNull(controller.headset);
        connection(car, BluetoothProfile.STATE_CONNECTED);
        // Without a proxy, connection broadcasts no longer set a device.
        assertNull(controller.connectedDevice);
    }

    private void connection(BluetoothDevice device, int state) {
        // Carries the new state and the device, the two extras the controller reads.
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The broadcast is delivered on the main looper, so draining it lets the receiver run
        // before the caller asserts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
