/*
 * Checks the order in which AddressStore tries its geocoders, with a local geocoder server behind
 * it. The device Geocoder's answer is used when it has a thoroughfare. Otherwise the
 * YandexGeocoder result from the server is used, for both place names and coordinates. Also checks
 * how YandexGeocoder picks a locality.
 */
package com.fenvatec.location.geo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.location.ILocationManager;
import android.location.provider.IGeocodeCallback;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import servers.GeocoderServer;

@RunWith(RobolectricTestRunner.class)
public class AddressStoreTest {

    private HttpServer server;

    @Before
    public void start() throws Exception {
        server = GeocoderServer.start();
        // The geocoder URL property points requests at the local server.
        System.setProperty("fenvatec.geocoder.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static Address address(String thoroughfare) {
        Address address = new Address(Locale.getDefault());
        address.setThoroughfare(thoroughfare);
        return address;
    }

    @Test
    public void platformAddressWithAThoroughfareElseYandexForPlacesAndCoordinates() {
        AddressStore store = new AddressStore(RuntimeEnvironment.getApplication());
        Geocoder geocoder = ReflectionHelpers.getField(store, "geocoder");
        // The device's geocode provider (Robolectric's location service answers no place names).
        List<Address> platform = new ArrayList<>(List.of(address("Platform street")));
        // Each ILocationManager call on the store's Geocoder answers through the callback in its
        // second argument, passing the shared list. Editing platform below therefore changes later
        // answers.
        ReflectionHelpers.setField(geocoder, "mService", Proxy.newProxyInstance(
                ILocationManager.class.getClassLoader(), new Class<?>[] {ILocationManager.class}, (p, m, args) -> {
                    ((IGeocodeCallback) args[1]).onResults(platform);
                    return null;
                }));
        assertEquals("Platform street", store.locate("Тверская").getThoroughfare());
        // A platform address without a thoroughfare is passed over in favour of the server's.
        platform.get(0).setThoroughfare(null);
        assertEquals("Тверская улица", store.locate("Тверская").getThoroughfare());
        platform.clear();
        // With no platform results the server answers, here with two places for a limit of 2.
        assertEquals(2, store.locate("Москва", 2).size());

        shadowOf(geocoder).setFromLocation(List.of(address("Platform street")));
        assertEquals("Platform street", store.locate(1, 2, 1).get(0).getThoroughfare());
        shadowOf(geocoder).setFromLocation(List.of());
        // An empty reverse-geocoding answer from the platform also falls back to the server.
        assertEquals("Невский проспект", store.locate(59.9343, 30.335, 1).get(0).getThoroughfare());
        server.stop(0);
        // The same coordinates still resolve after the server stops, so this answer comes from the
        // earlier result and not from a new request.
        assertEquals("Невский проспект", store.locate(59.9343, 30.335, 1).get(0).getThoroughfare());
    }

    @Test
    public void yandexLocalityFallsBackToTheSubAreaThenTheArea() {
        YandexGeocoder yandex = new YandexGeocoder();
        // Without a city, the locality comes from the sub-area, or from the area when there is no
        // sub-area.
        assertEquals("Одинцовский городской округ", yandex.geocode("Одинцовский", 1).get(0).getLocality());
        Address elbrus = yandex.geocode("Эльбрус", 1).get(0);
        assertEquals("Кабардино-Балкарская Республика", elbrus.getLocality());
        assertEquals(43.3499, elbrus.getLatitude(), 1e-9);
    }
}
