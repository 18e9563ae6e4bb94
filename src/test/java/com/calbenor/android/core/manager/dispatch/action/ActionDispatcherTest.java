/*
 * Drives the like invite and the wallet action through ActionDispatcher, with a local Backend
 * started and stopped around each test. The like test builds the action from the same keys a link
 * carries, confirms the dialog, and waits until the server records both a login and the like. The
 * wallet test signs in and takes the home intent that the start task hands out. It shows the
 * wallet dialog on MainActivity and closes it, then starts the flow again and checks that the
 * dialog stays hidden.
 */
package com.calbenor.android.core.manager.dispatch.action;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calbenor.android.R;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.testing.Views;
import com.calbenor.android.ui.activity.MainActivity;
import com.calbenor.android.wallet.dialog.WalletDialog;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {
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
    public void aLikeInviteSignsInAsAGuestAndLikesTheVideo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("action", "like");
        params.put("like_user_name", "Budi");
        params.put("like_uid", "10002");
        params.put("like_vid", "v00000002");

        // buildFromParams picks the action type from the action key, and the cast holds because
        // that key is like.
        ActionDispatcher.showLike(activity, (LikeAction) ActionBuilder.buildFromParams(params));
        // Advancing the main looper by 300 ms runs posted and delayed work, including the showing
        // of the confirmation dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Views.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();

        IUserManager users = ServiceRegistry.getUserManager();
        // Both conditions are needed, because the login can complete before the like request has
        // reached the server.
        Backend.waitFor(() -> users.isLoggedIn()
                && backend.server.getStore().liked(users.getUser().getUid(), "v00000002"));
    }

    @Test
    public void afterASignInTheWalletsStartCheckShowsItsDialogOnceAndNotAgain() throws Exception {
        backend.signIn("lina");
        // The wallet's start task hands the home screen a wallet action, once per process.
        Intent[] home = {null};
        // A one-slot array holds the first intent seen, because a lambda can only change state
        // held inside an effectively final variable. Once the slot is set, the short-circuit stops
        // further reads from the queue.
        Backend.waitFor(() -> home[0] != null
                || (home[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Building MainActivity from that intent gives the home screen the wallet action extra.
        Activity activity = Robolectric.buildActivity(MainActivity.class, home[0]).setup().get();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WalletDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.wallet_btn_close).performClick();

        // The server still asks for it; the app's own record of the shown dialog holds it back.
        ActionDispatcher.startWalletFlow(activity, (WalletAction) home[0].getSerializableExtra("action"));
        // Pending work finishes before the check, so a dialog the second call would open has had
        // time to appear.
        Backend.settle();
        // The latest dialog is still the wallet dialog that was closed; a newly shown dialog would
        // have become the latest.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
