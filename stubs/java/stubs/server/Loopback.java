package stubs.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/** The HTTP server on 127.0.0.1 that the server stand-ins run on, each request on a daemon thread. */
final class Loopback {
    private Loopback() {}

    static HttpServer listen(String name, int port, HttpHandler handler) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(name + ": cannot listen on port " + port, e);
        }
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name + "-" + port);
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", handler);
        http.start();
        return http;
    }

}
