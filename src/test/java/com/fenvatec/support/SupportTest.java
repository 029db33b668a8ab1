/*
 * Tests the support helpers against small local HTTP servers and Robolectric shadows. It covers
 * cached and charset-aware fetching, query URL building, JSON and RSS parsing, media-button
 * broadcasts, a touch animation, theme colors, location lookup and signed time sync. Servers made
 * through url or serve are stopped after each test. hits counts requests to the serve handlers so
 * that caching can be measured. System properties point the helpers at these servers and are set
 * before the helper under test is created or called.
 */
package com.fenvatec.support;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import servers.IpLocationServer;
import servers.TimeServer;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds each server passed to url; stop shuts them all down after each test.
     */
    private final List<HttpServer> servers = new ArrayList<>();
    private final AtomicInteger hits = new AtomicInteger();

    @After
    public void stop() {
        servers.forEach(s -> s.stop(0));
    }

    /**
     * Registers server for teardown and returns its root URL on the loopback address.
     */
    private String url(HttpServer server) {
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A server answering path with status and body; returns the path's URL. */
    private String serve(String path, int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, e -> {
            // Counts every request to any serve handler in the current test.
            hits.incrementAndGet();
            // A positive length fixes Content-Length; a length of 0 would select chunked encoding
            // instead.
            e.sendResponseHeaders(status, body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        server.start();
        return url(server) + path;
    }

    @Test
    public void fetchTextCachesForItsSecondsAndDecodesWithItsCharset() throws Exception {
        // The body is encoded as windows-1251, and cacheFor(1) keeps the text for one second.
        UriRequest request = UriRequest.create(serve("/t", 200, "Привет".getBytes("windows-1251"))).cacheFor(1);
        assertEquals("Привет", HttpUtils.fetchText(request, "windows-1251"));
        // This fetch is served from the cache, so the handler still counts one hit.
        HttpUtils.fetchText(request, "windows-1251");
        assertEquals(1, hits.get());
        // 1100 ms passes the one-second lifetime, so the next fetch reaches the server again.
        Thread.sleep(1100);
        HttpUtils.fetchText(request, "windows-1251");
        assertEquals(2, hits.get());
        // a stream still open keeps its connection while another request runs
        InputStream held = HttpUtils.openStream(UriRequest.create(serve("/held", 200, "h".getBytes(UTF_8))));
        assertEquals("x", HttpUtils.fetchText(UriRequest.create(serve("/x", 200, "x".getBytes(UTF_8)))));
        held.close();
    }

    @Test
    public void fetchJsonMapsTheBodyAndUriRequestSkipsNullParameters() throws Exception {
        String url = serve("/j", 200, "{\"title\":\"T\",\"link\":\"L\"}".getBytes(UTF_8));
        // Arguments after the URL are name/value pairs. The pair with a null value is dropped, the
        // space becomes %20, and the number 2 is written as text.
        UriRequest request = UriRequest.create(url, "q", "a b", "skip", null, "n", 2);
        assertEquals(url + "?q=a%20b&n=2", request.toString());
        // fetchJson maps the JSON fields onto the FeedItem fields of the same names.
        assertEquals("L", HttpUtils.fetchJson(request, FeedItem.class).link);
    }

    private static String item(String title) {
        // The description is HTML-escaped inside the XML: a paragraph with the title in bold, a
        // sentence, a line break and a second sentence.
        return "<item><title>" + title + "</title><link>http://x/" + title + "</link><description>"
                + "&lt;p&gt;&lt;b&gt;" + title + "&lt;/b&gt; one.\n Two!&lt;/p&gt;</description></item>";
    }

    private String feed(String... items) throws Exception {
        return serve("/rss", 200, ("<rss><channel><title>Feed</title>" + String.join("", items)
                + "</channel></rss>").getBytes(UTF_8));
    }

    @Test
    public void fetchFeedGivesItsItemsWithPlainTextAndNoneOnError() throws Exception {
        List<FeedItem> three = AppUtils.fetchFeed(feed(item("A"), item("B"), item("C")));
        assertEquals(3, three.size());
        assertEquals("http://x/C", three.get(2).link);
        // splitWords(true) on item A gives the three pieces below, with every tag and escaped
        // entity gone.
        assertEquals(Arrays.asList("A", "A one.", "Two!"), three.get(0).splitWords(true));
        List<FeedItem> one = AppUtils.fetchFeed(feed(item("Only")));
        assertEquals(1, one.size());
        assertEquals("Only", one.get(0).title);
        // A 404 gives an empty list, not an exception.
        assertEquals(Collections.emptyList(), AppUtils.fetchFeed(serve("/gone", 404, "x".getBytes())));
    }

    @Test
    public void jsonResultConvertsNestedValuesAndIsNullWithoutAKey() throws Exception {
        // org.json's lenient parser accepts the single quotes and unquoted keys.
        JsonResult result = JsonResult.fromJson(new JSONObject(
                "{type:'t',substring:'s',value:{a:[1,null,{b:true}]}}"));
        // Nested JSON arrays become Lists, objects become Maps, and JSON null becomes null.
        assertEquals(Map.of("a", Arrays.asList(1, null, Map.of("b", true))), result.value);
        // Without a substring key the result is null.
        assertNull(JsonResult.fromJson(new JSONObject("{type:'t',value:1}")));
    }

    @Test
    public void sendMediaButtonSendsDownThenUpToThePackage() throws Exception {
        AppUtils.sendMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, app, "some.player");
        // Polls up to 100 × 10 ms for both broadcasts, so they need not be recorded before
        // sendMediaButton returns.
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().size() < 2; i++) {
            Thread.sleep(10);
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < 2; i++) {
            KeyEvent key = sent.get(i).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(i).getAction());
            assertEquals("some.player", sent.get(i).getPackage());
            assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, key.getKeyCode());
            // The first broadcast is the key press and the second the release.
            assertEquals(i == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, key.getAction());
        }
    }

    @Test
    public void clickAnimationScalesDownAndClicksOnRelease() {
        View view = new View(app);
        AtomicInteger clicks = new AtomicInteger();
        AppUtils.setClickAnimation(view, v -> clicks.incrementAndGet());
        // Pressing starts a ScaleAnimation without clicking; the click comes only on release.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(view.getAnimation() instanceof ScaleAnimation);
        assertEquals(0, clicks.get());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1, clicks.get());
    }

    @Test
    public void colorDistanceAndThemeColor() {
        // Identical colors are 0 apart, and black against white is more than 100 apart.
        assertEquals(0, ColorUtils.colorDistance(Color.WHITE, Color.WHITE), 0);
        assertTrue(ColorUtils.colorDistance(Color.BLACK, Color.WHITE) > 100);
        assertEquals(0, ColorUtils.colorDistance(Color.BLACK, Color.BLACK), 0);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so that the created activity has an action bar container.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        AppCompatActivity activity = controller.setup().get();
        ColorUtils.applyThemeColor(activity, Color.RED);
        View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // The container's private background field shows the color applied to the action bar.
        assertEquals(Color.RED, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());
        // The status bar gets a darker shade: red 255 becomes 191, about three quarters, with
        // green and blue at 0.
        assertEquals(Color.rgb(191, 0, 0), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void locationComesFromTheIpServiceThenFromAFusedFix() throws Exception {
        // The IP location service URL points at a local server, and fine location permission is
        // granted before the provider asks.
        System.setProperty("fenvatec.iplocation.url", url(IpLocationServer.start()));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        LocationProvider provider = new LocationProvider(app);
        provider.requestLocation();
        // Waits up to 200 rounds of 10 ms, idling the main looper each time so that callbacks
        // posted to it run.
        for (int i = 0; i < 200 && provider.getLocation() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 55.7558 is the latitude the IP server answers with.
        assertEquals(55.7558, provider.getLocation().getLatitude(), 1e-9);
        // Play services come later, with no fix yet: the IP location stays
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package with the Play services name makes the next request go to the fused
        // source.
        shadowOf(app.getPackageManager()).installPackage(gms);
        provider.requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(55.7558, provider.getLocation().getLatitude(), 1e-9);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(1);
        fix.setLongitude(2);
        // A network position simulated on the LocationManager reaches the provider once the looper
        // runs, and replaces the IP location.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, provider.getLocation().getLatitude(), 0);
    }

    @Test
    public void timeSyncReturnsTheServersSignedTime() throws Exception {
        System.setProperty("fenvatec.time.url", url(TimeServer.start("YOUR_SIGNING_SECRET")));
        // Before a device id is set, syncTime returns its first argument, 5.
        assertEquals(5, new TimeSync().syncTime(5, app));
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("350000000000001");
        // With a device id, the server's signed time is accepted, and it lies within 5 s of the
        // local clock.
        assertTrue(Math.abs(new TimeSync().syncTime(5, app) - System.currentTimeMillis()) < 5000);

        // A server holding a different signing key answers 403, which comes back as the exception
        // message.
        expectFailure("Wrong status code: 403", url(TimeServer.start("another secret")));
        // The body "7|0bad" carries a time and a signature that does not match. Trimming "/time"
        // leaves the server root, which is given as the base URL.
        expectFailure("Wrong signature", serve("/time", 200, "7|0bad".getBytes()).replace("/time", ""));
    }

    /**
     * fail() throws AssertionError, an Error and not an Exception, so it escapes the catch and
     * fails the test whenever syncTime succeeds.
     */
    private void expectFailure(String message, String timeUrl) {
        System.setProperty("fenvatec.time.url", timeUrl);
        try {
            new TimeSync().syncTime(5, app);
            fail();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }
}
