// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A reply: HTTP status, headers and a JSON body (Gson; null map values are left out). */
public final class Res {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public final int status;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    private Res(int status, byte[] body) { this.status = status; this.body = body; }

    public static Res json(Object o) { return json(200, o); }
    public static Res json(int status, Object o) { return new Res(status, GSON.toJson(o).getBytes(StandardCharsets.UTF_8)); }
    /** {"status":1,"data":data} */
    public static Res ok(Object data) { return json(map("status", 1, "data", data)); }
    /** {"status":0,"error":{"code":..,"message":..}} */
    public static Res fail(int code, String message) { return json(map("status", 0, "error", map("code", code, "message", message))); }
    /** {"error":{"code":..,"message":..}} (the user API's style, without status) */
    public static Res error(int code, String message) { return json(map("error", map("code", code, "message", message))); }

    public Res header(String name, String value) { headers.put(name, value); return this; }

    /** Ordered map from key, value pairs. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
