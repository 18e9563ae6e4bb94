package com.calbenor.android.ui.mainframe.follow;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.android.core.manager.UserManagerImpl;
import com.calbenor.base.account.AccountManager2;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.model.play.MGMediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.MageServer;

@RunWith(RobolectricTestRunner.class)
public class PopularFeedTest {
    private MageServer server;

    @Before
    public void startServer() throws Exception {
        server = MageServer.startOnFreePort();
        System.setProperty("mage.server", "localhost:" + server.getPort());
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        System.clearProperty("mage.server");
        server.stop();
    }

    @Test
    public void homeFeedShowsTheServersPopularVideosPlayableFromIt() throws Exception {
        registerUserManager();
        // With no cached feed the page refreshes from the network by itself.
        FeedPage page = new PopularFeedFragment().createPage();
        for (int i = 0; i < 200 && page.getCount() == 0; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }

        List<String> expected = new ArrayList<>();
        for (JSONObject video : server.getStore().popular()) {
            expected.add(video.getString("id"));
        }
        List<String> shown = new ArrayList<>();
        for (EntityWrapper item : page.getItems()) {
            shown.add(item.getBaseDetail().id);
        }
        assertEquals(expected, shown);
        String playUrl = MGMediaInfo.buildPlayUrls(page.getItems().get(0).getEntity()).get("SD").getUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(playUrl).openConnection();
        assertEquals(200, connection.getResponseCode());
    }

    /** The Application registers it at start; a second registration would throw. */
    private static void registerUserManager() {
        try {
            AccountManager2.getUserManager();
        } catch (RuntimeException notRegistered) {
            UserManagerImpl.registerProvider();
        }
    }
}
