/*
 * Streams one URL over OkHttp from a byte offset. seekTo must come first: it sends a ranged
 * request through the TimingPolicy, checks the status and records the absolute start and end
 * offsets. read then pulls the body and moves the position forward, and close releases the stream,
 * the response and the call. All public methods are synchronized on the instance, so a close from
 * another thread waits for a running read to finish. Because close nulls the response and the
 * stream, seekTo may run again after close.
 */
package com.calbenor.android.player.exo.datasource.load;

import android.os.SystemClock;

import com.calbenor.base.net.detect.NetworkDetector;
import com.calbenor.base.net.policy.TimingPolicy;
import com.calbenor.base.util.CollectionUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One connection per instance. seekTo succeeds only once, and close resets the counters.
 */
class OkHttpDataSource extends DataSource implements Closeable {

    /**
     * An absolute offset in the resource, not a count of bytes since the request: it starts at the
     * seek position.
     */
    private long bytesRead = 0;
    /**
     * The absolute end offset: the seek position plus the body length.
     */
    private long contentLength = 0;
    private final String url;
    private final TimingPolicy policy;
    private Response response;
    private InputStream inputStream;
    private Call call;
    /**
     * When true, seekTo tries to connect to a resolved IP instead of the host name.
     */
    private boolean dnsDetect = false;

    OkHttpDataSource(String url, TimingPolicy policy, boolean dnsDetect) {
        this.url = url;
        this.policy = policy;
        this.dnsDetect = dnsDetect;
    }

    @Override
    public synchronized void seekTo(long position) throws IOException {
        long s = SystemClock.elapsedRealtime();
        // A second seekTo on an open connection throws instead of reconnecting.
        if (response != null || inputStream != null) {
            throw new IOException("call connect at a connected request");
        }
        // An open-ended range asks for everything from position to the end of the resource.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Range", "bytes=" + position + "-")
                .build();
        // If the host resolves, it is replaced by the IP in the URL string. The Host header keeps
        // the original name. replace changes every occurrence of the host text.
        if (dnsDetect) {
            String host = request.url().host();
            String ip = NetworkDetector.resolveHost(host);
            if (!CollectionUtils.isEmpty(ip)) {
                request = new Request.Builder()
                        .url(url.replace(host, ip))
                        .addHeader("Range", "bytes=" + position + "-")
                        .addHeader("Host", host)
                        .build();
            }
        }
        call = this.policy.newCall(request);
        response = call.execute();
        // A 200 for a non-zero position means the server ignored Range and sends from byte 0.
        // Those bytes would be cached at the wrong offset.
        if(response.code() == 200 && position != 0) {
            //直接跳地使用200相应的response会使得即使seek了我们也无法获得正确的拖动后的帧
            IOException exp = new IOException("don`t support a not 200 response when start not at 0");
            // Closing releases the response before the exception leaves, because the caller gets
            // no reference to it.
            this.close();
            throw exp;
        }
        // After the check above, a 200 reaches this point only for position 0, where a full body
        // is the same as the requested range.
        if (response.code() != 206 && response.code() != 200) {
            IOException exp = new IOException("don`t support a not 20X(" + response.code() + ") response");
            this.close();
            throw exp;
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("response.body is null");
        }
        // Both values are absolute: position 1000 with a 4000-byte body gives 1000 and 5000. An
        // unknown body length (-1) gives position - 1.
        bytesRead = position;
        contentLength = position + body.contentLength();
    }

    /**
     * Read data
     *
     * @param buffer 缓冲区
     * @return 读取的长度
     */
    @Override
    public synchronized int read(byte[] buffer) throws IOException {
        // The body stream is opened lazily on the first read.
        if (inputStream == null) {
            // read requires an earlier successful seekTo; without one, response is null.
            inputStream = response.body().byteStream();
        }

        // A read of 0 bytes, or -1 at end of stream, leaves the position unchanged. For example,
        // after seekTo(1000), reads of 500 and 300 bytes give position 1800.
        int read = inputStream.read(buffer);
        if (read != -1) {
            bytesRead += read;
        }

        return read;
    }

    @Override
    public synchronized long getPosition() {
        return bytesRead;
    }

    @Override
    public synchronized long getLength() {
        return contentLength;
    }

    /**
     * Close
     */
    @Override
    public synchronized void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }

        if (response != null) {
            response.close();
            response = null;
        }

        if(call != null) {
            // Cancelling stops a call that is still in progress; the call field itself is kept.
            call.cancel();
        }

        // After close, getPosition and getLength both return 0.
        this.bytesRead = 0;
        this.contentLength = 0;
    }

}
