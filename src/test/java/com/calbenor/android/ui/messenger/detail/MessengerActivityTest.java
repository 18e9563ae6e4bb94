/*
 * Sends a chat message over the app's long connection to the test backend. Setup signs lina in,
 * runs the deferred start tasks that open the connection, and waits for the connection's own
 * message. The test registers a status listener on the message store and opens a chat with user
 * 10002 through NavigationUtils. It types and posts a message, waits for a sent or a failed
 * callback, and checks the sent item's content and recipient.
 */
package com.calbenor.android.ui.messenger.detail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.calbenor.android.R;
import com.calbenor.android.base.task.launch.LaunchManager;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.testing.Backend;
import com.calbenor.android.ui.messenger.MessengerManager;
import com.calbenor.android.ui.messenger.message.MsgItemWrapper;
import com.calbenor.base.net.socket.SocketMessage;
import com.calbenor.base.net.socket.SocketApi;
import com.calbenor.base.net.socket.SocketCallback;
import com.calbenor.base.net.socket.exception.ErrorEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessengerActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        backend.signIn("lina");
        // The long connection starts with the app's deferred start tasks, as after the splash.
        LaunchManager.getInstance().postDeferredInit();
        // Idling the main looper runs what postDeferredInit posted, so the connection is started
        // before the listener below is added.
        ShadowLooper.idleMainLooper();
        // A person opens a chat once the app is connected: the connection's own message (3333) reaches the app's
        // listeners in the order they were added, so the socket login that the start tasks' listener sends on it
        // is out before this one hears it.
        boolean[] connected = {false};
        // The callback accepts only type 3333 and just records that it arrived; errors are ignored
        // here.
        SocketApi.addListener(new SocketCallback() {
            @Override
            public boolean shouldHandle(int type) {
                return type == 3333;
            }

            @Override
            public void onMessage(SocketMessage message) {
                connected[0] = true;
            }

            @Override
            public void onError(ErrorEvent event) {
            }
        });
        Backend.waitFor(() -> connected[0]);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aTypedMessageIsSentOverTheConnectionAndAccepted() throws Exception {
        // The lists are appended from status callbacks while the test thread polls them, so
        // copy-on-write lists are used.
        List<MsgItemWrapper> sent = new CopyOnWriteArrayList<>();
        List<String> failed = new CopyOnWriteArrayList<>();
        // Held in a local variable so that it stays strongly reachable until it is removed at the
        // end.
        MessengerManager.MessageStatusListener listener = new MessengerManager.MessageStatusListener() {
            @Override
            public void onSending(MsgItemWrapper message) {
            }

            @Override
            public void onSent(MsgItemWrapper message) {
                sent.add(message);
            }

            @Override
            public void onFailed(MsgItemWrapper message) {
                failed.add(message.getResponseStatus() + " " + message.getErrorReason());
            }
        };
        // The sender holds its listeners weakly, as the chat screen's controller keeps its own.
        MessengerManager.getInstance().getMessageStore().addStatusListener(listener);
        // openMessenger only starts an intent, so the chat screen is then built by hand from that
        // intent.
        NavigationUtils.openMessenger(RuntimeEnvironment.getApplication(), "10002", "20002", "Budi", "", 0, false);
        Intent intent = Backend.nextStarted();
        MessengerActivity activity = Robolectric.buildActivity(MessengerActivity.class, intent).setup().get();

        activity.findViewById(R.id.edit_layout).performClick();
        ((EditText) activity.findViewById(R.id.edit_text)).setText("Halo Budi");
        activity.findViewById(R.id.post).performClick();

        // Waiting for either outcome ends the wait early on a failure.
        Backend.waitFor(() -> sent.size() == 1 || !failed.isEmpty());
        // Comparing the failure list with "[]" puts any status and reason into the assertion
        // message.
        assertEquals("[]", failed.toString());
        assertEquals("Halo Budi", sent.get(0).getMsgItem().getContent());
        assertEquals("10002", sent.get(0).getMsgItem().getToUid());
        // Removing the listener stops the store from calling back into this test's lists.
        MessengerManager.getInstance().getMessageStore().removeStatusListener(listener);
    }
}
