/* Part of the stand-in server for the course backend and the class platform's web side (not the real servers); see StubServer. */
package com.elsalia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the course backend and the class platform's web side (not the real servers): one
 * small HTTP server on 127.0.0.1 that answers from the data files in stubs/data. The routes live in
 * AppRoutes (the course API), RoomRoutes (class entry and room auth) and MediaRoutes (slides,
 * playback files, offline packages); each computes its answer from the data and the request.
 */
public class StubServer {
    private static StubServer running;

    public interface Handler {
        void handle(Request request) throws IOException;
    }

    /** One request: its path below the route, query and form parameters, and the reply. */
    public static class Request {
        public final HttpExchange exchange;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body.toString(StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        public String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public void json(Object body) throws IOException {
            send(200, "application/json; charset=utf-8",
                    (body instanceof JsonElement ? body.toString() : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        public void notFound() throws IOException {
            send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Path dataDir;

    private StubServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        AppRoutes.register(this);
        RoomRoutes.register(this);
        MediaRoutes.register(this);
        http.start();
    }

    /** Starts the server once for this process (port 0: any free port) and returns it. */
    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) {
            running = new StubServer(port, Paths.get("stubs/data"));
        }
        return running;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's settings point at, ending with "/". */
    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void route(String prefix, Handler handler) {
        http.createContext(prefix, exchange -> {
            try {
                handler.handle(new Request(exchange));
            } catch (Exception e) {
                e.printStackTrace();
                byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, b.length);
                exchange.getResponseBody().write(b);
            } finally {
                exchange.close();
            }
        });
    }

    /** A data file of the data folder, read anew at each call so that edits show at once. */
    public JsonObject data(String name) throws IOException {
        try (Reader in = Files.newBufferedReader(dataDir().resolve(name), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** stubs/data, or the folder of the property stub.data while it is set. */
    public Path dataDir() {
        String other = System.getProperty("stub.data");
        return other == null ? dataDir : Paths.get(other);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8089"));
        System.out.println("stand-in server on " + start(port).base());
        Thread.currentThread().join();
    }
}
