package com.calbenor.base.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final byte[] BODY = "0123456789abcdef".getBytes();
    private HttpServer server;
    private final List<String> events = new ArrayList<>();
    private final DownloadStateListener listener = new DownloadStateListener() {
        @Override public void onPending(DownloadInfo task) { }
        @Override public void onStart(DownloadInfo task) { }
        @Override public void onProgress(DownloadInfo task) { }
        @Override public void onPause(DownloadInfo task) { events.add("finished"); }
        @Override public void onResume(DownloadInfo task) { events.add("cancelled"); }
        @Override public void onComplete(DownloadInfo task) { events.add("failed " + task.errorMessage); }
        @Override public void onError(DownloadInfo task) { events.add("error"); }
    };

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song.mp3", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        server.start();
        DownloadManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        DownloadManager.getInstance().removeListener(listener);
        server.stop(0);
    }

    private File download(String path, String md5) throws InterruptedException {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song" + System.nanoTime() + ".mp3");
        DownloadRequest request = new DownloadRequest();
        request.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        request.filePath = target.getPath();
        request.md5 = md5;
        DownloadManager.getInstance().enqueue(request);
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return target;
    }

    @Test
    public void fileIsWrittenAndReportedFinished() throws Exception {
        File target = download("/song.mp3", null);

        assertEquals("[finished]", events.toString());
        assertArrayEquals(BODY, Files.readAllBytes(target.toPath()));
        assertFalse(new File(target.getPath() + ".temp").exists());
    }

    @Test
    public void checksumMismatchFailsAndLeavesNoFile() throws Exception {
        File target = download("/song.mp3", "00000000000000000000000000000000");

        assertEquals("[failed (code:1001)]", events.toString());
        assertFalse(target.exists());
    }

    @Test
    public void missingFileFails() throws Exception {
        download("/none.mp3", null);

        assertTrue(events.toString(), events.get(0).startsWith("failed (code:1000)"));
    }
}
