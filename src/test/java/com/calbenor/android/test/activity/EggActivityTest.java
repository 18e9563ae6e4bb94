/*
 * Drives EggActivity, a debug screen opened in dev, test or pay mode. Each test calls one of its
 * static start methods and takes the intent that call fired from Backend.nextStarted. It then
 * builds the activity from that intent, taps a button and reads the outcome. The outcome is read
 * from the server setting, from on-screen text, or from the log list.
 */
package com.calbenor.android.test.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calbenor.android.R;

import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.util.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EggActivityTest {

    @Test
    public void devModeSwitchesTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        // Read before the switch so the assertions hold whichever server the run starts on.
        boolean online = UrlConfig.isOnlineServer();
        EggActivity.startDevMode(app);
        Activity activity = Robolectric.buildActivity(EggActivity.class, Backend.nextStarted()).setup().get();

        Views.findText(activity.getWindow().getDecorView(), "Switch server").performClick();

        // One tap flips the setting, and the notice names the server it now points at.
        assertEquals(!online, UrlConfig.isOnlineServer());
        assertNotNull(Views.findText(activity.getWindow().getDecorView(),
                online ? "change to test server, need reboot" : "change to online server, need reboot"));
    }

    @Test
    public void theUploadPageStillLogsAnUploadAfterComingBackToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EggActivity.startTestMode(app);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(EggActivity.class, Backend.nextStarted()).setup().get();
        Views.findText(activity.getWindow().getDecorView(), "TestUpload").performClick();
        // Each idle lets the upload page settle; the extra fragment shown over it and then popped
        // makes the later tap hit a page that has been covered and shown again.
        ShadowLooper.idleMainLooper();
        ViewUtils.showFragment(activity, "other", new Fragment()); // another page over it, then back
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().popBackStackImmediate();

        File video = new File(app.getFilesDir(), "a.mp4");
        // Only a 16-byte file at the video path plus ".jpg" is written; the video file itself is
        // never created.
        Files.write(new File(video.getPath() + ".jpg").toPath(), new byte[16]);
        ((EditText) activity.findViewById(R.id.et_video_path)).setText(video.getPath());
        activity.findViewById(R.id.btn_upload_video).performClick();

        ListAdapter log = ((ListView) activity.findViewById(R.id.lv_log)).getAdapter();
        // The upload's log entry is polled for until it appears rather than checked once.
        Backend.waitFor(() -> logged(log, "Upload.onStart: id=Dev_custom_upload_file"));
    }

    /**
     * Compares each row by its string form, so a match anywhere inside an entry counts.
     */
    private static boolean logged(ListAdapter log, String text) {
        for (int i = 0; i < log.getCount(); i++) {
            if (String.valueOf(log.getItem(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void payModeConnectsToTheStoreAndAPurchaseEndsUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        EggActivity.startWithMode(app, "pay mode");
        Activity activity = Robolectric.buildActivity(EggActivity.class, Backend.nextStarted()).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.buy_test).performClick();
        ShadowLooper.idleMainLooper();

        ListAdapter log = ((ListView) activity.findViewById(R.id.lv_log)).getAdapter();
        // Only the last row is checked, so the purchase outcome must be the most recent log entry.
        assertEquals(" Error buying sku -> 1", log.getItem(log.getCount() - 1));
    }
}
