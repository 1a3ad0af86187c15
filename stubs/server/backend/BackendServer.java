// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Serves the app's API on 127.0.0.1 (any port). The app sends each https request for any host to
 * baseUrl() with the same path and query, so only those are routed. Seed data is read from the
 * directory in the system property "backend.data" (default stubs/server/data).
 */
public final class BackendServer {
    /** Every group of endpoints, new for each server (some keep state); a new group is added here. */
    static List<Routes> routes() {
        return Arrays.<Routes>asList(new UserRoutes(), new AuthRoutes(), new TestRoutes(), new DashboardRoutes(), new ChallengeRoutes(), new PurchaseRoutes(), new ContentSeedRoutes(), new FeedRoutes(), new BackgroundRoutes(), new AskAnswerRoutes(), new ContentRoutes());
    }

    private final HttpServer http;
    private final Store store;

    private BackendServer(HttpServer http, Store store) { this.http = http; this.store = store; }

    public static BackendServer start() {
        Store store = new Store(Paths.get(System.getProperty("backend.data", "stubs/server/data")));
        Router router = new Router();
        for (Routes r : routes()) r.register(router, store);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", ex -> serve(ex, router, store));
            http.start();
            return new BackendServer(http, store);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void serve(HttpExchange ex, Router router, Store store) throws IOException {
        Res res;
        try {
            Req q = new Req(ex);
            synchronized (store) { res = router.dispatch(q); }
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, Res.map("status", 0, "error", Res.map("code", 500, "message", String.valueOf(e))));
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> h : res.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public Store store() { return store; }

    public void stop() { http.stop(0); }
}
