package com.calbenor.android.ui.ugc.videodetail;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.GatewayServer;
import com.calbenor.android.ui.ugc.UgcTests;
import com.calbenor.base.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    private GatewayServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        server = new GatewayServer();
        server.answers.put("/gateway/play/v1/detail", "{status:0,entities:[" + UgcTests.POST + "]}");
        server.answers.put("/gateway/comment/v1/list_stack",
                "{status:0,data:[{cid:'c1',vid:'v1',content:'lovely colours',tm:'100',userinfo:{uid:'5',nick:'bob'}}]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the post the way a feed card does and returns the detail page. */
    private VideoDetailActivity open() {
        NavigationUtils.openVideoDetailByMedia(app, UgcTests.post(), null);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(VideoDetailActivity.class, started).setup().get();
    }

    @Test
    public void aPostOpensWithItsTitleAndComments() throws Exception {
        VideoDetailActivity activity = open();
        View page = activity.getWindow().getDecorView();

        GatewayServer.waitFor(() -> findText(page, "lovely colours") != null);
        assertNotNull(findText(page, "sunset walk"));
        assertNotNull(findText(page, "bob"));
    }

    @Test
    public void likingPostsTheLikeAndCountsIt() throws Exception {
        server.answers.put("/gateway/interact/v1/like/add", "{status:0}");
        VideoDetailActivity activity = open();
        GatewayServer.waitFor(() -> findText(activity.getWindow().getDecorView(), "lovely colours") != null);

        activity.findViewById(R.id.like_layout).performClick();

        GatewayServer.waitFor(() -> server.requests.containsKey("/gateway/interact/v1/like/add"));
        assertTrue(server.requests.get("/gateway/interact/v1/like/add").contains("vid=v1"));
        GatewayServer.waitFor(() -> "4".contentEquals(((TextView) activity.findViewById(R.id.tv_video_like)).getText()));
    }

    @Test
    public void copyInTheCommentMenuCopiesTheCommentText() throws Exception {
        VideoDetailActivity activity = open();
        View page = activity.getWindow().getDecorView();
        GatewayServer.waitFor(() -> findText(page, "lovely colours") != null);

        findText(page, "lovely colours").performLongClick();
        View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        GatewayServer.waitFor(() -> findText(menu, "Copy") != null);
        ((View) findText(menu, "Copy").getParent()).performClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("lovely colours", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aRemovedPostShowsTheErrorPageAndIsDisliked() throws Exception {
        server.answers.put("/gateway/play/v1/detail", "{status:10003,entities:[]}");
        VideoDetailActivity activity = open();

        GatewayServer.waitFor(() -> activity.findViewById(R.id.error_view) != null);
        GatewayServer.waitFor(() -> server.requests.containsKey("/gateway/interact/v1/dislike/add"));
    }
}
