/*
 * Exercises VideoDetailActivity end to end. It opens posts by id, by feed card or at a feed
 * position; loads the title, cover and comments; likes a post; copies a comment; and covers an
 * unknown post, a removed post and a post dropped from the feed behind the pager. Tests reach the
 * page through NavigationUtils, take the queued intent in started(), and build the activity with
 * Robolectric. Some tests edit the seeded store before opening, so the server answers with the
 * changed post. One test instead uses a GatewayServer with canned answers.
 */
package com.calbenor.android.ui.ugc.videodetail;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static com.calbenor.android.testing.Views.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.GatewayServer;
import com.calbenor.android.ui.ugc.UgcTests;
import com.calbenor.android.ui.ugc.videodetail.widget.VideoDetailRecyclerView;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.page.SimpleFeedPage;
import com.calbenor.base.model.play.MGMediaInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens a post by its id, as a link or message does, and returns the detail page. */
    private VideoDetailActivity open(String vid) {
        NavigationUtils.openVideoDetailById(app, vid);
        return started();
    }

    /**
     * Must follow a NavigationUtils call: it takes the intent that call queued and runs the
     * activity through setup. It is kept apart from open so a test that navigates another way can
     * reuse it.
     */
    private VideoDetailActivity started() {
        Intent started = Backend.nextStarted();
        return Robolectric.buildActivity(VideoDetailActivity.class, started).setup().get();
    }

    /** Waits for the seed post v00000001 to load, then taps the comment button to bring its comments up. */
    private View showComments(VideoDetailActivity activity) throws InterruptedException {
        View page = activity.getWindow().getDecorView();
        Backend.waitFor(() -> findText(page, "Morning routine") != null);
        activity.findViewById(R.id.comment_layout).performClick();
        // "So smooth!" is a seed comment on v00000001, so its showing confirms the comment list
        // has loaded.
        Backend.waitFor(() -> findText(page, "So smooth!") != null);
        return page;
    }

    @Test
    public void aPostOpensWithItsTitleAndComments() throws Exception {
        VideoDetailActivity activity = open("v00000001");
        // The post's cover stays on screen once the player is put in its container, to load.
        Backend.waitFor(() -> activity.findViewById(R.id.video_container) != null);
        ViewGroup player = activity.findViewById(R.id.video_container);
        // The player counts as placed once the container's first child is something other than the
        // cover view.
        Backend.waitFor(() -> player.getChildCount() > 0
                && player.getChildAt(0).getId() != R.id.video_cover);
        View cover = activity.findViewById(R.id.video_cover);
        assertTrue(cover != null && cover.isShown());
        View page = showComments(activity);

        assertNotNull(findText(page, "Budi"));
    }

    @Test
    public void aPostAtRestReportsNoScrollSoTheTopBarStaysClear() throws Exception {
        VideoDetailActivity activity = open("v00000001");
        Backend.waitFor(() -> findText(activity.getWindow().getDecorView(), "Morning routine") != null);
        VideoDetailRecyclerView list = activity.findViewById(R.id.video_detail_recyclerview_id);
        // Waits until rows exist and no layout pass is pending, so getScrollTop is read after
        // layout rather than before it.
        Backend.waitFor(() -> list.getChildCount() > 0 && !list.isLayoutRequested());

        // The top bar fades in once this offset passes 70% of the page.
        assertEquals(0, list.getScrollTop());
    }

    @Test
    public void aTitleStartingWithADottedCapitalIMarksItsTag() throws Exception {
        backend.server.getStore().video("v00000001").put("title", "\u0130stanbul morning #dance");
        VideoDetailActivity activity = open("v00000001");
        // The search text leaves out the first character, so finding the view does not depend on
        // how that character is cased or shown.
        Backend.waitFor(() -> findText(activity.getWindow().getDecorView(), "stanbul morning") != null);

        Spanned title = (Spanned) findText(activity.getWindow().getDecorView(), "stanbul morning").getText();
        // Takes the first ClickableSpan in the title; the assertion below expects it to be the
        // tag.
        ClickableSpan tag = title.getSpans(0, title.length(), ClickableSpan.class)[0];
        // The span must cover exactly "dance", without the '#'. Its start and end therefore have
        // to line up with the title as shown, even though its first letter lower-cases to two
        // characters.
        assertEquals("dance", title.subSequence(title.getSpanStart(tag), title.getSpanEnd(tag)).toString());
    }

    @Test
    public void anAlbumPostOpenedByIdShowsItsPictures() throws Exception {
        // A picture post as an upload leaves it: pictures and no video file.
        JSONObject post = backend.server.getStore().video("v00000002");
        // With videoType 1, a pictures array and no "file" key, the stored post matches a picture
        // upload with two images.
        post.put("videoType", 1);
        post.put("pictures", new JSONArray().fluentAdd("cover_2.jpg").fluentAdd("cover_3.jpg"));
        post.remove("file");
        open("v00000002");

        // Once the post is known to be an album, the page opens again with it, on the album player.
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so the intent is held in a one-element array.
        // Once it is found, the short-circuit keeps it and stops calling nextStarted.
        Backend.waitFor(() -> next[0] != null || (next[0] = Backend.nextStarted()) != null);
        VideoDetailActivity album = Robolectric.buildActivity(VideoDetailActivity.class, next[0]).setup().get();
        // "1/2" is the indicator on the first of the two pictures stored above.
        Backend.waitFor(() -> findText(album.getWindow().getDecorView(), "1/2") != null);
        // The page indicator stands clear of the page's top bar.
        View indicator = album.findViewById(R.id.ppt_player_page_indicator);
        View topBar = album.findViewById(R.id.rlTopBar);
        assertFalse(Rect.intersects(inWindow(indicator), inWindow(topBar)));
    }

    @Test
    public void likingPostsTheLikeAndCountsIt() throws Exception {
        // Lina is 10001 in the store, the id that liked() checks below.
        backend.signIn("lina");
        VideoDetailActivity activity = open("v00000001");
        Backend.waitFor(() -> findText(activity.getWindow().getDecorView(), "Morning routine") != null);

        activity.findViewById(R.id.like_layout).performClick();

        Backend.waitFor(() -> backend.server.getStore().liked("10001", "v00000001"));
        // Two seed likes (Budi and Sari) plus Lina's make 3. contentEquals compares the view's
        // CharSequence directly.
        Backend.waitFor(() -> "3".contentEquals(((TextView) activity.findViewById(R.id.tv_video_like)).getText()));
    }

    @Test
    public void copyInTheCommentMenuCopiesTheCommentText() throws Exception {
        View page = showComments(open("v00000001"));

        // A long press on the comment opens a menu dialog; the "Copy" label's parent row is what
        // takes the click.
        findText(page, "So smooth!").performLongClick();
        View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Backend.waitFor(() -> findText(menu, "Copy") != null);
        ((View) findText(menu, "Copy").getParent()).performClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must hold the comment's exact text.
        assertEquals("So smooth!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aPostTheServerDoesNotHaveClosesThePage() throws Exception {
        // v09999999 is an id the seed lacks, so the server has no post for it.
        VideoDetailActivity activity = open("v09999999");

        // The page is expected to finish itself; the test only waits for isFinishing.
        Backend.waitFor(activity::isFinishing);
    }

    @Test
    public void aRemovedPostShowsTheErrorPageAndIsDisliked() throws Exception {
        // The GatewayServer answers the paths listed in answers with the given JSON, and its
        // requests map is checked for paths it received.
        GatewayServer gateway = new GatewayServer();
        // The detail answer has a non-zero status and no entities, and the comment list answers
        // empty, so the page receives no post.
        gateway.answers.put("/gateway/play/v1/detail", "{status:10003,entities:[]}");
        gateway.answers.put("/gateway/comment/v1/list_stack", "{status:0,data:[]}");
        try {
            // Opened from a feed card, so the page holds the post's info to dislike it by.
            NavigationUtils.openVideoDetailByMedia(app, UgcTests.post(), null);
            VideoDetailActivity activity = started();

            Backend.waitFor(() -> activity.findViewById(R.id.error_view) != null);
            Backend.waitFor(() -> gateway.requests.containsKey("/gateway/interact/v1/dislike/add"));
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void aPostRemovedFromTheFeedLeavesThePagerOnTheNextPost() throws Exception {
        SimpleFeedPage feed = new SimpleFeedPage();
        // Each row is an id and a title; the array order becomes the pager's order.
        String[][] posts = {{"v00000001", "Morning routine"}, {"v00000004", "Duet with me"}, {"v00000002", "Best noodles"}};
        for (String[] post : posts) {
            // Each entity has templateType UGC_FEED, the id and title in baseDetail, author uid
            // 10001 and an empty videoDetail. Items are appended at getCount, so the feed keeps
            // the array order.
            feed.addItem(feed.getCount(), new EntityWrapper(JSON.parseObject("{templateType:'UGC_FEED',baseDetail:{id:'"
                    + post[0] + "',title:'" + post[1] + "'},userDetail:{uid:10001},videoDetail:{}}", Entity.class)));
        }
        // The page opens at position 0 with the feed itself passed in, so the pager follows this
        // same feed when it changes below.
        NavigationUtils.openVideoDetailAtPosition(app, new MGMediaInfo(feed.getItem(0).getEntity()), 0, feed);
        VideoDetailActivity activity = started();
        Backend.waitFor(() -> onCurrentPage(activity, "Morning routine"));

        // As a profile's list drops a post deleted elsewhere: the page now at that place shows the next post.
        feed.removeItem(0);

        // Removing index 0 moves "Duet with me" from position 1 to position 0, the position the
        // pager is still on.
        Backend.waitFor(() -> onCurrentPage(activity, "Duet with me"));
    }

    private static boolean onCurrentPage(VideoDetailActivity activity, String text) {
        // The current pager page is the fragment whose user-visible hint is true; fragments
        // without a view yet are skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint() && fragment.getView() != null && findText(fragment.getView(), text) != null) {
                return true;
            }
        }
        // False when no visible fragment shows the text, so the caller's wait keeps polling.
        return false;
    }
}
