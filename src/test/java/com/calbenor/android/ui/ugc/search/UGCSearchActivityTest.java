/*
 * Runs a user search in UGCSearchActivity: tap the bar, type a prefix, submit with the IME search
 * action, then check that the matching user is listed and a non-matching one is not. It also
 * checks that the grey mask shown while the bar is expanded sits below the results container.
 */
package com.calbenor.android.ui.ugc.search;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UGCSearchActivityTest {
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
    public void searchingANameListsTheMatchingUsers() throws Exception {
        UGCSearchActivity activity = Robolectric.buildActivity(UGCSearchActivity.class).setup().get();
        View page = activity.getWindow().getDecorView();

        activity.findViewById(R.id.rlSearch).performClick();
        // Advances the looper by a second so the bar finishes expanding before the input is used.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        EditText input = activity.findViewById(R.id.etSearchInput);
        assertEquals(activity.getString(R.string.me_page_search), input.getHint().toString());
        input.setText("bu");
        // Submitting through onEditorAction with IME_ACTION_SEARCH is what sends the query.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Backend.waitFor(() -> findText(page, "Budi") != null);
        // Checked after the hit appears, so absence means the user was filtered out, not that the
        // list had not loaded yet.
        assertNull(findText(page, "Lina"));
        // The grey mask, shown while the bar is expanded, lies beneath the results, not over them.
        View mask = activity.findViewById(R.id.viewClick);
        View results = activity.findViewById(R.id.container);
        ViewGroup area = (ViewGroup) results.getParent();
        // A lower child index is drawn first, so the mask must sit before the results container in
        // their shared parent; isShown also requires the mask to be visible.
        assertTrue(mask.isShown() && area.indexOfChild(mask) < area.indexOfChild(results));
    }
}
