/*
 * Opens the topic recommendation screen and checks that its TopicListFragment lists the seed's
 * four topics with their titles rendered. It also checks that recreating the activity leaves a
 * single view in the fragment container. The feed page is reached through ViewTags on the
 * fragment's recycler view. Both its item count and the bound text arrive asynchronously, so each
 * is awaited separately.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.android.ui.mainframe.follow.TopicListFragment;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.page.FeedPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TopicRecommendActivityTest {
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
    public void theBannerScenesTopicsAreListedWithTheirTitles() throws Exception {
        TopicRecommendActivity activity = Robolectric.buildActivity(TopicRecommendActivity.class).setup().get();
        // Idling the main looper runs the pending fragment transaction and the first load request
        // before the fragment is looked up by container id.
        ShadowLooper.idleMainLooper();

        TopicListFragment topics = (TopicListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        FeedPage page = ViewTags.getPage(topics.getView().findViewById(R.id.recycler_view));
        // The count is awaited first because the page starts empty and fills only when the server
        // answers.
        Backend.waitFor(() -> page.getCount() > 0);
        // The seed's topics with posts: #dance, #food, the sound "Sunny Loop" and the magic "Sparkle".
        assertEquals(4, page.getCount());
        // Items can be counted before their rows are bound, so a title's text is awaited on screen
        // separately.
        Backend.waitFor(() -> Views.findText(topics.getView(), "dance") != null);
    }

    @Test
    public void aRecreatedScreenListsTheTopicsOnce() {
        ActivityController<TopicRecommendActivity> controller = Robolectric.buildActivity(TopicRecommendActivity.class).setup();
        // Recreate tears down the activity and restores its fragments into a new instance.
        controller.recreate();

        // One child shows that the recreated activity did not add a second list beside the
        // restored fragment.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_container)).getChildCount());
    }
}
