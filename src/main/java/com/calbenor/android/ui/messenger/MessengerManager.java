/*
 * Process-wide entry point for messaging. getInstance creates one manager on its first call; that
 * manager owns a MessageRepository and a MessageSender, and the send methods forward to the
 * sender.
 */
package com.calbenor.android.ui.messenger;

import com.calbenor.android.entity.messenger.ConversationItem;
import com.calbenor.android.ui.messenger.message.MessageRepository;
import com.calbenor.android.ui.messenger.message.MessageSender;
import com.calbenor.android.ui.messenger.message.MsgItemWrapper;

import java.util.List;

public class MessengerManager {

    /**
     * Set by the first getInstance call; the public constructor can still build separate managers,
     * each with its own repository and sender.
     */
    private static MessengerManager instance;
    private MessageRepository messageRepository;
    private MessageSender messageStore;

    public interface MessageSendCallback {
        void onSuccess(MsgItemWrapper message);
        void onError(Throwable t);
    }

    public interface MessageUpdateListener {
        void onMessageUpdated(MsgItemWrapper message);
    }

    public interface MessageListListener {
        void onMessagesLoaded(List<MsgItemWrapper> messages);
    }

    public interface ConversationLoadCallback {
        void onLoaded(List<ConversationItem> items);
        void onLoadFailed(Exception e);
    }

    public interface MessageStatusListener {
        void onSending(MsgItemWrapper message);
        void onSent(MsgItemWrapper message);
        void onFailed(MsgItemWrapper message);
    }

    public MessengerManager() {
        messageRepository = new MessageRepository();
        messageStore = new MessageSender();
    }

    /**
     * Empty; getInstance calls it once, right after construction.
     */
    public void init() {
    }

    /**
     * Reorders the arguments, since the sender takes the text first, and returns the wrapper the
     * sender produces.
     */
    public MsgItemWrapper sendTextMessage(String toUid, String toMageId, String text) {
        return messageStore.sendTextMessage(text, toUid, toMageId);
    }

    public void resendMessage(MsgItemWrapper msg) {
        messageStore.resendMessage(msg);
    }

    public MessageRepository getMessageRepository() {
        return messageRepository;
    }

    public MessageSender getMessageStore() {
        return messageStore;
    }

    public static MessengerManager getInstance() {
        if (instance == null) {
            instance = new MessengerManager();
            instance.init();
        }
        return instance;
    }
}
