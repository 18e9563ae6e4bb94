/*
 * Downloads one image over HTTP on the calling thread and reports the outcome through a single
 * callback. start records the start time and runs download, which builds the request, executes it
 * through the image call factory and reads the whole body into bytes. onDataReceived checks those
 * bytes with ImageValidator. Every path ends in finish, which stores run time, result and message,
 * cancels the call, invokes the callback, then logs a summary. Because execute blocks, start
 * returns only after the callback has run.
 */
package com.calbenor.android.test.fragment;

import com.calbenor.base.net.detect.NetworkDetector;
import com.calbenor.base.net.policy.HttpPolicyFactory;
import com.calbenor.base.net.policy.MGHttpType;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.image.ImageValidator;
import com.calbenor.base.util.log.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ImageDownloader
{
    public interface DownloadCallback {
        void onResult(boolean success, byte[] imageBytes, String errorMessage);
    }

    private String url;
    private byte[] data;
    private DownloadCallback callback;
    private boolean useIpHost;
    private int state;
    private long startTime;
    private long runTime;
    private boolean success;
    private String message;
    private int size;
    private Call call;

    public ImageDownloader(String url)
    {
        this.url = url;
        setState(1);
    }

    public void start(DownloadCallback callback) {
        this.callback = callback;
        // Cleared before each run so that a failed run hands the callback null rather than bytes
        // left over from an earlier run.
        this.data = null;
        this.startTime = System.currentTimeMillis();
        setState(2);

        download();
    }

    private void download()
    {
        Request request = new Request.Builder()
                .url(this.url)
                .build();

        // 重命名hostnames
        if (this.useIpHost) {
            // When useIpHost is set, the host name in the URL string is replaced by its resolved
            // address and the original name is sent in the Host header. The url field itself is
            // rewritten, so the log in finish shows the address form.
            String hostName = request.url().host();
            String ip = NetworkDetector.resolveHost(hostName);
            if (!CollectionUtils.isEmpty(ip)) {
                url = url.replace(hostName, ip);
                request = new Request.Builder()
                        .url(url)
                        .header("host", hostName)
                        .build();
            }
        }

        call = HttpPolicyFactory.getCallFactory(MGHttpType.IMAGE).newCall(request);

        try {
            Response response = call.execute();
            if (response != null && response.body() != null) {
                onDataReceived(FileUtils.readBytes(response.body().byteStream()));
            } else {
                finish(false, "Fail: 2.response = null");
            }

        } catch (IOException e) {
            finish(false, "Fail: 2.exception = " + e.toString());
        }

    }

    private void setState(final int state) {
        this.state = state;
    }

    private void onDataReceived(byte[] data) {
        if (!ImageValidator.isValidImage(data)) {
            finish(false, "Fail: download invalid image");
        } else {
            this.data = data;
            this.size = data.length;
            finish(true, "");
        }

    }

    private void finish(boolean success, String message) {
        // Measured from start(), so the time covers request building, network, reading and
        // validation.
        this.runTime = System.currentTimeMillis() - this.startTime;
        this.success = success;
        this.message = message;

        if (call != null) {
            call.cancel();
        }
        if (this.callback != null) {
            // data is non-null only after onDataReceived has accepted it, so success always comes
            // with a byte array and failure with null.
            this.callback.onResult(success, data, message);
        }
        setState(3);
        Logger.debug("TestImageDownloadTask",
                ((success)?"✔" : "✘")
        + ", runTime=" + runTime
                        + ", ipHost=" + useIpHost
        + ", size=" + size
        + ", url=" + url);
    }

}
