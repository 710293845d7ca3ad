/*
 * Each union server call starts a new thread that POSTs the fields as one JSON object to union_url
 * plus the path. On HTTP 200 it reads a JSON object back and hands the result to the listener
 * through HTSession.handler. The listener therefore runs on the main looper, after the calling
 * method has returned. channelLogin, chOrder and the base channel's reportData all go through
 * post.
 */
package obnerel.union;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import obnerel.HTListener;
import obnerel.HTSession;

/** The union server's calls: a JSON POST off the main thread, answered on the main thread. */
public class HTBHelper {

    /** Sends the channel's login (ch_appid, ch_uid); the answer carries the union uid and token. */
    public static void channelLogin(Map<String, String> data, HTListener listener) {
        post("/login", data, listener);
    }

    /** Makes an order from the game's pay fields, m (ch_uid) and the package id; the answer carries oid, timestamp and sign. */
    public static void chOrder(Map<String, String> pars, Map<String, String> m, String pkgid, HTListener listener) {
        // Copies first so the caller's map is left unchanged. m's entries and then hd_pkgid
        // overwrite any pay field of the same name.
        Map<String, String> order = new HashMap<>(pars);
        order.putAll(m);
        order.put("hd_pkgid", pkgid);
        post("/order", order, listener);
    }

    static void post(String path, Map<String, String> fields, HTListener listener) {
        new Thread(() -> {
            Map<String, String> result = new HashMap<>();
            boolean ok;
            try {
                // A missing union_url makes this "null" plus the path, which is not a valid URL;
                // the catch below turns that into a failure.
                HttpURLConnection conn = (HttpURLConnection) new URL(CHParams.getParams("union_url") + path).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200 counts as failure and the body is not read, so the
                // listener gets an empty map.
                ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                if (ok) {
                    JSONObject answer;
                    try (InputStream in = conn.getInputStream()) {
                        answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                    for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        result.put(key, answer.getString(key));
                    }
                }
            } catch (Exception e) {
                // Any exception ends as failure: a refused connection, a bad URL or an unparseable
                // answer. result may still hold the keys copied before the exception.
                ok = false;
            }
            // Copied to an effectively final local, because the lambda cannot capture ok, which is
            // assigned on several paths.
            boolean isSuccess = ok;
            HTSession.handler.post(() -> listener.onFinish(result, isSuccess));
        }).start();
    }
}
