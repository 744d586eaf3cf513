// Stand-in for the FCM and GCM HTTP send endpoints: delivers nothing, answers each send from its body.
package fcmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLContext;

public class FcmServer {
    public static volatile String lastPath, lastAuthorization, lastBody;
    private static boolean started;
    private static long lastId;

    public static synchronized void start() {
        if (started) return;
        try {
            // Serves FCM's paths on the local address at port 443 with the JVM's default SSL
            // context, not on the public FCM host.
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server.createContext("/fcm/send", FcmServer::handle);
            server.createContext("/gcm/send", FcmServer::handle);
            server.start();
            started = true;
        } catch (BindException e) {
            // Another instance in this JVM (another class loader) already serves the port.
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        // The server's dispatcher thread keeps the JVM running.
        start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        lastPath = exchange.getRequestURI().getPath();
        lastAuthorization = auth;
        lastBody = body;
        int status = 200;
        String type = "application/json";
        String answer;
        JsonElement json;
        try {
            json = JsonParser.parseString(body);
        } catch (JsonParseException e) {
            json = null;
        }
        // Any non-empty key after "key=" is accepted, whereas FCM answers 401 to a server key it
        // doesn't know.
        if (auth == null || !auth.startsWith("key=") || auth.length() == 4) {
            status = 401;
            type = "text/plain";
            answer = "Unauthorized: the Authorization header must be key=<server key>";
        } else if (json == null || !json.isJsonObject()) {
            status = 400;
            type = "text/plain";
            answer = "Bad request: the body is not a JSON object";
        } else {
            answer = answer(json.getAsJsonObject());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(JsonObject request) {
        JsonElement to = request.get("to");
        boolean sent = to != null && to.isJsonPrimitive() && !to.getAsString().isEmpty();
        // message_id and multicast_id come from one shared counter, and canonical_ids is always 0,
        // whatever was sent.
        long id = ++lastId;
        JsonObject result = new JsonObject();
        if (sent) {
            result.addProperty("message_id", "0:" + id);
        } else {
            result.addProperty("error", "MissingRegistration");
        }
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject answer = new JsonObject();
        answer.addProperty("multicast_id", id);
        answer.addProperty("success", sent ? 1 : 0);
        answer.addProperty("failure", sent ? 0 : 1);
        answer.addProperty("canonical_ids", 0);
        answer.add("results", results);
        return answer.toString();
    }
}
