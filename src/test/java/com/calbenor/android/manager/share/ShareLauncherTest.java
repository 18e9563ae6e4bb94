/*
 * Covers two share paths: copying a web page's link from the share dialog, and downloading a video
 * the server does not have. The first test finds the Copy link text in the dialog, clicks its
 * parent view and reads the clipboard. The second runs a DownloadTask against a missing file on a
 * local Backend. It expects an IOException and no file at the target path.
 */
package com.calbenor.android.manager.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShareLauncherTest {

    @Test
    public void copyLinkOfAWebPagePutsItOnTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShareLauncher.shareWeb(activity, "https://h5.example/page", "Page");
        ShadowLooper.idleMainLooper();
        // The click goes to the parent of the text view, the row that holds it.
        View copyLink = (View) Views.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Copy link").getParent();
        copyLink.performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // startsWith rather than equals lets text follow the URL. The message shows the copied
        // text when the check fails.
        assertTrue(copied, copied.startsWith("https://h5.example/page"));
    }

    @Test
    public void aVideoMissingOnTheServerIsNotSavedForSharing() throws Exception {
        Backend backend = new Backend();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VMATE_gone.mp4");
        try {
            // download runs on the calling thread and throws from there, so no waiting is needed.
            new DownloadTask(backend.url("/files/gone.mp4"), target.getPath(), null).download();
            fail("a 404 was taken for the video");
        } catch (IOException expected) {
            // A failed download must leave no file, partial or empty, at the target path.
            assertFalse(target.exists());
        } finally {
            // This Backend belongs to the test alone, so finally stops it whether or not the
            // download throws.
            backend.stop();
        }
    }
}
