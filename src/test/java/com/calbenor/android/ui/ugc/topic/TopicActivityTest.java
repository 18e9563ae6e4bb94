/*
 * Opens TopicActivity for topic 301 against the test Backend and checks its header, its hot video
 * list, the favourite toggle and a refresh. The id and refer extras choose the topic and where it
 * was opened from. The favourite test reads the backend store to confirm each toggle. The refresh
 * test edits a seeded video in the store, pulls to refresh, and requires the ViewPager to keep the
 * same adapter.
 */
package com.calbenor.android.ui.ugc.topic;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {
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
    public void aTopicShowsItsTitleAndHotVideos() throws Exception {
        // The seed's topic 301 "dance" has two videos, the first by Lina.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class)
                .putExtra("id", "301").putExtra("refer", "FEED");
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();

        // The description is awaited first; the title, the video count and the author label are
        // then checked on the same loaded page.
        Backend.waitFor(() -> findText(page, "Show your moves") != null);
        assertNotNull(findText(page, "dance"));
        assertNotNull(findText(page, "2 videos"));
        assertNotNull(findText(page, "@Lina"));
        RecyclerView hot = page.findViewById(R.id.recycler_view);
        // The hot list loads on its own, so its item count of 2 is awaited separately.
        Backend.waitFor(() -> hot.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theFavouriteIconAddsTheTopicAndATapMoreRemovesIt() throws Exception {
        backend.signIn("lina");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class)
                .putExtra("id", "301").putExtra("refer", "FEED");
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        ImageView fav = activity.findViewById(R.id.header_fav_img);
        // Taps do nothing until the favourite status has come; the first that counts marks the icon.
        Backend.waitFor(() -> {
            // Each check clicks again while the icon is not yet the topic_ic_faved drawable. The
            // wait ends when the store holds uid 10001's favourite of kind 1 for topic 301.
            if (shadowOf(fav.getDrawable()).getCreatedFromResId() != R.drawable.topic_ic_faved) {
                fav.performClick();
            }
            return backend.server.getStore().favourite("10001", 1, "301", null);
        });

        // A click on the faved icon removes the favourite, and the wait ends once the store no
        // longer holds it.
        fav.performClick();
        Backend.waitFor(() -> !backend.server.getStore().favourite("10001", 1, "301", null));
    }

    @Test
    public void aTopicOpenedFromTheLeaderboardKeepsItsPagesOnARefresh() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class)
                .putExtra("id", "301").putExtra("refer", "TOPIC_LEADER_BOARD");
        // Opened from TOPIC_LEADER_BOARD rather than FEED, which is the case this test covers.
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();
        Backend.waitFor(() -> findText(page, "2 videos") != null);
        ViewPager pager = activity.findViewById(R.id.sl_vp);
        PagerAdapter pages = pager.getAdapter();

        // A third post joins the topic; a pull brings its info again.
        backend.server.getStore().video("v00000003").getJSONArray("hashTags").add("301");
        ((SmartRefreshLayout) activity.findViewById(R.id.topic_refresh_layout)).autoRefresh();
        // The new count of 3 shows the refresh has landed before the adapter is compared.
        Backend.waitFor(() -> findText(page, "3 videos") != null);
        // assertSame requires the pager to keep the very same adapter object through the refresh.
        assertSame(pages, pager.getAdapter());
    }
}
