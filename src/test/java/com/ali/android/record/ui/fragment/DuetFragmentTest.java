/*
 * Opens the record screen, switches its tab bar to the duet list, waits for a video card from the
 * server to appear, and taps it. It then checks that the list closes and that the chosen video's
 * title shows in the origin panel. The duetFragment helper looks the list up again each time it is
 * called instead of keeping a reference.
 */
package com.ali.android.record.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoRecordActivity;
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

@RunWith(RobolectricTestRunner.class)
public class DuetFragmentTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theDuetTabListsTheServersDuetVideosAndATapMakesOneTheOrigin() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)
                .putExtra("key_video", new Video());
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        ((RecordTab) activity.findViewById(R.id.record_tab)).setCurrentTab(0);
        // The card is looked for only after it appears, since the list is filled only after the
        // tab changes.
        Backend.waitFor(() -> Views.findText(root, "Duet with me #dance") != null);
        View card = Views.findText(root, "Duet with me #dance");
        // Climbs from the title text to the card's root layout so the tap lands on the card
        // itself. A title with no such ancestor would end in a null parent.
        while (card.getId() != R.id.root_constraintlayout) {
            card = (View) card.getParent();
        }

        card.performClick();
        // The list hiding is the sign that the tap was handled, so the panel checks below run only
        // after it.
        Backend.waitFor(() -> !duetFragment(activity).isVisible());

        TextView originTitle = activity.findViewById(R.id.duet_res_title);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.duet_res_cl).getVisibility());
        assertEquals("Duet with me #dance", originTitle.getText().toString());
        assertFalse(duetFragment(activity).isVisible());
    }

    /**
     * Returns the first DuetFragment held by the support fragment manager, and fails the test with
     * an AssertionError if there is none.
     */
    private static DuetFragment duetFragment(VideoRecordActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DuetFragment) {
                return (DuetFragment) f;
            }
        }
        throw new AssertionError("no duet list");
    }
}
