/*
 * Compares HTTP/1.1 and HTTP/2 fetches with OkHttp. A static initializer builds two clients with
 * the same settings apart from protocols. probeHttp2 downloads one fixed HTTPS page with a given
 * client and logs the byte count, negotiated protocol and timings, and runProbeTest spreads probes
 * over the work pool. currentCall is a single static slot that each probe overwrites, so during
 * concurrent probes it holds only the latest call.
 */
package com.calbenor.android.test.network;

import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.thread.HandlerScheduler;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Dispatcher;


public class NetworkTest {

    /**
     * http2Client offers HTTP/2 with HTTP/1.1 as fallback, and http1Client offers HTTP/1.1 only;
     * after initClients neither is null.
     */
    private static OkHttpClient 
            http1Client,
            http2Client;
    
    private static Call currentCall;
    
    static {
        initClients();
    }
    
    protected static void initClients() {
        // OkHttp requires HTTP_1_1 to be in any protocol list it is given, which is why it follows
        // HTTP_2 here.
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_2);
        protocols.add(Protocol.HTTP_1_1);

        try {
            // Verify server certificates against the platform's default trust store.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system's default CA certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            final SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            http2Client = new OkHttpClient.Builder()
                    .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .followSslRedirects(true)
                    .dispatcher(new Dispatcher())
                    .protocols(protocols)
                    .sslSocketFactory(socketFactory, trustManager)
                    .build();

            // newBuilder copies the timeouts, dispatcher and TLS setup and shares the connection
            // pool, so the two clients differ only in their allowed protocols.
            http1Client = http2Client.newBuilder()
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    .build();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        // If any TLS setup step threw, http2Client was never assigned. This fallback uses OkHttp's
        // default TLS and protocol list and points both fields at the same client, so both probes
        // then run with identical settings.
        if (http2Client == null) {
            http2Client = new OkHttpClient.Builder()
                    .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                    .followSslRedirects(true)
                    .dispatcher(new Dispatcher())
                    .build();
            http1Client = http2Client;
        }
    }

    private static void probeHttp2(OkHttpClient client) {
        BufferedInputStream in = null;
        URL url = null;
        try {
            url = new URL("https://http2.akamai.com/");
            Request request = new Request.Builder()
                    .method("GET", (RequestBody) null)
                    .url(url)
                    .addHeader("Accept-Encoding", "identity")
                    .build();
            currentCall = client.newCall(request);

            Logger.debug("okhttpTest", "start test");

            long start = System.currentTimeMillis();
            String protocal = "unknown";
            // execute blocks until the response headers arrive, so respTime - start measures time
            // to first response and end - respTime measures the time spent reading the body.
            Response response = currentCall.execute();
            long respTime = System.currentTimeMillis();

            long i = 0L;
            if (response != null
                    && response.body() != null
                    && response.body().byteStream() != null) {
                in = new BufferedInputStream(response.body().byteStream());

                // Reads one byte per call through the buffer; i ends as the total body length, or
                // stays 0 when there is no body.
                while (in.read() != -1) {
                    i++;
                }

                // The protocol is read only when a body stream exists; otherwise the log shows
                // "unknown".
                protocal = response.protocol() != null ? response.protocol().name() : "unknown";
            }
            long end = System.currentTimeMillis();

            Logger.debug("okhttpTest", "Access web:" + url + " TotalSize is:" + i + "\n"
                    + "resp time consume:" + (respTime - start) + "\n"
                    + "protocal:" + protocal + "\n"
                    + "stream time:" + (end - respTime) + "\n"
                    + "total time:" + (end - start) + "\n"
                    + "start time:" + start + " end time:" + end);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("okhttpTest", "io exception:" + e.getMessage());
        } finally {
            // Runs on both the success path and the IOException path, so the body stream is closed
            // either way.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static void runProbeTest() {
        // The loop runs on the scheduler's thread, so its five 20 ms sleeps block that thread for
        // about 100 ms while the tasks go to the work pool.
        HandlerScheduler.getInstance().post(() -> {
                for(int i = 0; i != 5; i++) {
                    WorkThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Each task probes one after the other, HTTP/1.1 first and then
                            // HTTP/2, so five tasks issue ten requests; how many pairs overlap
                            // depends on the pool's size.
                            probeHttp2(http1Client);
                            probeHttp2(http2Client);
                        }
                    });
                    
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }            
        });
    }
}
