/*
 * Serves canned JSON from a JDK HttpServer on a free localhost port and records each request in
 * arrival order. Tests build addresses with url(), then inspect last() or count() and close the
 * server through try-with-resources. Unknown paths are still recorded and answered with an empty
 * JSON object and status 404.
 */
package de.fenrevia.funke_newsapp.account;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain JDK HTTP server on a free local port for the rule tests: it answers each path with the
 * JSON given for it and keeps every request it received.
 */
final class Recorder implements AutoCloseable {

    /** One received request: its path, raw query and headers. */
    static final class Request {
        final String path;
        final String query;
        final Map<String, List<String>> headers;

        Request(HttpExchange exchange) {
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            headers = exchange.getRequestHeaders();
        }

        String header(String name) {
            List<String> values = headers.get(name);
            // Returns the first value of the header, or null when the request had none.
            return values == null ? null : values.get(0);
        }
    }

    private final HttpServer server;
    /**
     * Written on the server's handler thread and read on the test's, hence a copy-on-write list.
     */
    final List<Request> requests = new CopyOnWriteArrayList<>();

    Recorder(Map<String, String> answers) throws IOException {
        // Port 0 lets the system pick a free port; url() reads the one actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(new Request(exchange));
            String json = answers.get(exchange.getRequestURI().getPath());
            byte[] body = (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length passed must equal the bytes written below; closing the body stream
            // completes the exchange.
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    long count(String path) {
        return requests.stream().filter(request -> request.path.equals(path)).count();
    }

    Request last() {
        // Throws when no request has arrived yet.
        return requests.get(requests.size() - 1);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
