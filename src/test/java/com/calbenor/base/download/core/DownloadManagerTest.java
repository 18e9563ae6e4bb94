/*
 * Checks DownloadManager against the test server and a silent local socket: a complete download, a
 * checksum mismatch, a missing file, and a limit of five downloads running at once. The listener
 * added in setUp and removed in tearDown turns success, cancel, failure and error callbacks into
 * strings in events. download() enqueues one request and blocks until the first event. The manager
 * is a shared instance, so every test must leave no download running.
 */
package com.calbenor.base.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbenor.android.testing.Backend;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private Backend backend;
    /**
     * Only the final callbacks add an entry; pending, start and progress add none, so the list
     * holds one entry per ended download.
     */
    private final List<String> events = new ArrayList<>();
    private final DownloadStateListener listener = new DownloadStateListener() {
        @Override public void onPending(DownloadInfo task) { }
        @Override public void onStart(DownloadInfo task) { }
        @Override public void onProgress(DownloadInfo task) { }
        @Override public void onSuccess(DownloadInfo task) { events.add("finished"); }
        @Override public void onCancel(DownloadInfo task) { events.add("cancelled"); }
        // The tests match the error message by its code: "(code:1001)" for a checksum mismatch and
        // "(code:1000)" at the start for a missing file.
        @Override public void onFailure(DownloadInfo task) { events.add("failed " + task.errorMessage); }
        @Override public void onError(DownloadInfo task) { events.add("error"); }
    };

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        DownloadManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        DownloadManager.getInstance().removeListener(listener);
        backend.stop();
    }

    private File download(String path, String md5) throws InterruptedException {
        // nanoTime in the name gives each download a fresh target, so a file left by an earlier
        // test cannot satisfy the checks.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song" + System.nanoTime() + ".mp3");
        DownloadRequest request = new DownloadRequest();
        request.url = backend.url(path);
        request.filePath = target.getPath();
        // A null md5 is used where no checksum is expected; a value that does not match the file
        // must end in failure 1001.
        request.md5 = md5;
        DownloadManager.getInstance().enqueue(request);
        // Returns as soon as any event is recorded, and callers then check which one it was.
        Backend.waitFor(() -> !events.isEmpty());
        return target;
    }

    @Test
    public void fileIsWrittenAndReportedFinished() throws Exception {
        File target = download("/files/sunny.mp3", null);

        assertEquals("[finished]", events.toString());
        // The saved file must equal a fresh fetch of the same URL byte for byte, and no ".temp"
        // file may remain after success.
        assertArrayEquals(Okio.buffer(Okio.source(new URL(backend.url("/files/sunny.mp3")).openStream())).readByteArray(),
                Files.readAllBytes(target.toPath()));
        assertFalse(new File(target.getPath() + ".temp").exists());
    }

    @Test
    public void checksumMismatchFailsAndLeavesNoFile() throws Exception {
        File target = download("/files/sunny.mp3", "00000000000000000000000000000000");

        assertEquals("[failed (code:1001)]", events.toString());
        // On a mismatch the target path must not exist either.
        assertFalse(target.exists());
    }

    @Test
    public void missingFileFails() throws Exception {
        download("/files/none.mp3", null);

        // Only the start of the message is matched, since more may follow the code.
        assertTrue(events.toString(), events.get(0).startsWith("failed (code:1000)"));
    }

    @Test
    public void sevenDownloadsFromASlowServerRunFiveAtATime() throws Exception {
        List<Socket> held = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port; the accept loop keeps every connection open
        // without replying, so each download stays running.
        try (ServerSocket slow = new ServerSocket(0)) {
            // Takes each connection and answers nothing while the socket stays open.
            new Thread(() -> {
                try {
                    while (true) {
                        held.add(slow.accept());
                    }
                } catch (IOException closed) {
                }
            }).start();
            for (int i = 0; i < 7; i++) {
                DownloadRequest request = new DownloadRequest();
                request.url = "http://localhost:" + slow.getLocalPort() + "/sticker" + i + ".zip";
                request.filePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker" + i + ".zip").getPath();
                DownloadManager.getInstance().enqueue(request);
            }
            // Waiting for five connections and then half a second more gives the other two time to
            // connect if the manager allowed it; exactly five shows they wait their turn.
            Backend.waitFor(() -> held.size() >= 5);
            Thread.sleep(500);

            assertEquals(5, held.size());
        } finally {
            // Closing every connection fails the downloads, so none is left for the next test.
            Backend.waitFor(() -> {
                for (Socket socket : held) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                return events.size() >= 7;
            });
        }
    }
}
