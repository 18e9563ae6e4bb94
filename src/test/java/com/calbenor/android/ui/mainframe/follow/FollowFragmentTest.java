package com.calbenor.android.ui.mainframe.follow;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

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

    @Test
    public void theFollowTabShowsTheVideosOfFollowedUsers() throws Exception {
        // Lina follows Sari, whose one video is v00000003.
        backend.signIn("lina");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FollowFragment fragment = new FollowFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // Shown, the tab loads its feed by itself.
        ShadowLooper.idleMainLooper();
        FeedPage page = ViewTags.getPage(fragment.getView().findViewById(R.id.recycler_view));
        Backend.waitFor(() -> page.getCount() > 0);

        assertEquals(1, page.getCount());
        assertEquals("v00000003", page.getItems().get(0).getBaseDetail().id);
    }
}
