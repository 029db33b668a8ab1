// Stand-in for the IP location service that LocationProvider asks (see README). GET /json answers
// the caller's address's {status, lat, lon} from ips.tsv beside this file, or status "fail" for an
// address the table lacks.
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class IpLocationServer {

    private IpLocationServer() {
    }

    public static HttpServer start() throws IOException {
        final List<String[]> table = Http.table("ips.tsv");
        HttpServer server = Http.create();
        server.createContext("/json", exchange -> {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            JSONObject answer = new JSONObject();
            try {
                answer.put("status", "fail").put("query", ip);
                for (String[] row : table) {
                    if (row[0].equals(ip)) {
                        answer.put("status", "success").put("lat", Double.parseDouble(row[1]))
                                .put("lon", Double.parseDouble(row[2])).put("city", row[3]);
                    }
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            Http.reply(exchange, 200, "application/json", answer.toString());
        });
        server.start();
        return server;
    }
}
