// Stand-in for the app's time server, which TimeSync asks (see README). GET /time?id&ts&s with
// s = sha1(id|ts|secret) answers "<server time>|sha1(id|<server time>|secret)"; a request without an
// id or with a wrong signature gets 403. The secret is the one given to start().
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public final class TimeServer {

    private TimeServer() {
    }

    public static HttpServer start(final String secret) throws IOException {
        HttpServer server = Http.create();
        server.createContext("/time", exchange -> {
            Map<String, String> query = Http.query(exchange);
            String id = query.get("id");
            if (id == null || !sha1Hex(id + "|" + query.get("ts") + "|" + secret).equals(query.get("s"))) {
                Http.reply(exchange, 403, "text/plain", "Forbidden");
                return;
            }
            long now = System.currentTimeMillis();
            Http.reply(exchange, 200, "text/plain", now + "|" + sha1Hex(id + "|" + now + "|" + secret));
        });
        server.start();
        return server;
    }

    static String sha1Hex(String data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
