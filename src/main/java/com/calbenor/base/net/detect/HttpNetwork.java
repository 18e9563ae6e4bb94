/*
 * Opens HttpURLConnection requests and returns them wrapped as NetworkResponse objects. open and
 * openWithMethod lead through openWithRange and openWithOptions to openInternal. openInternal can
 * ask a proxy resolver for a host:port. It applies fixed timeouts, the RequestOptions headers and
 * a byte Range header, writes any body, and follows 301, 302 and 307 redirects itself by calling
 * itself again with the Location value. A static initializer sets the default TLS socket factory
 * and hostname verifier for HttpsURLConnection once, when the class is first loaded.
 */
package com.calbenor.base.net.detect;

import com.calbenor.base.util.CollectionUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpNetwork implements NetworkClient {

    static {
        try {
            // default trust managers, so server certificates are still verified
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());

            // These defaults are process-wide, so they apply to every HttpsURLConnection created
            // afterwards, not only to the ones opened here.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            // The strict verifier rejects a server certificate whose names do not match the
            // requested host.
            HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);


        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 代理解析器
     */
    private ProxyResolver proxyResolver;


    /**
     * With null options there is no proxy lookup, no body and no extra headers, so only the range
     * is applied.
     */
    public NetworkResponse openWithRange(String url, String method, RangeSpec range) throws IOException {
        return this.openWithOptions(url, method, null, range);
    }

    /**
     * Starts a fresh request with no redirect target; openInternal fills that argument only on its
     * own recursive calls.
     */
    public NetworkResponse openWithOptions(String url, String method, RequestOptions options, RangeSpec range) throws IOException {
        return this.openInternal(url, method, options, range, null);
    }

    /**
     * range must be non-null because its fields are read unconditionally. redirectUrl is null on
     * the first call. On later calls it holds the normalized Location and is resolved against url,
     * the first request's URL, on every hop.
     */
    public NetworkResponse openInternal(String url, String method, RequestOptions options, RangeSpec range, String redirectUrl) throws IOException {
        String resolvedProxy = null;
        if (options != null && options.useProxy) {
            String host = this.resolveHost(url);
            // The resolver is replaced on each call that asks for a proxy; a null result from it
            // means a direct connection below.
            proxyResolver = new NoProxyResolver();
            resolvedProxy = this.proxyResolver.resolveProxy(host, url);
        }

        URL targetUrl = new URL(url);
        if (!CollectionUtils.isEmpty(redirectUrl)) {
            targetUrl = new URL(targetUrl, redirectUrl);
        }

        HttpURLConnection connection;
        if (resolvedProxy != null) {
            String proxyHost = this.parseHost(resolvedProxy);
            int proxyPort = this.parsePort(resolvedProxy);
            connection = (HttpURLConnection) targetUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        } else {
            connection = (HttpURLConnection) targetUrl.openConnection();
        }

        connection.setDoInput(true);
        connection.setUseCaches(false);
        // Both timeouts are 60 seconds; connecting and each read block at most that long before a
        // SocketTimeoutException.
        connection.setReadTimeout(60000);
        connection.setConnectTimeout(60000);
        // Redirects are followed by hand below, so each hop is rebuilt with the same method,
        // options and Range.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        // identity asks the server not to compress the body, so the byte offsets of a Range
        // request match the bytes read.
        connection.setRequestProperty("Accept-Encoding", "identity");
        if (options != null) {
            // A non-empty body overrides the method argument with POST and enables output; the
            // body itself is written further down.
            if (!CollectionUtils.isEmpty(options.body)) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
            }
            if (!CollectionUtils.isEmpty(options.userAgent)) {
                connection.setRequestProperty("User-Agent", options.userAgent);
            }
            if (!CollectionUtils.isEmpty(options.referer)) {
                connection.setRequestProperty("Referer", options.referer);
            }
            if (!CollectionUtils.isEmpty(options.cookie)) {
                connection.setRequestProperty("Cookie", options.cookie);
            }
        }

        // Example: start 100 and end 199 send "bytes=100-199". Start 100 with end 0 or -1 sends
        // "bytes=100-". A negative start sends no Range header at all.
        if (range.rangeStart >= 0L && range.rangeEnd > 0L) {
            connection.setRequestProperty("Range", "bytes=" + range.rangeStart + "-" + range.rangeEnd);
        } else if (range.rangeStart >= 0L) {
            connection.setRequestProperty("Range", "bytes=" + range.rangeStart + "-");
        }

        // The body goes last: writing it connects, and no request property can be set after that.
        if (connection.getDoOutput()) {
            // options is non-null here because doOutput is only enabled inside the options block;
            // getBytes() encodes with the platform default charset.
            connection.getOutputStream().write(options.body.getBytes());
        }
        // Sends the request if it has not gone out yet and blocks until the status line is read.
        int resp = connection.getResponseCode();
        NetworkClient.NetworkResponse response;
        // Only these three codes are followed. Any other status, including other 3xx codes and
        // errors, is returned in an HttpResponse with the connection still open for the caller.
        if (resp != 301 && resp != 302 && resp != 307) {
            response = new HttpResponse(connection, range);
        } else {
            String locationHeader = this.normalizeUrl(connection.getHeaderField("Location"));
            // The redirect's connection is closed before the next hop opens a new one, so only the
            // final connection reaches the caller.
            connection.disconnect();
            response = this.openInternal(url, method, options, range, locationHeader);
        }

        return response;
    }

    /**
     * Start 0 with end -1 produces the open-ended header "bytes=0-", which asks for the whole body
     * as a range.
     */
    public NetworkResponse openWithMethod(String url, String method) throws IOException {
        RangeSpec range = new RangeSpec();
        range.rangeStart = 0L;
        range.rangeEnd = -1L;
        return this.openWithRange(url, method, range);
    }

    @Override
    public NetworkResponse open(String url) throws IOException {
        return this.openWithMethod(url, "GET");
    }

    @Override
    public String toString() {
        return "BaseNetwork{}";
    }

    /**
     * Everything after the first colon must parse as an int, otherwise NumberFormatException
     * propagates out of openInternal.
     */
    private int parsePort(String proxy) {
        int port = 80;
        int index = proxy.indexOf(":");
        if (index >= 0) {
            port = Integer.parseInt(proxy.substring(index + 1));
        }

        return port;
    }

    private String parseHost(String proxy) {
        int index = proxy.indexOf(":");
        return index >= 0 ? proxy.substring(0, index) : proxy;
    }

    /**
     * Returns null for null, empty, "about:blank" or unparsable URLs; the result is only passed to
     * the proxy resolver.
     */
    private String resolveHost(String url) {
        String host = null;
        if (url != null && !url.equals("") && !"about:blank".equals(url)) {
            try {
                URL urlInstance = new URL(url);
                host = urlInstance.getHost();
            } catch (Exception e) {
            }
        }

        return host;
    }

    private String normalizeUrl(String url) {
        try {
            if (url != null && url.indexOf(" ") >= 0) {
                URL urlInstance = new URL(url);
                String urlText = (new URI(urlInstance.getProtocol(), urlInstance.getUserInfo(), urlInstance.getHost(), urlInstance.getPort(), urlInstance.getPath(), urlInstance.getQuery(), urlInstance.getRef())).toURL().toString();
                url = urlText;
            }
        } catch (Exception ex) {
        }

        return url;
    }

    /**
     * Inclusive byte range in HTTP Range terms: a rangeStart below zero sends no header, and a
     * rangeEnd of zero or less means up to the end.
     */
    public static class RangeSpec {
        public long rangeStart;
        public long rangeEnd;
    }

    /**
     * Fields left null or empty add nothing to the request; useProxy turns on the proxy lookup.
     */
    public static class RequestOptions {
        public String body;
        public boolean useProxy;
        public String userAgent;
        public String referer;
        public String cookie;
    }


    public class NoProxyResolver implements NetworkClient.ProxyResolver {
        public NoProxyResolver() {
        }

        @Override
        public String resolveProxy(String host, String url) {
            return null;
        }
    }

    /**
     * Holds the live connection from openInternal and the RangeSpec it was opened with;
     * getResponseCode returns the status HttpURLConnection already read there.
     */
    public class HttpResponse implements NetworkClient.NetworkResponse {
        private HttpURLConnection connection;
        private HttpNetwork.RangeSpec range;
        private long rangeTotal = -1L;
        private long rangeStart = -1L;
        private long rangeEnd = -1L;

        public HttpResponse(HttpURLConnection connection, HttpNetwork.RangeSpec range) {
            this.connection = connection;
            this.range = range;
        }

        @Override
        public int getResponseCode() throws IOException {
            return this.connection.getResponseCode();
        }

        @Override
        public void disconnect() {
            this.connection.disconnect();
        }

        @Override
        public String toString() {
            return "DefaultConnection{connection=" + this.connection + ", range=" + this.range + ", rangeTotal=" + this.rangeTotal + ", rangeStart=" + this.rangeStart + ", rangeEnd=" + this.rangeEnd + '}';
        }
    }
}
