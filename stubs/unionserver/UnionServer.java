// Stand-in for the union server: an HTTP server on loopback with /login (a union uid and token for a ch_uid),
// /order (a new oid, a timestamp and a sign over the order) and /role. Tests and the example start it.
package unionserver;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UnionServer {
    private static final String TAG = "UnionServer";
    private static final String SIGN_KEY = "union-stand-in-key";
    private final HttpServer server;
    private final Map<String, String> uids = new HashMap<>();
    private int orders;
    /** The role uploads received, as sent. */
    public final List<String> roles = new ArrayList<>();

    public UnionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A field the request must carry: missing or null, the request is refused. */
    private static String field(JSONObject request, String key) throws JSONException {
        if (request.isNull(key)) {
            throw new JSONException("no " + key);
        }
        return request.getString(key);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("/login")) {
                String chUid = field(request, "ch_uid");
                uids.putIfAbsent(chUid, String.valueOf(100001 + uids.size()));
                answer.put("uid", uids.get(chUid)).put("token", UUID.randomUUID().toString()).put("ch_uid", chUid);
            } else if (path.equals("/order")) {
                long now = System.currentTimeMillis();
                String oid = "HT" + now + ++orders;
                String timestamp = String.valueOf(now / 1000);
                String signed = oid + field(request, "ch_uid") + field(request, "money") + timestamp + SIGN_KEY;
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8));
                answer.put("oid", oid).put("timestamp", timestamp).put("sign", String.format("%064x", new BigInteger(1, digest)));
            } else if (path.equals("/role")) {
                answer.put("roleId", field(request, "roleId"));
                roles.add(request.toString());
            } else {
                status = 404;
            }
            Log.i(TAG, path + " " + request + " -> " + status + " " + answer);
        } catch (JSONException e) {
            status = 400;
            Log.i(TAG, path + " refused: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
