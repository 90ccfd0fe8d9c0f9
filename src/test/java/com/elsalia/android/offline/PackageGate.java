/*
 * Relays offline packages through a local HTTP server so a test can stall a download mid-body. The
 * constructor reads the upstream package address from settings, falling back to the app's string
 * resource, starts the server on a free loopback port, writes the server's address over the
 * setting and calls DuobeiManager.refresh() so the app fetches through it. Each request fetches
 * the whole package upstream, sends the part from the requested offset and, after its first half,
 * waits on the latch current when it began. hold() arms a new latch, release() opens it, and
 * close() releases, stops the server and refreshes again.
 */
package com.elsalia.android.offline;

import android.content.Context;

import com.elsalia.android.R;
import com.elsalia.android.duobei.DuobeiManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A test's slow line to the stand-in server's offline packages: the app's package address points
 * here; each package comes from the server, honouring a "Range: bytes=N-" request; while held,
 * only the first half of an answer goes out until release().
 */
final class PackageGate {
    private final HttpServer http;
    private final String upstream;
    /**
     * Volatile because hold() runs on the test thread while handlers read it on pool threads; a
     * count of 0 lets answers go out whole.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /** The Range header of each request ("" for none). */
    final List<String> ranges = new CopyOnWriteArrayList<>();

    PackageGate(Context context) throws IOException {
        String key = "offline_package_url";
        // Read before the setting is overwritten further down, so upstream stays the real package
        // address.
        upstream = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString(key, context.getString(R.string.setting_offline_package_url));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Strips the leading slash: "/a.zip" becomes "a.zip", appended to upstream.
            String name = exchange.getRequestURI().getPath().substring(1);
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range == null ? "" : range);
            HttpURLConnection connection = (HttpURLConnection) new URL(upstream + name).openConnection();
            // A non-200 upstream code is passed on with no body.
            if (connection.getResponseCode() != 200) {
                exchange.sendResponseHeaders(connection.getResponseCode(), -1);
                exchange.close();
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                // The body is buffered whole so its length is known for the headers and the split.
                in.transferTo(body);
            }
            byte[] bytes = body.toByteArray();
            // "bytes=1200-" gives 1200; with no header the answer starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
            // For 1200 of a 5000-byte package: "bytes 1200-4999/5000", status 206, length 3800.
            if (from > 0) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            }
            // Captured once, so a later hold() does not change what this answer waits on.
            CountDownLatch held = gate;
            try (OutputStream out = exchange.getResponseBody()) {
                exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
                // With from 1200 and 5000 bytes, half is 3100: 1900 bytes go out and are flushed
                // so the app sees progress.
                int half = from + (bytes.length - from) / 2;
                out.write(bytes, from, half - from);
                out.flush();
                // Waits at most 20 s; after a timeout the rest is sent anyway.
                held.await(20, TimeUnit.SECONDS);
                out.write(bytes, half, bytes.length - half);
            } catch (IOException | InterruptedException e) {
                // the app stopped reading (a pause or a removal)
            } finally {
                exchange.close();
            }
        });
        // A cached pool gives each held answer its own thread, so a resume or a second package is
        // not queued behind it.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(key, "http://127.0.0.1:" + http.getAddress().getPort() + "/").commit();
        DuobeiManager.refresh();
    }

    /** From now on, answers stop halfway until release(). */
    void hold() {
        // A fresh latch because a latch already counted down cannot be armed again.
        gate = new CountDownLatch(1);
    }

    void release() {
        gate.countDown();
    }

    void close() {
        // Releasing first lets waiting handlers finish before stop(0).
        release();
        http.stop(0);
        DuobeiManager.refresh();
    }
}
