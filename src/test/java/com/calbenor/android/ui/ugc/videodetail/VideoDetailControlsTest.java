/*
 * Drives the detail page's own controls against the seeded Backend. Each action is checked by what
 * the server store records or by which activity or dialog the app opens next. open navigates by
 * id, builds the activity and waits for the title. choose taps an entry in the most recent dialog;
 * after it, confirm dialogs are accepted through btnRight. Tests that act as a user call
 * backend.signIn before opening the page.
 */
package com.calbenor.android.ui.ugc.videodetail;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.manager.share.dialog.UgcShareDialog;
import com.calbenor.android.ui.activity.LikesActivity;
import com.calbenor.android.ui.ugc.userinfo.UserInfoActivity;
import com.calbenor.base.app.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

/** The detail page's own controls: comment input, the more menu, the author row. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailControlsTest {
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

    /** Opens a seed post as a link does and waits for its title. */
    private VideoDetailActivity open(String vid, String title) throws InterruptedException {
        NavigationUtils.openVideoDetailById(app, vid);
        Intent started = Backend.nextStarted();
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, started).setup().get();
        Backend.waitFor(() -> findText(activity.getWindow().getDecorView(), title) != null);
        return activity;
    }

    /** Taps the item with this text in the latest dialog. */
    private static void choose(String text) throws InterruptedException {
        // Only the latest dialog is searched, so choose must run right after the tap that opens
        // the menu.
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Backend.waitFor(() -> findText(menu, text) != null);
        View item = findText(menu, text);
        // A menu label may sit in a non-clickable text view inside a clickable row. In that case
        // the row one level up is clicked instead.
        if (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    @Test
    public void aSentCommentReachesTheServer() throws Exception {
        backend.signIn("lina");
        VideoDetailActivity activity = open("v00000002", "Best noodles");

        Backend.settle(); // a comment list still loading refuses a new comment
        activity.findViewById(R.id.comment_edit).performClick();
        // Tapping comment_edit first makes the edit_text input available; post then sends whatever
        // text it holds.
        EditText input = activity.findViewById(R.id.edit_text);
        input.setText("Looks tasty");
        activity.findViewById(R.id.post).performClick();

        // The stored comment list is fetched once and its size is polled. uid 10001 is Lina, the
        // signed-in user.
        List<JSONObject> comments = backend.server.getStore().commentsOf("v00000002");
        Backend.waitFor(() -> comments.size() == 1);
        assertEquals("Looks tasty", comments.get(0).getString("content"));
        assertEquals("10001", comments.get(0).getString("uid"));
    }

    @Test
    @Config(qualifiers = "h1600dp") // tall enough that the new comments and the seed's stay on screen, bound
    public void deletingYourCommentAfterNewOnesRemovesThatComment() throws Exception {
        backend.signIn("lina");
        VideoDetailActivity activity = open("v00000001", "Morning routine");
        View page = activity.getWindow().getDecorView();
        activity.findViewById(R.id.comment_layout).performClick();
        Backend.waitFor(() -> findText(page, "So smooth!") != null);
        // Posts two comments in turn and waits for each to show before posting the next, so both
        // new comments and the seed's are on the page before one is deleted.
        for (String text : new String[] {"Lovely light in this one", "Which song is this?"}) {
            Backend.settle(); // a comment list still loading refuses a new comment
            activity.findViewById(R.id.comment_edit).performClick();
            ((EditText) activity.findViewById(R.id.edit_text)).setText(text);
            activity.findViewById(R.id.post).performClick();
            Backend.waitFor(() -> findText(page, text) != null);
        }

        // The earlier of the two new comments is deleted after a later one has been added. This
        // shows the delete targets the pressed row even after the list has changed.
        findText(page, "Lovely light in this one").performLongClick();
        choose(app.getString(R.string.ugc_video_comment_popu_delete));
        // Accepts the delete confirmation through its btnRight.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();

        Backend.waitFor(() -> findText(page, "Lovely light in this one") == null);
        // The other new comment and the seed comment must both remain, so only the chosen row
        // went.
        assertNotNull(findText(page, "Which song is this?"));
        assertNotNull(findText(page, "So smooth!"));
    }

    @Test
    public void theRecreateRowOpensTheRecorder() throws Exception {
        VideoDetailActivity activity = open("v00000001", "Morning routine");
        // Permissions are granted on the activity's shadow after it opens and before the tap that
        // needs them.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        activity.findViewById(R.id.recreate_layout).performClick();

        Intent record = Backend.nextStarted();
        // The recorder intent must target VideoRecordActivity with key_record_for_recreate true.
        // The false default means a missing extra fails the test.
        assertEquals(VideoRecordActivity.class.getName(), record.getComponent().getClassName());
        assertTrue(record.getBooleanExtra("key_record_for_recreate", false));
    }

    @Test
    public void addToFavouritesInTheMoreMenuSavesThePost() throws Exception {
        backend.signIn("lina");
        VideoDetailActivity activity = open("v00000002", "Best noodles");

        activity.findViewById(R.id.iv_more).performClick();
        // The menu label is matched through its string resource rather than a literal.
        choose(app.getString(R.string.video_detail_more_add_fav));

        // The store must report the favourite for Lina's id 10001 and this post; the 0 and null
        // arguments are passed as they stand.
        Backend.waitFor(() -> backend.server.getStore().favourite("10001", 0, "v00000002", null));
    }

    @Test
    public void theOwnerDeletesTheirPostFromTheMoreMenu() throws Exception {
        backend.signIn("lina");
        // v00000004 is Lina's own post, opened here by its owner.
        VideoDetailActivity activity = open("v00000004", "Duet with me");

        activity.findViewById(R.id.iv_more).performClick();
        choose(app.getString(R.string.video_detail_more_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();

        // The post must leave the store and then the page must finish. Both are polled, since each
        // comes after the server's reply.
        Backend.waitFor(() -> backend.server.getStore().video("v00000004") == null);
        Backend.waitFor(activity::isFinishing);
    }

    @Test
    public void turningDuetOffInTheMoreMenuKeepsItOff() throws Exception {
        backend.signIn("lina");
        VideoDetailActivity activity = open("v00000004", "Duet with me");

        activity.findViewById(R.id.iv_more).performClick();
        choose(app.getString(R.string.video_detail_more_duet_off));

        // The post's allowDuet flag in the store must read false after the menu choice.
        Backend.waitFor(() -> !backend.server.getStore().video("v00000004").getBooleanValue("allowDuet"));
    }

    @Test
    public void downloadInTheMoreMenuSavesTheVideoToAFile() throws Exception {
        backend.signIn("lina");
        // Only write access to storage is granted; the file is expected under
        // StoragePaths.getCameraDir().
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoDetailActivity activity = open("v00000002", "Best noodles");

        activity.findViewById(R.id.iv_more).performClick();
        choose(app.getString(R.string.share_download));

        // The expected name is VIDEOAPP_ plus the post id plus .mp4. The wait needs both an
        // existing file and a non-zero length, so an empty file does not pass.
        File saved = new File(StoragePaths.getCameraDir(), "VIDEOAPP_v00000002.mp4");
        Backend.waitFor(() -> saved.isFile() && saved.length() > 0);
    }

    @Test
    public void theAuthorCanBeFollowedAndTheirNameOpensTheirProfile() throws Exception {
        backend.signIn("sari");
        VideoDetailActivity activity = open("v00000002", "Best noodles");

        // The clickable part is bg_follow inside btn_follow. The tap must make Sari (10003) follow
        // Budi (10002), the author of v00000002.
        activity.findViewById(R.id.btn_follow).findViewById(R.id.bg_follow).performClick();
        Backend.waitFor(() -> backend.server.getStore().isFollowing("10003", "10002"));

        activity.findViewById(R.id.detail_avatar_nick).performClick();
        Intent profile = Backend.nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the author's id under "user_id".
        assertEquals("10002", profile.getStringExtra("user_id"));
    }

    @Test
    public void theLikersRowOpensTheLikesListAndShareOpensTheShareSheet() throws Exception {
        VideoDetailActivity activity = open("v00000001", "Morning routine");
        // Budi and Sari like the seed post; the likers row heads the comment list.
        activity.findViewById(R.id.comment_layout).performClick();
        // Waits for the likers row and its sub_icon2 to be visible, so the tap lands on a row
        // already bound to the likers.
        Backend.waitFor(() -> activity.findViewById(R.id.likes_container) != null
                && activity.findViewById(R.id.sub_icon2).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.likes_container).performClick();
        Intent likes = Backend.nextStarted();
        assertEquals(LikesActivity.class.getName(), likes.getComponent().getClassName());
        // The likes list receives the post id under "VID".
        assertEquals("v00000001", likes.getStringExtra("VID"));

        activity.findViewById(R.id.share_layout).performClick();
        // Share opens a dialog on the page, and the latest dialog must be a UgcShareDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UgcShareDialog);
    }
}
