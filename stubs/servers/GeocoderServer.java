// Stand-in for the Yandex Maps geocoder that YandexGeocoder asks (see README). GET /1.x/ with
// geocode=<place> answers the rows of places.tsv (beside this file) whose address holds every word
// of the place; geocode=<lon>,<lat> answers the rows within 0.1 degree, nearest first. At most
// `results` rows, in the JSON shape of the Yandex API; a missing geocode gets 400.
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeocoderServer {

    // Columns of places.tsv.
    private static final int LON = 0, LAT = 1, COUNTRY = 2, CODE = 3, AREA = 4, SUBAREA = 5,
            LOCALITY = 6, STREET = 7, LINE = 8;
    private static final Pattern POINT = Pattern.compile("\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*");

    private GeocoderServer() {
    }

    public static HttpServer start() throws IOException {
        final List<String[]> table = Http.table("places.tsv");
        HttpServer server = Http.create();
        server.createContext("/1.x/", exchange -> {
            // Only geocode and results are read; apikey, format, lang and kind, which the Yandex
            // geocoder honours, are ignored. The answer is therefore always JSON, which Yandex
            // gives only for format=json, and always in the table's language.
            Map<String, String> query = Http.query(exchange);
            String geocode = query.get("geocode");
            if (geocode == null) {
                Http.reply(exchange, 400, "text/plain", "geocode is missing");
                return;
            }
            String results = query.get("results");
            List<String[]> rows = find(table, geocode);
            rows = rows.subList(0, Math.min(rows.size(), results == null ? 10 : Integer.parseInt(results)));
            try {
                JSONArray members = new JSONArray();
                for (String[] row : rows) {
                    members.put(new JSONObject().put("GeoObject", geoObject(row)));
                }
                // The collection has no metaDataProperty here, whereas Yandex puts
                // GeocoderResponseMetaData with request, found and results there.
                Http.reply(exchange, 200, "application/json", new JSONObject().put("response",
                        new JSONObject().put("GeoObjectCollection",
                                new JSONObject().put("featureMember", members))).toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
        return server;
    }

    private static List<String[]> find(List<String[]> table, String geocode) {
        List<String[]> found = new ArrayList<String[]>();
        Matcher point = POINT.matcher(geocode);
        if (point.matches()) {
            final double lon = Double.parseDouble(point.group(1));
            final double lat = Double.parseDouble(point.group(2));
            for (String[] row : table) {
                if (distance(row, lon, lat) <= 0.1) {
                    found.add(row);
                }
            }
            found.sort(Comparator.comparingDouble(row -> distance(row, lon, lat)));
        } else {
            String[] words = geocode.toLowerCase(Locale.ROOT).split("[\\s,]+");
            for (String[] row : table) {
                boolean all = true;
                for (String word : words) {
                    all &= row[LINE].toLowerCase(Locale.ROOT).contains(word);
                }
                if (all) {
                    found.add(row);
                }
            }
        }
        return found;
    }

    private static double distance(String[] row, double lon, double lat) {
        return Math.hypot(Double.parseDouble(row[LON]) - lon, Double.parseDouble(row[LAT]) - lat);
    }

    /** Locality (with its street) sits under the sub-area, else the area, else the country. */
    private static JSONObject geoObject(String[] row) throws JSONException {
        JSONObject parent = new JSONObject().put("AddressLine", row[LINE])
                .put("CountryName", row[COUNTRY]).put("CountryNameCode", row[CODE]);
        JSONObject country = parent;
        if (!row[AREA].isEmpty()) {
            JSONObject area = new JSONObject().put("AdministrativeAreaName", row[AREA]);
            parent.put("AdministrativeArea", area);
            parent = area;
        }
        if (!row[SUBAREA].isEmpty()) {
            JSONObject subArea = new JSONObject().put("SubAdministrativeAreaName", row[SUBAREA]);
            parent.put("SubAdministrativeArea", subArea);
            parent = subArea;
        }
        if (!row[LOCALITY].isEmpty()) {
            JSONObject locality = new JSONObject().put("LocalityName", row[LOCALITY]);
            if (!row[STREET].isEmpty()) {
                locality.put("Thoroughfare", new JSONObject().put("ThoroughfareName", row[STREET]));
            }
            parent.put("Locality", locality);
        }
        // Only Point and AddressDetails are given, whereas a Yandex GeoObject also has name,
        // description, boundedBy, and the kind, text and precision of GeocoderMetaData.
        return new JSONObject()
                .put("Point", new JSONObject().put("pos", row[LON] + " " + row[LAT]))
                .put("metaDataProperty", new JSONObject().put("GeocoderMetaData",
                        new JSONObject().put("AddressDetails", new JSONObject().put("Country", country))));
    }
}
