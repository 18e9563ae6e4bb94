/*
 * Tests the user profile screen against a local Backend that is made before each test and stopped
 * after it. Each test opens a profile through NavigationUtils.openUserInfoById and takes the
 * intent fired from Backend.nextStarted. It builds UserInfoActivity from that intent and waits for
 * server data to appear before checking it. The checks cover the seeded users' names, counts, age,
 * chips, follow state and the musician record guide. The last test wires its own presenter to a
 * loader, to show that a closed screen can be collected while the loader keeps its result.
 */
package com.calbenor.android.ui.ugc.userinfo;

import static com.calbenor.android.ui.ugc.UgcTests.findText;
import static com.calbenor.android.testing.Views.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.ui.ugc.userinfo.userdetail.UserDetailLoader;
import com.calbenor.android.ui.ugc.userinfo.userdetail.UserDetailPresenter;
import com.calbenor.android.ui.ugc.userinfo.userdetail.UserDetailView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.time.LocalDate;
import java.time.Period;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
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

    @Test
    public void anotherUsersProfileShowsTheirNameCountsAndAge() throws Exception {
        NavigationUtils.openUserInfoById(app, "10001", "FEED");
        // The screen is built from the intent openUserInfoById actually started, not from one made
        // by hand.
        Intent started = Backend.nextStarted();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, started).setup().get();
        View page = activity.getWindow().getDecorView();

        // Seed user Lina: mageId 20001, followed by Budi and Sari.
        Backend.waitFor(() -> findText(page, "Lina") != null);
        assertNotNull(findText(page, "ID:20001"));
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_follower_num)).getText().toString());
        assertNotNull(findText(page, "Dance every day"));
        // Her posts bring "Ask for videos", which stands clear of the biography and the gender/age chips.
        View ask = activity.findViewById(R.id.ask_for_videos);
        // A real height is waited for too, since a view of zero height overlaps nothing and would
        // let the checks below pass trivially.
        Backend.waitFor(() -> ask.isShown() && ask.getHeight() > 0);
        assertFalse(Rect.intersects(inWindow(ask), inWindow(activity.findViewById(R.id.tv_user_awosome))));
        assertFalse(Rect.intersects(inWindow(ask), inWindow(activity.findViewById(R.id.ll_user_info))));
        // Her age from the seed's birthday.
        int age = Period.between(LocalDate.of(1998, 4, 2), LocalDate.now()).getYears();
        assertEquals(String.valueOf(age), ((TextView) activity.findViewById(R.id.tv_user_age)).getText().toString());
        // Her gender, age and city chips: the text is not of the chip's own colour.
        for (int id : new int[] {R.id.tv_user_gender, R.id.tv_user_age, R.id.tv_user_city}) {
            TextView chip = activity.findViewById(id);
            // The chip's fill comes from its GradientDrawable; text in that same colour could not
            // be read against it.
            int fill = ((GradientDrawable) chip.getBackground()).getColor().getDefaultColor();
            assertNotEquals(chip.getText().toString(), fill, chip.getCurrentTextColor());
        }
    }

    @Test
    public void theFollowButtonFollowsAndAfterAConfirmUnfollows() throws Exception {
        // Signing in as sari makes her the follower; in the store checks below her id is 10003 and
        // Budi's is 10002.
        backend.signIn("sari");
        NavigationUtils.openUserInfoById(app, "10002", "FEED");
        Intent started = Backend.nextStarted();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, started).setup().get();
        Backend.waitFor(() -> findText(activity.getWindow().getDecorView(), "Budi") != null);
        // The profile's follow widget takes the numeric id 10001.
        View follow = activity.findViewById(10001);

        follow.performClick();
        // Following is checked in the server's store, so the request must have reached the server,
        // not just changed the label.
        Backend.waitFor(() -> backend.server.getStore().isFollowing("10003", "10002"));
        // The second tap asks to confirm once the app has the follow's answer.
        Backend.waitFor(() -> findText(follow, "Following") != null);

        follow.performClick();
        // The dialog's right button confirms the unfollow.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        Backend.waitFor(() -> !backend.server.getStore().isFollowing("10003", "10002"));
    }

    @Test
    public void aMusiciansOwnProfileShowsTheRecordGuideWithItsText() throws Exception {
        // Seed user Lina is a musician (vipExtend 1).
        backend.signIn("lina");
        NavigationUtils.openUserInfoById(app, "10001", "FEED");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, Backend.nextStarted()).setup().get();
        TextView guide = activity.findViewById(R.id.guide_text_view);

        Backend.waitFor(guide::isShown);
        // The guide's text must be the musician tips string itself.
        assertEquals(app.getString(R.string.user_info_musician_guide_tips), guide.getText().toString());
    }

    @Test
    public void anotherUsersMusicianProfileShowsNoRecordGuide() throws Exception {
        // Seed user Lina is a musician with posts; here she is seen by someone else.
        NavigationUtils.openUserInfoById(app, "10001", "FEED");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class, Backend.nextStarted()).setup().get();
        // Her posts bring "Ask for videos", set in the same step that hides the record button.
        Backend.waitFor(() -> activity.findViewById(R.id.ask_for_videos).isShown());

        // isShown alone would be false while loading, so the wait above is what makes this false
        // meaningful.
        assertFalse(activity.findViewById(R.id.guide_text_view).isShown());
    }

    @Test
    public void aClosedProfileIsFreedWhileItsUserLoaderLivesOn() throws Exception {
        // Held by the test, outside the screen, so it outlives the activity.
        UserDetailLoader loader = new UserDetailLoader();
        WeakReference<UserInfoActivity> closed = showAndCloseProfile(loader);

        // A collection is asked for on each poll until the weak reference clears; a presenter or
        // loader still holding the activity would keep it alive and the wait would time out.
        Backend.waitFor(() -> {
            System.gc();
            return closed.get() == null;
        });
        // The loader still has the loaded user after the screen is gone.
        assertEquals("Lina", loader.getResult().getNickname());
    }

    /** Shows Lina's profile through a presenter on the given loader, then detaches it and closes the screen. */
    private WeakReference<UserInfoActivity> showAndCloseProfile(UserDetailLoader loader) throws Exception {
        NavigationUtils.openUserInfoById(app, "10001", "FEED");
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class, Backend.nextStarted()).setup();
        UserDetailPresenter presenter = new UserDetailPresenter(screen.get(), loader,
                new UserDetailView(screen.get(), "10001", "FEED"), "10001");
        // The presenter is detached only once the loader has a result, so that result stays on the
        // loader.
        Backend.waitFor(() -> loader.getResult() != null);
        presenter.detach();
        screen.pause().stop().destroy();
        // Only a weak reference leaves this method, so once the controller goes out of scope
        // nothing on the test's stack holds the activity.
        return new WeakReference<>(screen.get());
    }
}
