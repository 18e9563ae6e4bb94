/*
 * Runs end-to-end upload tests against a Backend test server signed in as one account: a picture
 * post sent from VideoEditActivity's post button, and a recorded clip sent through VideoUploader.
 * Each test registers an UploadManager listener that captures the server's video id once progress
 * reaches 100, waits for it, then reads the saved post from the server's store. Expected picture
 * and cover keys are computed from file contents by stored().
 */
package com.ali.android.record.bridge.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.support.v4.app.FragmentActivity;

import com.ali.android.R;
import com.ali.android.record.bridge.upload.bean.UploadBean;
import com.ali.android.record.bridge.upload.core.UploadManager;
import com.ali.android.record.bridge.upload.listener.UploadListenerAdapter;
import com.ali.android.record.controller.component.VideoUploader;
import com.ali.android.record.nier.model.Cover;
import com.ali.android.record.nier.model.Record;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.ui.activity.VideoEditActivity;
import com.alibaba.fastjson.JSONObject;
import com.calbenor.android.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest {
    /**
     * A fresh instance per test: started and signed in by setUp, stopped by tearDown.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        backend.signIn("lina");
    }

    @After
    public void tearDown() {
        // Runs even when a test fails.
        backend.stop();
    }

    @Test
    public void postingASlideshowUploadsItsFilesAndSavesThePost() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Distinct lengths give distinct seeded contents, so the three MD5 keys differ and the
        // order check on pictures means something.
        File first = write(new File(dir, "p1.jpg"), 600000);
        File second = write(new File(dir, "p2.jpg"), 3000);
        File cover = write(new File(dir, "cover.jpg"), 2000);
        Video video = new Video();
        video.setResType(5);
        video.setTitle("sea days");
        video.setWorkspace(dir.getPath() + "/ws1");
        video.setLocalMediaList(new ArrayList<>(Arrays.asList(first.getPath(), second.getPath())));
        video.setCover(new Cover());
        video.getCover().setImagePath(cover.getPath());
        // A one-slot array lets the anonymous listener write a result, since captured locals must
        // be effectively final.
        String[] posted = new String[1];
        UploadListenerAdapter listener = new UploadListenerAdapter() {
            @Override
            public void onSuccess(UploadBean bean) {
                // Only a finished upload (progress 100) stores the id. Any other success call
                // writes null, which keeps waitFor polling.
                posted[0] = bean.progress == 100 ? bean.ugcVideoInfo.videoId : null;
            }
        };
        UploadManager.getInstance().addListener(listener); // held weakly: removed at the end, so it stays reachable
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("key_video", video);
        // setup() drives the activity through create, start and resume, so the post button is laid
        // out and clickable.
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();

        activity.findViewById(R.id.edit_btn_post).performClick();
        Backend.waitFor(() -> posted[0] != null);

        JSONObject post = backend.server.getStore().video(posted[0]);
        assertEquals("sea days", post.getString("title"));
        // The pictures must appear in the same order as the local media list.
        assertEquals(Arrays.asList(stored(first), stored(second)), post.getJSONArray("pictures"));
        assertEquals(stored(cover), post.getString("cover"));
        UploadManager.getInstance().removeListener(listener);
    }

    @Test
    public void aSnapshotIsPostedAtOnceAndReachesThePopularFeed() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File clip = write(new File(dir, "snapshot.mp4"), 700000);
        // The shadow extractor reports one 36x64 AVC track for the clip, so any probe of the file
        // finds video.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()),
                MediaFormat.createVideoFormat("video/avc", 36, 64), new byte[16]);
        // The bitmap is registered at 1,000,000 microseconds, one second, and answers frame
        // requests at that time.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 1_000_000L,
                Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
        Video recorded = new Video();
        recorded.setPath(clip.getPath());
        recorded.setWorkspace(dir.getPath() + "/ws2");
        // Unlike the first test, this video has a path and an empty Record but no media list or
        // cover.
        recorded.setRecord(new Record());
        String[] posted = new String[1];
        UploadListenerAdapter listener = new UploadListenerAdapter() {
            @Override
            public void onSuccess(UploadBean bean) {
                posted[0] = bean.progress == 100 ? bean.ugcVideoInfo.videoId : null;
            }
        };
        UploadManager.getInstance().addListener(listener);
        // A bare FragmentActivity is enough to host the uploader outside the editing screen.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // What the record panel does once a snapshot clip is ready.
        new VideoUploader(activity).startUpload(recorded, new ReportLog());
        Backend.waitFor(() -> posted[0] != null);

        JSONObject post = backend.server.getStore().video(posted[0]);
        // The post must be attributed to uid 10001 and must also appear in the store's popular
        // list.
        assertEquals("10001", post.getString("uid"));
        assertTrue(backend.server.getStore().popular().contains(post));
        UploadManager.getInstance().removeListener(listener);
    }

    /**
     * The Random is seeded with the length, so content is reproducible, and files of equal length
     * get equal bytes.
     */
    private static File write(File file, int length) throws Exception {
        byte[] data = new byte[length];
        new Random(length).nextBytes(data);
        Files.write(file.toPath(), data);
        return file;
    }

    private static String stored(File file) throws Exception {
        // BigInteger(1, md5) reads the digest as positive, and %032x restores dropped leading
        // zeros. A digest whose first byte is 0x0a still yields 32 hex digits starting with 0a.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        // Every file, the cover included, is expected under up/ plus the hex digest plus .jpg.
        return "up/" + String.format("%032x", new BigInteger(1, md5)) + ".jpg";
    }
}
