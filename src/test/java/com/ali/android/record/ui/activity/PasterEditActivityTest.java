/*
 * Exercises the sticker editing screen under Robolectric, opened for a clip with a local path and
 * resource type 1. Tests that need stickers create a Backend first and stop it in finally. They
 * either place the server's first sticker through the board, or start a PasterDownloader for a
 * sticker whose zip the server lacks. Then they wait for the resulting toast before checking its
 * text or the board's row.
 */
package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.bean.PasterBean;
import com.ali.android.record.bean.PasterInfo;
import com.ali.android.record.helper.PasterDownloader;
import com.ali.android.record.nier.model.Video;
import com.calbenor.android.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasterEditActivityTest {

    private static PasterEditActivity open() {
        Video video = new Video();
        video.setPath("/sdcard/record/clip.mp4");
        video.setResType(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasterEditActivity.class)
                .putExtra("key_video", video);
        // setup() takes the activity through its lifecycle up to resumed and visible before the
        // test touches any view.
        return Robolectric.buildActivity(PasterEditActivity.class, intent).setup().get();
    }

    /** A sticker the server does not have. */
    private static PasterInfo moon(Backend backend) {
        // The md5 "moon" and a zip the server lacks keep this sticker apart from the star, so its
        // failure can be checked separately from the placed sticker.
        PasterInfo moon = new PasterInfo();
        moon.pasterBean = new PasterBean();
        moon.pasterBean.url = backend.url("/files/paster_moon.zip");
        moon.pasterBean.md5 = "moon";
        return moon;
    }

    /** Opens the sticker board and places its first sticker, the server's star; returns the board's list. */
    private static RecyclerView placeTheServersStar(PasterEditActivity activity) throws InterruptedException {
        activity.findViewById(R.id.frame_edit_all_paster).performClick();
        RecyclerView list = activity.findViewById(R.id.ugc_edit_paster_list);
        // The board's list fills asynchronously from the server, so the first row exists only
        // after this wait.
        Backend.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.ugc_paster_img).performClick();
        // A view with ugc_paster_img_id appears once the sticker is on the clip, and this wait
        // treats that as the placement being done.
        Backend.waitFor(() -> activity.findViewById(R.id.ugc_paster_img_id) != null);
        return list;
    }

    @Test
    public void backClosesTheOpenStickerBoardFirst() {
        PasterEditActivity activity = open();
        ShadowLooper.idleMainLooper();
        View board = activity.findViewById(R.id.ugc_edit_paster_board);

        activity.findViewById(R.id.frame_edit_all_paster).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, board.getVisibility());

        // Back must hide the board (INVISIBLE, not GONE) and leave the activity running.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertEquals(View.INVISIBLE, board.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theServersStarStickerIsPlacedOnTheClip() throws Exception {
        Backend backend = new Backend();
        try {
            PasterEditActivity activity = open();
            placeTheServersStar(activity);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aFailedStickerDownloadIsReported() throws Exception {
        Backend backend = new Backend();
        try {
            PasterEditActivity activity = open();

            new PasterDownloader(activity, moon(backend), null).download();
            // The download reports its failure through a toast. Idling afterwards lets queued
            // main-thread work finish before the text is read.
            Backend.waitFor(() -> ShadowToast.shownToastCount() > 0);
            ShadowLooper.idleMainLooper();

            // The failure toast is the retry message with "(code:1000)" appended directly, with no
            // space between them.
            assertEquals(activity.getString(R.string.load_more_fail_click_retry) + "(code:1000)",
                    ShadowToast.getTextOfLatestToast());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void anotherStickersFailedDownloadLeavesThePlacedStarAlone() throws Exception {
        Backend backend = new Backend();
        try {
            PasterEditActivity activity = open();
            RecyclerView list = placeTheServersStar(activity);
            // Counting toasts first means the wait below reacts only to the moon's failure, not to
            // a toast shown while placing the star.
            int toasts = ShadowToast.shownToastCount();

            new PasterDownloader(activity, moon(backend), null).download();
            Backend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            ShadowLooper.idleMainLooper();

            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ugc_paster_download).getVisibility());
        } finally {
            backend.stop();
        }
    }
}
