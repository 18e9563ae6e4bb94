/*
 * Robolectric tests of the record screen's tabs and panels. setUp starts a Backend, opens
 * VideoRecordActivity on an empty Video and settles the looper, and tearDown stops the Backend.
 * recordScreen finds the VideoRecordFragment's view so tests can reach its first child, the camera
 * view, and it fails the test when that fragment is absent.
 */
package com.ali.android.record.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.fragment.VideoAlbumFragment;
import com.ali.android.record.ui.fragment.VideoRecordFragment;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.base.widget.tab.RecordTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    private Backend backend;
    private VideoRecordActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)
                .putExtra("key_video", new Video());
        activity = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ViewGroup recordScreen() {
        // The first VideoRecordFragment in the manager's list wins. Its view is null if the
        // fragment has none yet, and the cast lets that null through.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoRecordFragment) {
                return (ViewGroup) f.getView();
            }
        }
        throw new AssertionError("no record screen");
    }

    @Test
    public void theAlbumTabOpensTheLocalAlbum() {
        ((RecordTab) activity.findViewById(R.id.record_tab)).setCurrentTab(1);
        ShadowLooper.idleMainLooper();

        boolean albumShown = false;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Once any fragment is a VideoAlbumFragment that is also visible, |= keeps the flag
            // set, so the other fragments in the list do not matter.
            albumShown |= f instanceof VideoAlbumFragment && f.isVisible();
        }
        assertTrue(albumShown);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void afterADuetTheTabsReadWholeAndTheSnapshotTabGivesTheCameraTheWholeScreen() throws Exception {
        View root = activity.getWindow().getDecorView();
        RecordTab tabs = activity.findViewById(R.id.record_tab);
        tabs.setCurrentTab(0);
        Backend.waitFor(() -> Views.findText(root, "Duet with me #dance") != null);
        View card = Views.findText(root, "Duet with me #dance");
        // The card's text is walked up to its root_constraintlayout ancestor, which takes the
        // click. If no ancestor has that id, the walk reaches a parent that is not a View and the
        // cast throws.
        while (card.getId() != R.id.root_constraintlayout) {
            card = (View) card.getParent();
        }
        card.performClick();
        Backend.waitFor(() -> activity.findViewById(R.id.duet_res_cl).isShown());
        // A one-second idle lets posted work and animations from opening the duet settle before
        // the tabs are measured.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The host draws no frames, and a frame's draw is what moves the tabs to the picked one.
        tabs.computeScroll();
        TextView recordTab = Views.findText(root, activity.getString(R.string.record_video_title));
        int[] at = new int[2];
        recordTab.getLocationOnScreen(at);
        // The record tab's right edge must lie within the window's width, so the label is not
        // pushed off screen.
        assertTrue(at[0] + recordTab.getWidth() <= root.getWidth());

        // Tab 3 is the snapshot tab named in the test. The camera, the record screen's first
        // child, must then be as tall as the whole record screen.
        tabs.setCurrentTab(3);
        ShadowLooper.idleMainLooper();

        View camera = recordScreen().getChildAt(0);
        assertEquals(recordScreen().getHeight(), camera.getHeight());
    }

    @Test
    public void theMagicPanelOpensWithTheSpeedBoardPutAway() {
        activity.findViewById(R.id.record_speed).performClick();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The fast-speed label being shown proves the speed board is open before the magic button
        // is tapped.
        assertTrue(Views.findText(root, activity.getString(R.string.record_speed_fast)).isShown());

        activity.findViewById(R.id.record_magic).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(Views.findText(root, activity.getString(R.string.record_speed_fast)).isShown());
    }

    @Test
    public void aFlingOverTheCameraMovesToTheNextFilterAndNamesIt() throws Exception {
        ViewGroup strip = activity.findViewById(R.id.record_btn_filter_list);
        Backend.waitFor(() -> strip.getChildCount() > 1);

        View camera = recordScreen().getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // DOWN at x 300, MOVE to 200 and UP at 100 within 40 ms make a 200 px leftward fling
        // across the camera view. The next-filter label must then read Lolita.
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
        camera.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 200, 0));

        ViewGroup shown = activity.findViewById(R.id.record_filter_text_next);
        assertEquals("Lolita", ((TextView) shown.getChildAt(0)).getText().toString());
    }
}
