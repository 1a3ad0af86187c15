// Part of the stand-in for the app's backend (which cannot be had here).
package backend;

/** A group of endpoints; add an implementation to BackendServer.routes() to serve it. */
public interface Routes {
    void register(Router r, Store s);
}
