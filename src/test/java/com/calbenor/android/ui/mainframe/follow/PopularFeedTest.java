/*
 * Runs the home feed against the test backend. The popular page refreshes by itself, putting a
 * banner at the head followed by the server's popular videos in order, each with a play URL the
 * server answers. Other tests reach the popular tab through MainActivity's pager. They open a
 * video's detail screen and wait for its player to start. They check that the banner fills the
 * list's first row and that its two pictures open a topic and a web page. They also scroll to the
 * end three times to see placeholders filled after the server's last page.
 */
package com.calbenor.android.ui.mainframe.follow;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.android.R;
import com.calbenor.android.ui.activity.MainActivity;
import com.calbenor.android.ui.ugc.UgcTests;
import com.calbenor.android.ui.ugc.feed2.UgcFeedPage;
import com.calbenor.android.ui.ugc.topic.TopicActivity;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailActivity;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.webview.activity.WebViewActivity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.model.play.MGMediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopularFeedTest {
    private Backend backend;

    @Before
    public void startServer() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    @Test
    public void homeFeedShowsTheServersPopularVideosPlayableFromIt() throws Exception {
        // With no cached feed the page refreshes from the network by itself.
        FeedPage page = new PopularFeedFragment().createPage();
        Backend.waitFor(() -> page.getCount() > 0);

        List<String> expected = new ArrayList<>();
        for (JSONObject video : backend.server.getStore().popular()) {
            expected.add(video.getString("id"));
        }
        // The videos follow the refresh's banner at the head.
        List<String> shown = new ArrayList<>();
        // subList from 1 skips the banner, so the ids must match the store's popular list exactly,
        // in order.
        for (EntityWrapper item : page.getItems().subList(1, page.getCount())) {
            shown.add(item.getBaseDetail().id);
        }
        assertEquals(expected, shown);
        String playUrl = MGMediaInfo.buildPlayUrls(page.getItems().get(1).getEntity()).get("SD").getUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(playUrl).openConnection();
        // A 200 response shows that the first video's SD play URL points at something the server
        // actually serves.
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void aVideoOpenedFromItsCardPlaysOnItsPage() throws Exception {
        // A track that does not end in the test: the shadow player doubles its pending events at each loop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // Players are collected through the create listener because the detail screen creates its
        // own player, which the test cannot otherwise reach.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        // The first popular title is used to find its card once binding has rendered it in the
        // window.
        String title = backend.server.getStore().popular().get(0).getString("title");
        Backend.waitFor(() -> UgcTests.findText(home.getWindow().getDecorView(), title) != null);

        View card = UgcTests.findText(home.getWindow().getDecorView(), title);
        // Climbing from the title's text view to the view whose parent is the RecyclerView gives
        // the item view that the list holds and clicks.
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        Intent detail = Backend.nextStarted();
        // The detail screen is built by hand from the started intent, since Robolectric does not
        // launch it.
        Robolectric.buildActivity(VideoDetailActivity.class, detail).setup();

        // Passes once any created player reaches STARTED, which means the detail screen both
        // prepared and started playback.
        Backend.waitFor(() -> players.stream().anyMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED));
    }

    @Test
    public void theBannerLeadsTheFeedAcrossTheRowAndOpensATopicAndAPage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        // The banner's pager only exists after the feed binds, and a child count of 2 means both
        // pictures are in it.
        Backend.waitFor(() -> home.findViewById(R.id.ugc_banner_viewpager) != null
                && ((ViewPager) home.findViewById(R.id.ugc_banner_viewpager)).getChildCount() == 2);

        ViewPager banner = home.findViewById(R.id.ugc_banner_viewpager);
        View card = banner;
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        RecyclerView list = (RecyclerView) card.getParent();
        // Adapter position 0 and a width equal to the list's show that the banner leads the feed
        // across the whole row.
        assertEquals(0, list.getChildAdapterPosition(card));
        assertEquals(list.getWidth(), card.getWidth());
        // The seed's banner: two served pictures, the first a link to topic 301, the second to the server's page.
        for (int i = 0; i < 2; i++) {
            // The image_bind_url tag holds the URL each picture was bound from; the server must
            // answer both with 200.
            URL picture = new URL((String) banner.getChildAt(i).getTag(R.id.image_bind_url));
            assertEquals(200, ((HttpURLConnection) picture.openConnection()).getResponseCode());
        }
        banner.getChildAt(0).performClick();
        Intent topic = Backend.nextStarted();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        // The first picture's click opens the topic screen, with its id passed as a string extra.
        assertEquals("301", topic.getStringExtra("id"));
        banner.getChildAt(1).performClick();
        Intent web = Backend.nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The second picture's click opens the web screen, and the url extra it carries must also
        // be served.
        assertEquals(200, ((HttpURLConnection) new URL(web.getStringExtra("url")).openConnection()).getResponseCode());
    }

    @Test
    public void placeholdersAtTheEndAreFilledAlsoPastTheServersLastPage() throws Exception {
        UgcFeedPage page = (UgcFeedPage) new PopularFeedFragment().createPage();
        Backend.waitFor(() -> page.getCount() > 0);

        // After the banner and four videos, three scrolls to the end, each appending ten placeholders that binding fills.
        for (int round = 0; round < 3; round++) {
            // Scrolling to the last position asks for more and appends placeholders.
            page.onScrolled(page.getCount() - 1);
            for (int i = 0; i < page.getCount(); i++) {
                // Copied into an effectively final local so that the lambda can capture the index.
                int p = i;
                // Every item, old and new, is awaited until binding has replaced its mock data.
                // This includes items appended after the server has no more pages.
                Backend.waitFor(() -> !page.getItem(p).getCustomInfo().isMock());
            }
        }
        // 1 banner plus 4 videos plus 3 rounds of 10 placeholders gives 35.
        assertEquals(35, page.getCount());
    }
}
