/*
 * Covers the drafts screen using a record draft saved straight through DraftManager. The grid must
 * list the draft, a long press opens a one-row menu whose row removes it, and a tap opens the
 * recorder. No server runs here; Backend is used only for its waits and for nextStarted.
 * saveRecordDraft must finish, with its callback seen, before the screen is built.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.nier.model.Clip;
import com.ali.android.record.nier.model.Record;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DraftActivityTest {

    @Test
    public void aSavedDraftIsListedAndDeletedByALongPress() throws Exception {
        saveRecordDraft();
        DraftActivity activity = Robolectric.buildActivity(DraftActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.ugc_draft_gallery_media);
        // The grid fills asynchronously, so its child count is waited on rather than read at once.
        Backend.waitFor(() -> grid.getChildCount() == 1);

        grid.getChildAt(0).performLongClick();
        // The menu lives in the latest dialog; its RecyclerView rows also appear only after
        // layout, hence the wait below.
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        Backend.waitFor(() -> menu.getChildCount() == 1);
        menu.getChildAt(0).performClick();

        // Hiding the grid marks the list as emptied. The manager is then checked so the draft is
        // gone from storage and not only from view.
        Backend.waitFor(() -> grid.getVisibility() == View.GONE);
        assertEquals(0, DraftManager.getUnuploadedDrafts().size());
    }

    @Test
    public void aTapOnARecordDraftOpensTheRecorder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the storage, phone-state, camera and audio permissions before the tap, so the
        // next started activity can be asserted to be the recorder itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        saveRecordDraft();
        DraftActivity activity = Robolectric.buildActivity(DraftActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.ugc_draft_gallery_media);
        Backend.waitFor(() -> grid.getChildCount() == 1);

        grid.getChildAt(0).performClick();

        Intent record = Backend.nextStarted();
        assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
    }

    private static void saveRecordDraft() throws Exception {
        // The clip file sits in the same workspace subdirectory that the video names, and holds
        // 2048 zero bytes with a stated duration of 3000.
        File clipFile = new File(StoragePaths.getWorkspaceSubdir("ws_draft"), "clip0.mp4");
        try (FileOutputStream out = new FileOutputStream(clipFile)) {
            out.write(new byte[2048]);
        }
        Clip clip = new Clip();
        clip.setPath(clipFile.getAbsolutePath());
        clip.setDuration(3000);
        Record record = new Record();
        record.setVideoClips(Collections.singletonList(clip));
        Video video = new Video();
        video.setScene(1);
        video.setResType(1);
        video.setWorkspace("ws_draft");
        video.setRecord(record);
        boolean[] saved = new boolean[1];
        // saveDraft reports through a callback; the array lets the lambda set a flag that the wait
        // reads.
        DraftManager.saveDraft(video, () -> saved[0] = true);
        Backend.waitFor(() -> saved[0]);
    }
}
