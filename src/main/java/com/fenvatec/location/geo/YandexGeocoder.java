/*
 * Queries the Yandex Maps HTTP geocoding API for a text query or a coordinate pair and turns each
 * JSON result into an android.location.Address. Both reverse and geocode go through search, which
 * builds the request URL, and then request, which fetches and parses the response. Any exception
 * on that path is caught in reverse or geocode and becomes an empty list, so neither method ever
 * returns null or throws.
 */
package com.fenvatec.location.geo;

import android.location.Address;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy to Yandex Maps http API.
 */
public final class YandexGeocoder {

    /**
     * One HTTP client per instance, reused for every request.
     */
    private final DefaultHttpClient client = new DefaultHttpClient();

    public YandexGeocoder() {
        HttpParams params = client.getParams();
        // Waits up to 2000 ms to connect and 4000 ms between reads; a timeout surfaces as an
        // IOException and ends as an empty list.
        HttpConnectionParams.setConnectionTimeout(params, 2000);
        HttpConnectionParams.setSoTimeout(params, 4000);
    }

    /**
     * Returns addresses in response order. A non-200 status gives an empty list, and a malformed
     * member throws, which discards the members already parsed.
     */
    private List<Address> request(String url) throws IOException, JSONException {
        List<Address> result = new ArrayList<Address>();

        HttpGet request = new HttpGet(url);
        HttpResponse response = client.execute(request);

        if (response.getStatusLine().getStatusCode() == 200) {
            String content = EntityUtils.toString(response.getEntity());

            JSONObject res = new JSONObject(content).getJSONObject("response");
            JSONArray featureMembers = res.getJSONObject("GeoObjectCollection").getJSONArray("featureMember");

            for (int i = 0; i < featureMembers.length(); i++) {
                JSONObject object = featureMembers.getJSONObject(i).getJSONObject("GeoObject");

                // pos holds longitude then latitude separated by a space, so "37.62 55.75" gives
                // latitude 55.75 and longitude 37.62.
                String[] coords = object.getJSONObject("Point").optString("pos").split(" ");
                double latitude = Double.parseDouble(coords[1]);
                double longitude = Double.parseDouble(coords[0]);

                JSONObject addrDetails = object.getJSONObject("metaDataProperty")
                        .getJSONObject("GeocoderMetaData").getJSONObject("AddressDetails");

                JSONObject country = addrDetails.getJSONObject("Country");
                // optString yields an empty string, not null, when a key is missing.
                String addressLine = country.optString("AddressLine");
                String countryName = country.optString("CountryName");
                String countryCode = country.optString("CountryNameCode");

                String localityName = null;
                String subareaName = null;
                String thoroughfare = null;
                JSONObject locality = null, admArea = null;

                // Locality may sit directly under Country, under AdministrativeArea, or under its
                // SubAdministrativeArea; the first path present is used, and a thoroughfare is
                // read only from a Locality that was found.
                if (country.has("Locality")) {
                    locality = country.getJSONObject("Locality");
                } else if (country.has("AdministrativeArea")) {
                    admArea = country.getJSONObject("AdministrativeArea");

                    if (admArea.has("Locality")) {
                        locality = admArea.getJSONObject("Locality");
                    } else if (admArea.has("SubAdministrativeArea")) {
                        JSONObject subArea = admArea.getJSONObject("SubAdministrativeArea");

                        subareaName = subArea.optString("SubAdministrativeAreaName");

                        if (subArea.has("Locality")) {
                            locality = subArea.getJSONObject("Locality");
                        }

                    }
                }

                if (locality != null) {
                    localityName = locality.optString("LocalityName");

                    if (locality.has("Thoroughfare")) {
                        thoroughfare = locality.getJSONObject("Thoroughfare").optString("ThoroughfareName");
                    }
                }
                // With no locality name, the sub-area name is used, then the administrative area
                // name; a result that carries only AdministrativeAreaName gets that as its
                // locality.
                if (localityName == null || localityName.isEmpty()) {
                    if (subareaName != null && !subareaName.isEmpty()) {
                        localityName = subareaName;
                    } else if (admArea != null && admArea.has("AdministrativeAreaName")) {
                        localityName = admArea.getString("AdministrativeAreaName");
                    }
                }

                // The address uses the device default locale, although the request asks for
                // Russian text.
                Address address = new Address(Locale.getDefault());

                address.setLatitude(latitude);
                address.setLongitude(longitude);
                address.setAddressLine(0, addressLine);
                address.setCountryName(countryName);
                address.setCountryCode(countryCode);
                address.setLocality(localityName);
                address.setThoroughfare(thoroughfare);

                result.add(address);
            }

        } else {
            // The connection goes back to the client only once the entity is consumed.
            EntityUtils.consume(response.getEntity());
        }

        return result;
    }

    /**
     * The base URL comes from the fenvatec.geocoder.url system property, else a built-in default.
     * The query is URL-encoded as UTF-8, and the request asks for Russian-language results, at
     * most the given count.
     */
    private List<Address> search(String query, int results) throws UnsupportedEncodingException,
            IOException, JSONException {
        String url = System.getProperty("fenvatec.geocoder.url", "http://geocode-maps.yandex.ru") + "/1.x/?format=json&geocode=" +
                URLEncoder.encode(query, "UTF-8") + "&lang=ru&results=" + results;
        
        return request(url);
    }

    public final List<Address> reverse(double latitude, double longitude, int results) {
        List<Address> addresses;
        
        try {
            // The API takes longitude first, so reverse(55.75, 37.62, 1) sends "37.62,55.75",
            // encoded as 37.62%2C55.75.
            addresses = search(longitude + "," + latitude, results);
        } catch (Exception e) {
            addresses = Collections.emptyList();
        }
        return addresses;
    }

    public final List<Address> geocode(String query, int results) {
        List<Address> addresses;

        try {
            addresses = search(query, results);
        } catch (Exception e) {
            addresses = Collections.emptyList();
        }

        return addresses;
    }
}
