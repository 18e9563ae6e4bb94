/*
 * Serves every path from one handler on a loopback socket. The handler reads the whole request
 * body, records it in requests under its path, and replies 200 with the body from answers or the
 * default. Tests fill answers before the app calls and read requests afterwards; both maps are
 * concurrent because the handler runs on the server's threads. The constructor and stop set and
 * clear the same mage.server property that Backend uses, so only one of the two can serve the app
 * at a time.
 */
package com.calbenor.android.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A gateway on this machine for tests: answers each path with a set body ({"status":0} by
 * default) and keeps the last form body posted to each path. The app is pointed at it through
 * the mage.server setting.
 */
public class GatewayServer {
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final Map<String, String> requests = new ConcurrentHashMap<>();
    private final HttpServer server;

    public GatewayServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                // Reads until read returns a count of zero or less. A second post to the same path
                // replaces the stored body.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            requests.put(path, new String(body.toByteArray(), StandardCharsets.UTF_8));
            String answer = answers.containsKey(path) ? answers.get(path) : "{\"status\":0}";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The exact body length is declared before the bytes are written.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("mage.server", "127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        // Settles first so app requests in flight are answered before the socket closes; stop(0)
        // then closes without a grace period.
        Backend.settle();
        server.stop(0);
        System.clearProperty("mage.server");
    }
}
