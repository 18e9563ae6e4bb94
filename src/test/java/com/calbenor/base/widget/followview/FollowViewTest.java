package com.calbenor.base.widget.followview;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.calbenor.base.Backend;
import com.calbenor.base.manager.LoginDialog;
import com.calbenor.base.model.user.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowViewTest {
    @Rule
    public final Backend backend = new Backend();
    private FollowView view;

    @Before
    public void setUp() {
        view = new FollowView(Robolectric.buildActivity(Activity.class).setup().get());
        view.bind("10001", false, "LIKE");
    }

    @Test
    public void signedInTapFollowsTheUserOnTheServer() throws Exception {
        User me = backend.signInAsGuest();

        view.performClick();

        assertTrue(Backend.await(() -> backend.server.getStore().isFollowing(me.getUid(), "10001")));
        assertTrue(Backend.await(() -> view.getVisibility() == View.GONE));
    }

    @Test
    public void signedOutTapAsksForLoginFirst() throws Exception {
        // The user manager opens the login sheet once its start task has run.
        assertTrue(Backend.await(() -> {
            view.performClick();
            return ShadowDialog.getLatestDialog() instanceof LoginDialog;
        }));
    }
}
