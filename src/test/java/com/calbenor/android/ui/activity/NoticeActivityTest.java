/*
 * Tests the notices screen against the local server, using seed users 10001 and 10002 and two
 * helpers that set up server state first. budiLikesLinasPost signs in as 10002 and likes video
 * v00000004 through the app's gateway API. budiSays stores a message from 10002 to 10001 directly
 * in the server's store. The viewer is signed in only after the like, since the like needs the
 * liker's session. shows searches a view tree for any TextView containing the text.
 */
package com.calbenor.android.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.like.LikeResponse;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.ui.messenger.MessengerNavInfo;
import com.calbenor.android.ui.messenger.conversation.ConversationListFragment;
import com.calbenor.android.ui.messenger.detail.MessengerActivity;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.widget.tab.Tab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        budiLikesLinasPost();
        backend.signIn("lina");

        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();

        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoticeFragment) {
                // The fragment's view fills after its request returns, so the search is repeated
                // inside the wait.
                Backend.waitFor(() -> shows(fragment.getView(), "Budi"));
                return;
            }
        }
        // Reached only when no NoticeFragment was added.
        throw new AssertionError("no notice tab");
    }

    @Test
    public void theMessagesDotStaysUntilItsTabIsShown() throws Exception {
        // A notice and a message: Notices opens with both tabs' dots.
        budiLikesLinasPost();
        budiSays("Halo Lina");
        backend.signIn("lina");
        // Waits until the store flags a private message, so the Messages dot has its state before
        // the screen is built.
        Backend.waitFor(() -> ServiceRegistry.getKeyValueStore().isShowing("notice_private"));

        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        Tab tabs = activity.findViewById(R.id.tab);
        Backend.settle(); // the Messages page is built beside Notices
        // Index 1 is the Messages tab.
        assertEquals(View.VISIBLE, tabs.getRedDotVisibility(1));

        ((ViewPager) activity.findViewById(R.id.fragment_container)).setCurrentItem(1);
        // The dot may clear only after the page's own work runs, so it is waited on.
        Backend.waitFor(() -> tabs.getRedDotVisibility(1) != View.VISIBLE);
    }

    @Test
    public void aConversationWithBudiIsListedOpensTheChatWithHimAndAfterItShowsItsLastMessage() throws Exception {
        budiSays("Halo Lina");
        backend.signIn("lina");
        // openNoticeDirect only queues the activity; the intent is taken from the queue and built
        // here so the screen gets the extras the app sends.
        NavigationUtils.openNoticeDirect(RuntimeEnvironment.getApplication());
        Intent intent = Backend.nextStarted();
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) messagesTab(activity).getView();
        Backend.waitFor(() -> shows(list, "Budi") && shows(list, "Halo Lina"));

        // The first row is the only conversation, the one with 10002.
        list.getChildAt(0).performClick();
        Intent chatIntent = Backend.nextStarted();
        assertEquals("10002", ((MessengerNavInfo) chatIntent.getSerializableExtra("nav_info")).getUid());
        ActivityController<MessengerActivity> chat = Robolectric.buildActivity(MessengerActivity.class, chatIntent).setup();
        Backend.waitFor(() -> shows(chat.get().findViewById(R.id.recycler_view), "Halo Lina")); // the chat's history
        budiSays("See you soon"); // Budi answers in the chat, then Lina goes back
        // Destroying the chat returns to the list, which must then show the answer sent while the
        // chat was open.
        chat.pause().stop().destroy();

        Backend.waitFor(() -> shows(list, "See you soon"));
    }

    private void budiLikesLinasPost() throws InterruptedException {
        backend.signIn("budi");
        boolean[] liked = new boolean[1];
        // Only onSuccess sets the flag, so a failed like makes the wait time out.
        GatewayApi.addLike("v00000004", "", new ResponseCallback<LikeResponse>() {
            @Override
            public void onSuccess(LikeResponse response) {
                liked[0] = true;
            }
        });
        Backend.waitFor(() -> liked[0]);
    }

    private void budiSays(String text) {
        // The message goes from uid 10002 to 10001 through the server's store without going
        // through the app; status 0 marks it accepted.
        JSONObject message = new JSONObject().fluentPut("to_user", "10001").fluentPut("content", text).fluentPut("client_msg_id", text);
        assertEquals(0, backend.server.getStore().sendMessage("10002", message).getIntValue("status"));
    }

    private static Fragment messagesTab(NoticeActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationListFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no messages tab");
    }

    private static boolean shows(View view, String text) {
        // This is a substring match, unlike the exact match in Views.findText, so "Budi" matches a
        // row whose text says more.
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
