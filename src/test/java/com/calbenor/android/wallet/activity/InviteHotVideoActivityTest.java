/*
 * Checks with Robolectric that the invite hot-video screen fills its hot-video list from the test
 * server. A Backend is started in setUp and stopped in tearDown. The test builds the activity with
 * a "url" extra, finds the HotVideoFragment among the attached fragments, then polls that list's
 * page until rows arrive and compares its count with the server store's popular list.
 */
package com.calbenor.android.wallet.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calbenor.android.testing.Backend;
import com.calbenor.android.wallet.fragment.HotVideoFragment;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.page.FeedPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InviteHotVideoActivityTest {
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
    public void yesterdaysHotVideosAreListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteHotVideoActivity.class).putExtra("url", "https://h5.example/hot");
        InviteHotVideoActivity activity = Robolectric.buildActivity(InviteHotVideoActivity.class, intent).setup().get();
        // Running queued main-thread work lets the fragment transactions commit before the
        // fragment manager is searched.
        ShadowLooper.idleMainLooper();

        HotVideoFragment hot = null;
        // The loop keeps the last HotVideoFragment it meets; if none is attached, hot stays null
        // and the page lookup below fails with a NullPointerException.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HotVideoFragment) {
                hot = (HotVideoFragment) fragment;
            }
        }
        FeedPage page = ViewTags.getPage(hot.getScrollableView());
        // Loading is asynchronous, so the count is polled until the first rows arrive; matching
        // the store's popular size means every popular entry must be on the page.
        Backend.waitFor(() -> page.getCount() > 0);
        assertEquals(backend.server.getStore().popular().size(), page.getCount());
    }
}
