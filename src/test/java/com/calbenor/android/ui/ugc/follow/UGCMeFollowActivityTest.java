package com.calbenor.android.ui.ugc.follow;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calbenor.android.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UGCMeFollowActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Activity open(boolean atMode) {
        Intent intent = new Intent(app, UGCMeFollowActivity.class).putExtra("key_tab_index", 0)
                .putExtra("key_uid", "10001").putExtra("key_at_info", atMode);
        return Robolectric.buildActivity(UGCMeFollowActivity.class, intent).setup().get();
    }

    @Test
    public void theFollowingListShowsWhoTheUserFollows() throws Exception {
        Activity activity = open(false);
        View page = activity.getWindow().getDecorView();

        // Lina follows Sari; Budi only follows her.
        Backend.waitFor(() -> findText(page, "Sari") != null);
        assertNull(findText(page, "Budi"));
    }

    @Test
    public void inMentionModeAPickedUserIsHandedBack() throws Exception {
        Activity activity = open(true);
        View page = activity.getWindow().getDecorView();
        Backend.waitFor(() -> findText(page, "Sari") != null);

        View row = findText(page, "Sari");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("10003", result.getStringExtra("user_id"));
        assertEquals("Sari", result.getStringExtra("user_name"));
        assertNotNull(result);
    }
}
