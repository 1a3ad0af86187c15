// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Routes by method and path only (the host is ignored). Patterns: exact "/a/b", segments "{name}"
 * (read with Req.var), and a trailing "*" matching the rest. Routes are tried in registration
 * order; a handler that returns null passes the request on to the next match.
 */
public final class Router {
    public interface Handler { Object handle(Req q) throws Exception; }

    private static final class Route {
        final String method; final String[] pat; final Handler h;
        Route(String m, String p, Handler h) { method = m; pat = p.split("/"); this.h = h; }
    }
    private final List<Route> routes = new ArrayList<>();

    public Router get(String pattern, Handler h) { return add("GET", pattern, h); }
    public Router post(String pattern, Handler h) { return add("POST", pattern, h); }
    public Router any(String pattern, Handler h) { return add("*", pattern, h); }
    public Router add(String method, String pattern, Handler h) { routes.add(new Route(method, pattern, h)); return this; }

    /** Handler result: a Res as is, null = not mine, anything else is sent as JSON. */
    Res dispatch(Req q) throws Exception {
        String[] seg = q.path.split("/");
        for (Route r : routes) {
            if ((r.method.equals("*") || r.method.equals(q.method)) && match(r.pat, seg, q.vars)) {
                Object o = r.h.handle(q);
                if (o != null) return o instanceof Res ? (Res) o : Res.json(o);
            }
        }
        System.err.println("backend: no route for " + q.method + " " + q.path + (q.rawQuery == null ? "" : "?" + q.rawQuery));
        return Res.json(404, Res.map("status", 0, "error", Res.map("code", 404, "message", "Not found: " + q.path)));
    }

    private static boolean match(String[] pat, String[] seg, Map<String, String> vars) {
        vars.clear();
        for (int i = 0; i < pat.length; i++) {
            if (pat[i].equals("*")) { vars.put("*", String.join("/", Arrays.copyOfRange(seg, Math.min(i, seg.length), seg.length))); return true; }
            if (i >= seg.length) return false;
            if (pat[i].startsWith("{")) vars.put(pat[i].substring(1, pat[i].length() - 1), seg[i]);
            else if (!pat[i].equals(seg[i])) return false;
        }
        return pat.length == seg.length;
    }
}
