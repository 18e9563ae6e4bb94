// Part of the replacement backend (stubs/server), written for this project from the app's callers: the real server can't be had.
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: the HTTP API, upload and file server on one port and the
 * long-connection socket server on the next, working on in-memory data that starts from seed.json.
 */
public class MageServer {
    private final int port;
    private final Settings settings;
    private final Store store;
    private final Api api;
    private final Uploads uploads;
    private final SocketServer socketServer;
    private HttpServer http;
    private ExecutorService executor;

    public MageServer(int port) {
        this.port = port;
        this.settings = new Settings();
        this.store = new Store(settings, "http://" + settings.host + ":" + port);
        this.socketServer = new SocketServer(port + 1, settings, store);
        this.store.setPusher(socketServer);
        this.api = new Api(store, settings);
        this.uploads = new Uploads(store);
    }

    public MageServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 50);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        socketServer.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdown();
        }
        socketServer.stop();
    }

    public Store getStore() {
        return store;
    }

    public int getPort() {
        return port;
    }

    /** Starts on a free pair of ports (HTTP on an even port, the socket on the next), as tests do. */
    public static MageServer startOnFreePort() throws IOException {
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            MageServer server = new MageServer(20000 + 2 * random.nextInt(10000));
            try {
                return server.start();
            } catch (BindException e) {
                server.stop();
                if (attempt == 20) {
                    throw e;
                }
            }
        }
    }

    /** Starts the server on the port of the shared setting (mage.server), or on the first argument. */
    public static void main(String[] args) throws Exception {
        Settings settings = new Settings();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : settings.port;
        new MageServer(port).start();
        System.out.println("server: http on " + port + ", socket on " + (port + 1));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = Request.read(exchange, settings);
            request.userId = store.userOfSession(request.sessionId);
            String path = request.path;
            if (path.startsWith("/files/") || path.startsWith("/video/") || path.startsWith("/music/")
                    || path.startsWith("/img/")) {
                serveFile(exchange, request);
            } else if (path.equals("/generate_204") || path.equals("/gateway/detect")) {
                send(exchange, 204, null, null);
            } else if (path.equals("/api/v1/location")) {
                respond(exchange, request, api.location(request));
            } else if (path.equals("/upload/v1/avatar/upload")) {
                respond(exchange, request, uploads.avatar(request));
            } else if (path.equals("/upload/v2/ugc_upload")) {
                respond(exchange, request, uploads.handle(request));
            } else if (path.equals("/musician")) {
                send(exchange, 200, "text/html; charset=utf-8", store.musicianPage(request.uid()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/gateway/") || path.equals("/push/inner/msg") || path.equals("/rec_duet_lib")) {
                Object answer = api.handle(request);
                if (answer == null) {
                    send(exchange, 404, null, null);
                } else {
                    respond(exchange, request, answer);
                }
            } else {
                send(exchange, 404, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, null, null);
        } finally {
            exchange.close();
        }
    }

    private void respond(HttpExchange exchange, Request request, Object answer) throws IOException {
        byte[] body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> header : request.responseHeaders.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        if (request.encrypted) {
            body = settings.httpCipher(true, body);
            exchange.getResponseHeaders().set("extra-body-encoding", "aes");
        }
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private void serveFile(HttpExchange exchange, Request request) throws IOException {
        byte[] data = store.file(request.path, request.query);
        if (data == null) {
            send(exchange, 404, null, null);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = data.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = parts[0].isEmpty() ? 0 : Integer.parseInt(parts[0]);
            to = parts.length > 1 && !parts[1].isEmpty() ? Math.min(to, Integer.parseInt(parts[1])) : to;
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(exchange, 416, null, null);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(exchange, range != null ? 206 : 200, Store.contentType(request.path), part);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null || code == 204) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
        return params;
    }

    /**
     * The settings this server shares with the app (src/main/assets/server.properties) and its
     * own keys (stubs/server/server-keys.properties), both found upwards from the working folder.
     */
    static class Settings {
        final File home;
        final Properties shared = new Properties();
        final Properties own = new Properties();
        final String host;
        final int port;

        Settings() {
            File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
            while (dir != null && !new File(dir, "stubs/server/seed.json").isFile()) {
                dir = dir.getParentFile();
            }
            if (dir == null) {
                throw new IllegalStateException("stubs/server/seed.json not found above " + System.getProperty("user.dir"));
            }
            home = new File(dir, "stubs/server");
            load(shared, new File(dir, "src/main/assets/server.properties"));
            load(own, new File(home, "server-keys.properties"));
            String server = shared.getProperty("mage.server");
            host = server.substring(0, server.lastIndexOf(':'));
            port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
        }

        private static void load(Properties properties, File file) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }

        byte[] httpCipher(boolean encrypt, byte[] data) {
            return Ciphers.aes(encrypt, key("http.aes.key"), key("http.aes.iv"), data);
        }

        String encryptText(String text) {
            return Ciphers.encryptText(key("cipher.key"), key("cipher.iv"), text);
        }

        String decryptText(String text) {
            return Ciphers.decryptText(key("cipher.key"), key("cipher.iv"), text);
        }

        private byte[] key(String name) {
            return shared.getProperty(name).getBytes(StandardCharsets.UTF_8);
        }
    }
}
