package com.calbenor.android.ui.mainframe.follow;

import static org.junit.Assert.assertTrue;

import com.calbenor.android.ui.ugc.feed2.FollowFeedPage;
import com.calbenor.base.app.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {

    @Test
    public void theFollowTabLoadsTheFollowFeed() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // ListFragment.initViews builds the page through createPage.
        assertTrue(new FollowFragment().createPage() instanceof FollowFeedPage);
    }
}
