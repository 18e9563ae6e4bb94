/*
 * Marks a video as a favourite directly in the server store, then opens the favourites screen. It
 * checks that the first tab's feed page begins with that video. The store write comes before the
 * activity is built, so the tab's first load already sees it.
 */
package com.calbenor.android.ui.fav;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserFavActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        backend.signIn("lina");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theVideoTabListsTheFavouritedVideos() throws Exception {
        backend.server.getStore().favourite("10001", 0, "v00000002", true);
        UserFavActivity activity = Robolectric.buildActivity(UserFavActivity.class).setup().get();
        // Idling lets the tabs' fragment transactions finish so getFragments returns the attached
        // fragments.
        ShadowLooper.idleMainLooper();

        // The first attached fragment is taken as the video tab. The cast fails if the tab order
        // changes.
        FavVideoFragment videos = (FavVideoFragment) activity.getSupportFragmentManager().getFragments().get(0);
        FeedPage page = ViewTags.getPage(videos.getView().findViewById(R.id.recycler_view));
        Backend.waitFor(() -> page.getCount() > 0);
        // getBaseDetail().id is the id the server returned for the item, compared with the one
        // that was favourited.
        assertEquals("v00000002", page.getItems().get(0).getBaseDetail().id);
    }
}
