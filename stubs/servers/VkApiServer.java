// Stand-in for the VK API server's users.get method (see README): answers the user that owns the
// request's access_token, from the table of users given to it, and an error object for a token
// it doesn't know. Point the app at it with -Dfenvatec.vkapi.url=<getUrl()>.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VkApiServer {

    private final Map<String, JsonObject> users = new ConcurrentHashMap<String, JsonObject>();
    private final HttpServer server;

    /** Starts on a free port of 127.0.0.1. */
    public VkApiServer() throws IOException {
        server = Http.create();
        server.createContext("/method/users.get", this::usersGet);
        server.start();
    }

    /** The scheme, host and port part of the API's address, for fenvatec.vkapi.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Signs a user in: the token now answers this user. */
    public void addUser(String token, long id, String firstName, String lastName) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", lastName);
        users.put(token, user);
    }

    public void stop() {
        server.stop(0);
    }

    private void usersGet(HttpExchange exchange) throws IOException {
        String token = Http.query(exchange).get("access_token");
        JsonObject answer = new JsonObject();
        JsonObject user = token == null ? null : users.get(token);
        if (user != null) {
            JsonArray response = new JsonArray();
            response.add(user);
            answer.add("response", response);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", 5);
            error.addProperty("error_msg", "User authorization failed: invalid access_token");
            answer.add("error", error);
        }
        Http.reply(exchange, 200, "application/json", answer.toString());
    }
}
