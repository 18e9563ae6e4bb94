/*
 * Covers two panels of the detail page under native graphics mode: the duet vote counts and the
 * gift dialog. Both tests edit the seeded store before opening a post, so the server answers with
 * a duet link, an existing vote or a changed author. Each test then checks the page's counts and
 * the store's values after the action. store is taken from each test's fresh Backend in setUp.
 */
package com.calbenor.android.ui.ugc.videodetail;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static com.calbenor.android.testing.Views.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import server.Store;

/** The detail page's duet vote panel and its gift to the author (whose frames are decoded from the gift's pack). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoDetailDuetGiftTest {
    private Backend backend;
    private Store store;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new Backend();
        // The store is read and edited directly; edits made before open reach the page through the
        // server's answers.
        store = backend.server.getStore();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens a seed post as a link does and waits for its title. */
    private VideoDetailActivity open(String vid, String title) throws InterruptedException {
        NavigationUtils.openVideoDetailById(app, vid);
        Intent started = Backend.nextStarted();
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, started).setup().get();
        Backend.waitFor(() -> findText(activity.getWindow().getDecorView(), title) != null);
        return activity;
    }

    @Test
    public void aVoteForTheAuthorOfADuetIsCountedBesideTheOtherSidesVotes() throws Exception {
        // Lina's "Duet with me" becomes a duet of Budi's post, which Sari has already voted for.
        store.video("v00000004").put("duetVid", "v00000002");
        // With duetVid linking v00000004 to v00000002, Budi's post becomes the other side. Sari's
        // (10003) false vote counts for that side, so right reads 1 and left reads 0 before the
        // tap.
        store.votes("v00000004").put("10003", false);
        VideoDetailActivity activity = open("v00000004", "Duet with me");
        Backend.waitFor(() -> findText(activity.getWindow().getDecorView(), "@Budi") != null);
        TextView left = activity.findViewById(R.id.pk_num_left);
        assertEquals("0", left.getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.pk_num_right)).getText().toString());
        // The counts show in the card, below the page's header and above the video.
        assertFalse(Rect.intersects(inWindow(left), inWindow(activity.findViewById(R.id.video_detail_activity_c1))));
        assertFalse(Rect.intersects(inWindow(left), inWindow(activity.findViewById(R.id.video_container))));

        // Tapping pk_left votes for the author. The left count is asserted at once, before any
        // wait, so the page must update it without waiting for the server.
        activity.findViewById(R.id.pk_left).performClick();

        assertEquals("1", left.getText().toString());
        // The store must then hold two votes, exactly one of them true: the new vote for the
        // author.
        Backend.waitFor(() -> store.votes("v00000004").size() == 2);
        assertEquals(1, Collections.frequency(store.votes("v00000004").values(), true));
    }

    @Test
    public void aGiftToAVerifiedAuthorMovesTheDiamonds() throws Exception {
        // Budi's vipExtend is set before opening; with it the gift button must be visible.
        store.user("10002").put("vipExtend", 4);
        backend.signIn("lina");
        VideoDetailActivity activity = open("v00000002", "Best noodles");
        View giftButton = activity.findViewById(R.id.reward_layout);
        assertEquals(View.VISIBLE, giftButton.getVisibility());

        giftButton.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Waits until both the "Rose" item and the send button are shown.
        Backend.waitFor(() -> findText(dialog, "Rose") != null && dialog.findViewById(R.id.send_gift).getVisibility() == View.VISIBLE);
        // The first tap fetches the gift's animation pack, the next one sends it.
        dialog.findViewById(R.id.send_gift).performClick();
        // The first send shows a loading dialog while the pack is fetched; the test waits for it
        // to close before tapping again.
        Dialog loading = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> !loading.isShowing());
        dialog.findViewById(R.id.send_gift).performClick();

        // Lina starts with 500 diamonds and the Rose costs 10: 500 - 10 = 490. That figure shows
        // in the dialog at once, and the store must reach the same value.
        assertEquals("490", ((TextView) dialog.findViewById(R.id.diamond_count)).getText().toString());
        Backend.waitFor(() -> store.user("10001").getLongValue("diamonds") == 490);
        // Budi's seeded 80 plus the 10 moved to him gives 90.
        assertEquals(90, store.user("10002").getLongValue("diamonds"));
    }
}
