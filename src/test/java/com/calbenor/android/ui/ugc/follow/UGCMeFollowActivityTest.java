/*
 * Drives UGCMeFollowActivity against the test Backend and covers its following list, its mention
 * mode (where picking a user returns that user as the activity result), its in-list search, and
 * the back key after the screen is recreated. open starts the first tab for uid 10001, and
 * key_at_info turns mention mode on or off. The tests then wait for rows to appear in the decor
 * view and act on them. tapRowOf sends a down and up pair through the root view instead of calling
 * performClick, so the tap goes to whatever view lies on top at that point.
 */
package com.calbenor.android.ui.ugc.follow;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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

    /**
     * The extras carry the tab index, the uid whose list is shown and the mention flag. setup()
     * takes the activity through create, start and resume so the views exist before the test
     * looks.
     */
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
        // Absence is checked only after an expected row has loaded, so an empty page can't pass
        // this check.
        assertNull(findText(page, "Budi"));
    }

    @Test
    public void inMentionModeAPickedUserIsHandedBack() throws Exception {
        Activity activity = open(true);
        View page = activity.getWindow().getDecorView();
        Backend.waitFor(() -> findText(page, "Sari") != null);
        // In mention mode, the search input shows the me_page_search hint.
        assertEquals(activity.getString(R.string.me_page_search), ((TextView) activity.findViewById(R.id.etSearchInput)).getHint().toString());

        tapRowOf(page, "Sari");

        // A pick sets RESULT_OK with the picked user's id and name as extras.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("10003", result.getStringExtra("user_id"));
        assertEquals("Sari", result.getStringExtra("user_name"));
        assertNotNull(result);
    }

    @Test
    public void theListsOwnSearchTakesATapOnTheCentreOfItsFirstHit() throws Exception {
        backend.signIn("lina");
        Activity activity = open(true);
        View page = activity.getWindow().getDecorView();
        Backend.waitFor(() -> findText(page, "Sari") != null);
        // Clicking the bar expands the search, and the input becoming focusable marks the end of
        // the expansion.
        activity.findViewById(R.id.rlSearch).performClick();
        Backend.waitFor(() -> activity.findViewById(R.id.etSearchInput).isFocusable());
        ((TextView) activity.findViewById(R.id.etSearchInput)).setText("Sa");
        View results = activity.findViewById(R.id.mSearchRecyclerView);
        // isShown needs the list and all its ancestors to be visible, so matching rows inside a
        // hidden list don't count.
        Backend.waitFor(() -> results.isShown() && findText(results, "Sari") != null);

        // The first hit's row, moved up with its list under the search bar, takes a tap.
        tapRowOf(results, "Sari");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("10003", shadowOf(activity).getResultIntent().getStringExtra("user_id"));
    }

    @Test
    public void afterTheScreenIsRecreatedBackClosesTheSearchFirst() throws Exception {
        backend.signIn("lina");
        Intent intent = new Intent(app, UGCMeFollowActivity.class).putExtra("key_tab_index", 0).putExtra("key_uid", "10001");
        // The controller is kept so the activity can be recreated; get() after recreate returns
        // the new instance.
        ActivityController<UGCMeFollowActivity> controller = Robolectric.buildActivity(UGCMeFollowActivity.class, intent).setup();
        controller.recreate(); // e.g. a rotation
        Activity activity = controller.get();
        Backend.waitFor(() -> findText(activity.getWindow().getDecorView(), "Sari") != null);
        activity.findViewById(R.id.rlSearch).performClick();
        Backend.waitFor(() -> activity.findViewById(R.id.etSearchInput).isFocusable());

        // Sends a full back press, key down and then key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // The first back must collapse the expanded search and leave the activity open; the input
        // losing focusability shows that the search collapsed.
        assertFalse(activity.isFinishing());
        Backend.waitFor(() -> !activity.findViewById(R.id.etSearchInput).isFocusable());
    }

    /** A finger's tap at the centre of the text's row, through the window: nothing may lie over it. */
    private static void tapRowOf(View list, String text) {
        View row = findText(list, text);
        // Climbs from the matched TextView to the direct child of the RecyclerView, which is the
        // whole row. If the text is not found, row is null and getParent throws a
        // NullPointerException.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        int[] at = new int[2];
        // Window coordinates match the root view the events go to. For example, a row at (0, 300)
        // sized 720 by 120 is tapped at (360, 360).
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        View page = list.getRootView();
        long time = SystemClock.uptimeMillis();
        // Both events share one down time, and the up comes 50 ms later, well short of a long
        // press.
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper so that the click a View posts on the up event is handled before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
