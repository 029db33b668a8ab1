// Stand-in for the app's backup server, which BackupManager calls (see README). POST /backup?id=<id>
// stores the request body under id; GET /backup?id=<id> returns it, or 404 when nothing is stored
// under id. A request without an id gets 400.
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackupServer {

    private BackupServer() {
    }

    /** Starts a server on a free port of 127.0.0.1, holding no backups yet. */
    public static HttpServer start() throws IOException {
        final Map<String, byte[]> backups = new ConcurrentHashMap<String, byte[]>();
        HttpServer server = Http.create();
        server.createContext("/backup", exchange -> {
            String id = Http.query(exchange).get("id");
            byte[] body = new byte[0];
            int status = 200;
            if (id == null) {
                status = 400;
            } else if ("POST".equals(exchange.getRequestMethod())) {
                backups.put(id, exchange.getRequestBody().readAllBytes());
            } else if (backups.containsKey(id)) {
                body = backups.get(id);
            } else {
                status = 404;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
