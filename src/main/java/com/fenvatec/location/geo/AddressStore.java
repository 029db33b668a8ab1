/*
 * Looks up addresses for place names and for coordinates. It asks the platform Geocoder first,
 * with a Russian locale, and falls back to YandexGeocoder when that call fails or finds nothing.
 * Reverse lookups keep the first address found in a static map keyed by the coordinates, shared by
 * every instance, so later calls for the same point skip both services.
 */
package com.fenvatec.location.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AddressStore {

    private Geocoder geocoder;
    private final YandexGeocoder yandex = new YandexGeocoder();
    /**
     * Key is latitude + "," + longitude as Java prints doubles, so 55.75 and 37.62 give
     * "55.75,37.62"; nearby but unequal coordinates never share an entry.
     */
    private static Map<String, Address> cache = new HashMap<String, Address>();

    public AddressStore(Context context) {
        // A failure to create the Geocoder is printed and leaves the field null.
        try {
            geocoder = new Geocoder(context, new Locale("ru"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first match for the name, or null when the returned list is empty.
     */
    public final Address locate(String place) {
        List<Address> addresses = locate(place, 1);

        return addresses.isEmpty() ? null : addresses.get(0);
    }

    public final List<Address> locate(double latitude, double longitude, int maxResults) {
        List<Address> addresses;
        
        // A cache hit returns a one-element list whatever maxResults is.
        Address cached = cache.get(latitude + "," + longitude);
        if (cached != null) {
            addresses = Collections.singletonList(cached);
        } else {
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, maxResults);
            } catch (Exception e) {
                e.printStackTrace();
                addresses = null;
            }
            // Yandex is asked when the platform call threw or returned null or an empty list.
            if (addresses == null || addresses.isEmpty()) {
                addresses = yandex.reverse(latitude, longitude, maxResults);
            }
            if (addresses != null && !addresses.isEmpty()) {
                cache.put(latitude + "," + longitude, addresses.get(0));
            }
        }
        return addresses;
    }

    public final List<Address> locate(String place, int maxResults) {
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocationName(place, maxResults);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The platform result is also replaced when its first match has no street name.
        if (addresses == null || addresses.isEmpty() || addresses.get(0).getThoroughfare() == null) {
            // try alternative geocoder
            addresses = yandex.geocode(place, maxResults);
        }

        return addresses;
    }
}
