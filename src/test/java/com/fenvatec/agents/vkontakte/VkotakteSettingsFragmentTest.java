/*
 * Tests the vkontakte agent's settings fragment, which is shown by AgentSettingsActivity. setUp
 * binds a real Cling AndroidUpnpServiceImpl through the shadow application, so the fragment sees
 * the registry that the tests fill with devices. setUp also starts a local VkApiServer and points
 * the fenvatec.vkapi.url property at it, and tearDown clears the property and stops the server.
 * open must run after setUp, and preferences are then found by key. Account and scan work finishes
 * off the main thread, so the tests poll by sleeping and idling the main looper, up to 100 rounds
 * of 50 ms.
 */
package com.fenvatec.agents.vkontakte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;

import com.fenvatec.AgentSettingsActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;

import servers.VkApiServer;

@RunWith(RobolectricTestRunner.class)
public class VkotakteSettingsFragmentTest {

    /**
     * Each device has a UDN and a name: the list shows the names, and the chosen value stored is
     * the UDN.
     */
    private final RemoteDevice tv = device("tv-1", "Living room TV");
    private final RemoteDevice speaker = device("speaker-1", "Kitchen speaker");
    private Application app;
    /** The devices on the network, as the bound UPnP service sees them. */
    private Registry network;
    private VkApiServer api;
    private Activity activity;
    private VkotakteSettingsFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AndroidUpnpServiceImpl.class);
        IBinder binder = Robolectric.buildService(AndroidUpnpServiceImpl.class, intent).create().get()
                .onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, AndroidUpnpServiceImpl.class), binder);
        // The registry is reached through the same binder the fragment is given, so devices added
        // or removed here show up for it.
        network = ((AndroidUpnpService) binder).getRegistry();
        api = new VkApiServer();
        // Set before any open call, so the fragment's account lookups go to the local server.
        System.setProperty("fenvatec.vkapi.url", api.getUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("fenvatec.vkapi.url");
        api.stop();
    }

    private static RemoteDevice device(String udn, String name) {
        return new RemoteDevice(new RemoteDeviceIdentity(new UDN(udn)), new DeviceDetails(name));
    }

    private void open() {
        activity = Robolectric.buildActivity(AgentSettingsActivity.class,
                new Intent(app, AgentSettingsActivity.class).putExtra("agent", "vkontakte")).setup().get();
        idle();
        fragment = (VkotakteSettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    private void click(String key) {
        pref(key).performClick(fragment.getPreferenceScreen());
    }

    private void waitForSummary(String key, String summary) throws InterruptedException {
        // Up to 100 polls of 50 ms each, about five seconds in all. A null summary reads as
        // "null", and the final assert reports the last value seen.
        for (int i = 0; i < 100 && !summary.equals(String.valueOf(pref(key).getSummary())); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(summary, String.valueOf(pref(key).getSummary()));
    }

    private String devices() {
        // The entries are display names in list order, for example [Living room TV, Kitchen
        // speaker].
        return Arrays.toString(((ListPreference) pref("vk_default_device")).getEntries());
    }

    @Test
    public void loginStoresAccountAndShowsName() throws Exception {
        // Token tok-1 belongs to user 42, Ivan Petrov, whose first and last names the login
        // summary must show.
        api.addUser("tok-1", 42, "Ivan", "Petrov");
        open();
        click("login");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VkotakteLoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // The token must be stored as soon as the result arrives, while the name comes later from
        // the server.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("token", "tok-1").putExtra("user_id", 42L));
        assertEquals("tok-1", fragment.getPrefs().getString("vk_token", null));
        waitForSummary("login", "Ivan Petrov");
    }

    @Test
    public void refusedTokenAndFailedLogin() throws Exception {
        // A stored token that the server does not know must make the summary ask to sign in again.
        app.getSharedPreferences("vkontakte", 0).edit().putString("vk_token", "expired")
                .putLong("vk_user_id", 42).commit();
        open();
        waitForSummary("login", "Sign in to VK again");

        click("login");
        // A result without a token must end in the failure toast.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("user_id", 42L));
        assertEquals("VK sign-in failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void devicesOnTheNetworkAndTheChosenDefault() {
        // The tv is present before open and the speaker arrives after it, so both the initial list
        // and live additions are checked.
        network.addDevice(tv);
        open();
        network.addDevice(speaker);
        idle();
        assertEquals("[Living room TV, Kitchen speaker]", devices());

        click("vk_default_device");
        idle();
        // Item 1 is the speaker: its UDN is stored and its name becomes the summary.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertEquals("speaker-1", fragment.getPrefs().getString("vk_default_device", null));
        assertEquals("Kitchen speaker", pref("vk_default_device").getSummary());

        // Removing a device must drop it from the entries.
        network.removeDevice(speaker);
        idle();
        assertEquals("[Living room TV]", devices());
    }

    @Test
    public void storedDefaultShowsItsNameOnceFound() {
        // A stored UDN with no matching device shows the raw UDN; a different device leaves it as
        // is, and only the device with that UDN replaces it with its name.
        app.getSharedPreferences("vkontakte", 0).edit().putString("vk_default_device", "tv-1").commit();
        open();
        assertEquals("tv-1", pref("vk_default_device").getSummary());
        network.addDevice(speaker);
        idle();
        assertEquals("tv-1", pref("vk_default_device").getSummary());
        network.addDevice(tv);
        idle();
        assertEquals("Living room TV", pref("vk_default_device").getSummary());
    }

    @Test
    public void scanFindsTheDevicesThatAnswer() throws Exception {
        // Port 0 lets the system pick free ports for the HTTP description server and for the fake
        // SSDP socket.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/device.xml", exchange -> {
            byte[] body = ("<root><device><friendlyName>Bedroom player</friendlyName>"
                    + "<UDN>uuid:bedroom-1</UDN></device></root>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        DatagramSocket ssdp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        ssdp.setSoTimeout(5000);
        // The scan is pointed at the local socket through a system property that is cleared in
        // finally.
        System.setProperty("fenvatec.ssdp.address", "127.0.0.1:" + ssdp.getLocalPort());
        Thread responder = new Thread(() -> {
            try {
                DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
                do {
                    ssdp.receive(search);
                } while (!new String(search.getData(), 0, search.getLength(), "US-ASCII").startsWith("M-SEARCH"));
                // The reply's LOCATION points to device.xml, whose friendlyName the fragment must
                // list.
                byte[] answer = ("HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\nLOCATION: http://127.0.0.1:"
                        + http.getAddress().getPort() + "/device.xml\r\n\r\n").getBytes("US-ASCII");
                ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        responder.start();
        try {
            open();
            click("scan_devices");
            for (int i = 0; i < 100 && !devices().contains("Bedroom player"); i++) {
                Thread.sleep(50);
                idle();
            }
            assertTrue(devices(), devices().contains("Bedroom player"));
        } finally {
            // join waits for the responder, which ends after one answer or a receive timeout,
            // before the socket is closed.
            responder.join();
            ssdp.close();
            System.clearProperty("fenvatec.ssdp.address");
            http.stop(0);
        }
    }
}
