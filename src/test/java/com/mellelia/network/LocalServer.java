package com.mellelia.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A local HTTP server for the network jobs, in tests and Unity scripts: POST /echo answers with
 * the body it got; GET /files/NAME serves a file, a Range of it with 206, and can
 * fail its first requests on purpose, with a 500 or by cutting the body off half way. ?delay=ms
 * holds the answer that long.
 */
public class LocalServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> failures = new ConcurrentHashMap<>();
    private final Map<String, Boolean> cutBody = new ConcurrentHashMap<>();
    /** "METHOD PATH[?QUERY] RANGE CONTENT-TYPE" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** When set, a Range is not honoured: the whole file comes back with 200. */
    public volatile boolean ignoreRange;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void file(String name, byte[] content) {
        files.put(name, content);
    }

    /** The next count requests of the file fail: with 500, or half its body and a closed link. */
    public void failNext(String name, int count, boolean cut) {
        failures.put(name, new AtomicInteger(count));
        cutBody.put(name, cut);
    }

    /** Runs the main looper, as Unity's frames would, until the condition holds (at most 20 s). */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        com.unity3d.host.UnityHost.idleUntil(condition, 20_000);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + range + " "
                + exchange.getRequestHeaders().getFirst("Content-Type"));
        try (OutputStream out = exchange.getResponseBody()) {
            String query = exchange.getRequestURI().getQuery();
            if (query != null && query.startsWith("delay=")) {
                Thread.sleep(Long.parseLong(query.substring(6)));
            }
            if (path.equals("/echo")) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                exchange.sendResponseHeaders(200, body.length);
                out.write(body);
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] content = files.get(name);
            AtomicInteger failing = failures.get(name);
            boolean fail = failing != null && failing.getAndDecrement() > 0;
            if (content == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (fail && !cutBody.get(name)) {
                exchange.sendResponseHeaders(500, -1);
            } else {
                if (ignoreRange) {
                    range = null;
                }
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                int length = content.length - from;
                exchange.sendResponseHeaders(range == null ? 200 : 206, length);
                out.write(content, from, fail ? length / 2 : length);
                if (fail) {
                    // Lets the client read the half before the link closes under it.
                    out.flush();
                    Thread.sleep(200);
                }
            }
        } catch (InterruptedException | IOException e) {
            // A body cut off on purpose, or a client that went away.
        } finally {
            exchange.close();
        }
    }
}
