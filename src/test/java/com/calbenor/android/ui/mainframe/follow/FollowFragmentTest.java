/*
 * Checks the follow tab's feed for two kinds of user. A user who follows someone sees a
 * suggested-users row across the full width, above the followed users' videos. A guest who follows
 * nobody sees a tip and user suggestions in a single-column linear list. The open helper hosts the
 * fragment in a bare FragmentActivity and waits for its feed page. The layout test runs in native
 * graphics mode so text is measured at real widths.
 */
package com.calbenor.android.ui.mainframe.follow;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.page.FeedPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Shows the follow tab and waits for its feed, which it loads by itself when shown. */
    private FeedPage open(FollowFragment fragment) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment and creates its view synchronously, so getView is
        // non-null on the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling runs the load the fragment posts when it is shown, before the page is looked up
        // and polled.
        ShadowLooper.idleMainLooper();
        FeedPage page = ViewTags.getPage(fragment.getView().findViewById(R.id.recycler_view));
        Backend.waitFor(() -> page.getCount() > 0);
        return page;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFollowTabShowsTheVideosOfFollowedUsers() throws Exception {
        // Lina follows Sari, whose one video is v00000003; Budi is suggested in the row on top, across both columns.
        backend.signIn("lina");
        FollowFragment fragment = new FollowFragment();
        FeedPage page = open(fragment);

        // Two items: the suggestion row at position 0 and the single followed video at position 1.
        assertEquals(2, page.getCount());
        assertEquals("RECOMMEND_USER_LIST", page.getItems().get(0).getTemplateType());
        assertEquals("v00000003", page.getItems().get(1).getBaseDetail().id);
        View view = fragment.getView();
        Backend.waitFor(() -> findText(view, "Budi") != null);
        RecyclerView list = view.findViewById(R.id.recycler_view);
        // Position 0 being exactly as wide as the list shows that the suggestion row spans both
        // grid columns rather than one.
        assertEquals(list.getWidth(), list.getLayoutManager().findViewByPosition(0).getWidth());
        // The row's title and its Cancel, drawn with real text widths, do not overlap.
        Rect title = new Rect();
        Rect cancel = new Rect();
        // getGlobalVisibleRect fills each rect in window coordinates, so the title and the Cancel
        // view can be compared directly.
        findText(view, "Suggested for you").getGlobalVisibleRect(title);
        view.findViewById(R.id.tv_user_recommend_close).getGlobalVisibleRect(cancel);
        // Rect.intersects is true when the two rects share any area, so false means the title and
        // Cancel are drawn apart.
        assertFalse(Rect.intersects(title, cancel));
    }

    @Test
    public void withNobodyFollowedTheSuggestionsComeInOneColumnUnderTheTip() throws Exception {
        // A new guest follows nobody.
        backend.signInAsGuest();
        FollowFragment fragment = new FollowFragment();
        FeedPage page = open(fragment);

        // For a user who follows nobody, the feed opens with the tip item at index 0.
        assertEquals("FOLLOW_RECOMENT_TIPS", page.getItems().get(0).getTemplateType());
        assertEquals("RECOMMEND_USER_FEED", page.getItems().get(2).getTemplateType());
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // The exact class is compared because GridLayoutManager extends LinearLayoutManager, so an
        // instanceof check would also pass for a grid.
        assertEquals(LinearLayoutManager.class, list.getLayoutManager().getClass());
    }
}
