/*
 * Test HTTP server on loopback at a port the system picks. Paths registered with serve return a
 * fixed audio/mpeg body, paths registered with stream return generated MP3 frames until a
 * deadline, and any other path returns 404. Requests run on a cached thread pool, so a long stream
 * does not hold up other requests. url builds addresses from the bound port, and close stops the
 * server and interrupts streaming threads.
 */
package com.telvatro.radiolite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Test HTTP server on 127.0.0.1, free port: fixed bodies, endless MP3-like streams, else 404. */
public class LocalHttpServer implements Closeable {
    private final Map<String, byte[]> mBodies = new ConcurrentHashMap<>();
    private final Map<String, Long> mStreams = new ConcurrentHashMap<>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final HttpServer mServer;

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back later.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** n MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each, silent body). */
    public static byte[] mp3(int frames) {
        // Only the first four bytes of each 417-byte frame are set and the rest stay zero; for
        // example, 10 frames are 4170 bytes.
        byte[] bytes = new byte[frames * 417];
        for (int i = 0; i < bytes.length; i += 417) {
            bytes[i] = (byte) 0xFF;
            bytes[i + 1] = (byte) 0xFB;
            bytes[i + 2] = (byte) 0x90;
            bytes[i + 3] = (byte) 0x64;
        }
        return bytes;
    }

    public LocalHttpServer serve(String path, byte[] body) {
        mBodies.put(path, body);
        return this;
    }

    /** MP3 frames at about real-time rate until the client closes or maxMillis pass. */
    public LocalHttpServer stream(String path, long maxMillis) {
        mStreams.put(path, maxMillis);
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = mBodies.get(path);
        Long maxMillis = mStreams.get(path);
        try (OutputStream out = exchange.getResponseBody()) {
            // A path registered in both maps gets the fixed body, because the body is checked
            // first.
            if (body == null && maxMillis == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            if (body != null) {
                // A length of -1 sends no body, so an empty array still gets 200, where 0 would
                // mean chunked.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                out.write(body);
                return;
            }
            // Length 0 selects a chunked response of unknown length.
            exchange.sendResponseHeaders(200, 0);
            // Each round writes 10 frames, 4170 bytes, and then sleeps 250 ms, so the stream can
            // run past maxMillis by up to one round.
            for (long end = System.currentTimeMillis() + maxMillis; System.currentTimeMillis() < end; ) {
                out.write(mp3(10));
                out.flush();
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away or the server stopped
        }
    }

    @Override
    public void close() {
        mServer.stop(0);
        // shutdownNow interrupts sleeping stream handlers, which the catch then ends quietly.
        mExecutor.shutdownNow();
    }
}
