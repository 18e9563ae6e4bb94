/*
 * Taps a FollowView bound to user 10001, with a fresh Backend for each test. Signed in as a guest,
 * the tap must record the follow in the server's store and then hide the view. Signed out, it must
 * open a LoginDialog.
 */
package com.calbenor.base.widget.followview;

import android.app.Activity;
import android.view.View;

import com.calbenor.android.testing.Backend;
import com.calbenor.base.manager.LoginDialog;
import com.calbenor.base.model.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowViewTest {
    private Backend backend;
    private FollowView view;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        view = new FollowView(Robolectric.buildActivity(Activity.class).setup().get());
        view.bind("10001", false, "LIKE");
    }

    @After
    public void stopServer() {
        backend.stop();
    }

    @Test
    public void signedInTapFollowsTheUserOnTheServer() throws Exception {
        User me = backend.signInAsGuest();

        view.performClick();

        // The server state is checked first and then the view's hiding; the test waits for both
        // because they follow the asynchronous request.
        Backend.waitFor(() -> backend.server.getStore().isFollowing(me.getUid(), "10001"));
        Backend.waitFor(() -> view.getVisibility() == View.GONE);
    }

    @Test
    public void signedOutTapAsksForLoginFirst() throws Exception {
        // The user manager opens the login sheet once its start task has run.
        Backend.waitFor(() -> {
            // The tap is repeated on every poll, so several taps may happen before the dialog
            // appears.
            view.performClick();
            return ShadowDialog.getLatestDialog() instanceof LoginDialog;
        });
    }
}
