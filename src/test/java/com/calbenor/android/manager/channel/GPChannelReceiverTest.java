/*
 * Hands an install-referrer broadcast straight to GPChannelReceiver and checks that it sets the
 * sub-channel and opens the invite. The test first waits until the first start has written a
 * channel id. It then calls onReceive, runs the main looper, and reads ChannelManager and the next
 * started activity.
 */
package com.calbenor.android.manager.channel;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.calbenor.android.core.manager.dispatch.action.InviteAction;
import com.calbenor.android.testing.Backend;
import com.calbenor.base.app.ChannelManager;
import com.calbenor.base.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GPChannelReceiverTest {

    @Test
    public void installReferrerSetsTheSubChannelAndOpensTheInvite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first start writes the default channels on a worker thread; the referrer comes after.
        Backend.waitFor(() -> !SpUtil.getString("channel_id", "").isEmpty());
        // The referrer value is percent-encoded, with %3D for = and %26 for &, so it carries
        // utm_source=friends&action=invite&invite_user_name=Ann&invite_uid=7.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dfriends%26action%3Dinvite%26invite_user_name%3DAnn%26invite_uid%3D7");

        new GPChannelReceiver().onReceive(app, referrer);
        // Runs the work the receiver posted to the main looper before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals("friends", ChannelManager.getSubChannel());
        Intent main = Backend.nextStarted();
        assertEquals("7", ((InviteAction) main.getSerializableExtra("action")).getInviteUid());
    }
}
