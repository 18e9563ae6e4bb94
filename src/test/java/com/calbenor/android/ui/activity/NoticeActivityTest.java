package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.like.LikeResponse;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.ui.messenger.MessengerNavInfo;
import com.calbenor.android.ui.messenger.conversation.ConversationListFragment;
import com.calbenor.base.net.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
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
    public void aLikeOfMyVideoIsListedWithItsLiker() throws Exception {
        // Budi likes Lina's "Duet with me" post, then Lina opens her notices.
        backend.signIn("budi");
        boolean[] liked = new boolean[1];
        GatewayApi.addLike("v00000004", "", new ResponseCallback<LikeResponse>() {
            @Override
            public void onSuccess(LikeResponse response) {
                liked[0] = true;
            }
        });
        Backend.waitFor(() -> liked[0]);
        backend.signIn("lina");

        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();

        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoticeFragment) {
                Backend.waitFor(() -> shows(fragment.getView(), "Budi"));
                return;
            }
        }
        throw new AssertionError("no notice tab");
    }

    @Test
    public void aConversationWithAMessageFromBudiIsListedInTheMessagesTabAndOpensTheChatWithHim() throws Exception {
        JSONObject message = new JSONObject().fluentPut("to_user", "10001").fluentPut("content", "Halo Lina").fluentPut("client_msg_id", "c1");
        assertEquals(0, backend.server.getStore().sendMessage("10002", message).getIntValue("status"));
        backend.signIn("lina");

        NavigationUtils.openNoticeDirect(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();

        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationListFragment) {
                Backend.waitFor(() -> shows(fragment.getView(), "Budi") && shows(fragment.getView(), "Halo Lina"));
                ((ViewGroup) fragment.getView()).getChildAt(0).performClick();
                Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals("10002", ((MessengerNavInfo) chat.getSerializableExtra("nav_info")).getUid());
                return;
            }
        }
        throw new AssertionError("no messages tab");
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
