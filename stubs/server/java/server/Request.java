// Part of the replacement backend (stubs/server), written for this project from the app's callers: the real server can't be had.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request as the handlers see it: path, the query and form (or multipart) parameters
 * merged, uploaded parts, the session cookie, and headers to add to the answer.
 */
class Request {
    String path;
    String query;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> headers = new HashMap<>();
    final Map<String, String> responseHeaders = new LinkedHashMap<>();
    String sessionId;
    String userId;
    boolean encrypted;

    static Request read(HttpExchange exchange, MageServer.Settings settings) throws IOException {
        Request request = new Request();
        request.path = exchange.getRequestURI().getPath();
        request.query = exchange.getRequestURI().getRawQuery();
        for (String name : exchange.getRequestHeaders().keySet()) {
            request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        request.params.putAll(MageServer.parseForm(request.query));
        byte[] body = MageServer.readAll(exchange.getRequestBody());
        String type = request.header("content-type");
        if (type != null && type.startsWith("multipart/form-data")) {
            request.readMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else if (body.length > 0) {
            if ("aes".equals(request.header("extra-body-encoding"))) {
                body = settings.httpCipher(false, body);
                request.encrypted = true;
            }
            request.params.putAll(MageServer.parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        request.sessionId = Store.sessionOf(request.header("cookie"));
        return request;
    }

    String header(String name) {
        return headers.get(name);
    }

    String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    String uid() {
        return userId;
    }

    private void readMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String partHeaders = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = attribute(partHeaders, "name");
            byte[] data = new byte[next - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            if (attribute(partHeaders, "filename") != null) {
                files.put(name, data);
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static String attribute(String partHeaders, String name) {
        int at = partHeaders.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = partHeaders.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return partHeaders.substring(from, partHeaders.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
