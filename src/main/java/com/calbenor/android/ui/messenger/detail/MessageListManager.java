/*
 * Owns the MessengerAdapter and edits its backing message list in place, following each change to
 * that list with the matching adapter notification. New messages are appended after a duplicate-id
 * check, history pages are prepended, and synthetic divider entries (event type -1, UI type 10102)
 * are inserted where consecutive createdTime values differ by 600 or more. Outgoing messages are
 * found by client message id to switch their send status.
 */
package com.calbenor.android.ui.messenger.detail;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.common.internal.Objects;
import com.calbenor.android.entity.messenger.MsgItem;
import com.calbenor.android.ui.messenger.message.MsgItemWrapper;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageListManager {
    private MessengerAdapter adapter;

    MessageListManager(Activity activity) {
        adapter = new MessengerAdapter(activity);
    }

    public MessengerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Insert(append) message to list
     * @param item message
     */
    public void addMessage(MsgItemWrapper item) {
        // Scans only the newest 21 entries, from the end backwards; with 30 items, i runs from 29
        // down to 9. An incoming item whose id is non-empty and already present there is dropped
        // without any notification.
        for (int i = getMessages().size() - 1; i >= Math.max(0, getMessages().size() - 1 - 20); i--) {
            MsgItemWrapper old = getMessages().get(i);
            if (old.getMsgItem() != null && !TextUtils.isEmpty(old.getMsgItem().getId())
                    && old.getMsgItem().getId().equals(item.getMsgItem().getId())) {
                return;
            }
        }

        boolean needDate = needsTimeDivider(item);
        if (needDate) {
            MsgItem msgItem = new MsgItem();
            msgItem.setEventType(-1);
            msgItem.setCreatedTime(item.getMsgItem().getCreatedTime());
            MsgItemWrapper itemWrapper = new MsgItemWrapper(msgItem, 10102);
            getMessages().add(itemWrapper);
        }
        getMessages().add(item);
        // Rebinds the row that was last before this append, so its bottom padding shrinks from the
        // 16dp edge to the 6dp gap. needsTimeDivider is false on an empty list, so no divider is
        // ever added before the first message. With 5 items plus a divider and the message, size
        // is 7, position 4 is refreshed, and positions 5 and 6 are inserted.
        adapter.notifyItemRangeChanged(getMessages().size() - (needDate ? 3 : 2), 1);
        adapter.notifyItemRangeInserted(getMessages().size() - (needDate ? 2 : 1), needDate ? 2 : 1);
    }

    /**
     * Combines the given list with the adapter's messages, matching items by message id
     * @param messageList list to combine
     * @return the combined list
     */
    public List<MsgItemWrapper> mergeMessages(List<MsgItemWrapper> messageList) {
        // Each adapter message is passed to CollectionUtils.addIfAbsent with a matcher that
        // compares message ids through Objects.equal, and messageList is reassigned to the list
        // that call returns.
        for (MsgItemWrapper t : adapter.getMessages())
            messageList = CollectionUtils.addIfAbsent((t1, t2) -> Objects.equal(t1.getMsgItem().getId(), t2.getMsgItem().getId()), messageList, t);
        return messageList;
    }

    /**
     * Prepend Message list with history
     * @param historyList List of history messages
     */
    public void prependHistory(List<MsgItemWrapper> historyList) {
        if (historyList == null || historyList.isEmpty()) return;

        insertTimeDividers(historyList);

        if (!getMessages().isEmpty()) {
            MsgItemWrapper firstItem = getMessages().get(0);
            long endInterval = historyList.get(historyList.size() - 1).getMsgItem().getCreatedTime();
            long firstItemTs = firstItem.getMsgItem().getCreatedTime();
            // After insertTimeDividers, historyList always begins with a divider. An existing
            // leading divider less than 600 after the last history message is therefore removed,
            // and its removal is notified before the insert.
            if (firstItem.getUiType() == 10102 && firstItemTs - endInterval < 600L) {
                getMessages().remove(0);
                adapter.notifyItemRangeRemoved(0, 1);
            }
        }

        getMessages().addAll(0, historyList);
        adapter.notifyItemRangeInserted(0, historyList.size());
    }

    /**
     * Works in two passes. The first records the indexes in the original list that need a divider:
     * index 0, plus every gap of 600 or more. The second inserts the dividers, shifting each index
     * by the number already added. For times 0, 100 and 800, indexes 0 and 2 are recorded and
     * dividers go in at 0 and 3, giving divider, 0, 100, divider, 800.
     */
    private void insertTimeDividers(List<MsgItemWrapper> historyList) {
        int addedItem = 0;
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < historyList.size(); i++) {
            MsgItemWrapper current = historyList.get(i);
            MsgItemWrapper previous = i == 0 ? null : historyList.get(i - 1);
            if (previous == null || current.getMsgItem().getCreatedTime() - previous.getMsgItem().getCreatedTime() >= 600L) {
                indexList.add(i);
            }
        }
        for (int i : indexList) {
            int actualIndex = addedItem + i;
            MsgItemWrapper item = historyList.get(actualIndex);
            MsgItem msgItem = new MsgItem();
            msgItem.setEventType(-1);
            msgItem.setCreatedTime(item.getMsgItem().getCreatedTime());
            MsgItemWrapper itemWrapper = new MsgItemWrapper(msgItem, 10102);
            historyList.add(actualIndex, itemWrapper);
            addedItem++;
        }
    }

    private boolean needsTimeDivider(MsgItemWrapper item) {
        if (getMessages() == null || getMessages().isEmpty()) return false;
        MsgItemWrapper prev = getMessages().get(getMessages().size() - 1);
        return prev != null && item != null && item.getMsgItem().getCreatedTime() - prev.getMsgItem().getCreatedTime() >= 600L;
    }

    public List<MsgItemWrapper> getMessages() {
        return adapter.getMessages();
    }

    /**
     * Scans from the top for the first entry with msg type 1 and a non-empty id. If there is none,
     * the result is the id of the last msg type 1 entry seen, or the initial empty string.
     */
    public String findFirstMessageId() {
        String id = "";
        if (getMessages() != null && !getMessages().isEmpty()) {
            for (int i = 0; i < getMessages().size(); i++) {
                MsgItem item = getMessages().get(i).getMsgItem();
                if (item.getMsgType() == 1) {
                    id = item.getId();
                    if (!TextUtils.isEmpty(id))
                        break;
                }
            }
        }
        return id;
    }

    /**
     * Mark message as sent(success)
     *
     * @param t A MsgItemWrapper that identify the message
     */
    public void markSent(MsgItemWrapper t) {
        // Copies the server-side id onto the matching list entry and sets status 10000, which
        // MeMessageHolder renders as sent.
        Pair<Integer, MsgItemWrapper> pair = findByClientId(t.getMsgItem().getClientMsgId());
        if (pair != null) {
            pair.second.getMsgItem().setId(t.getMsgItem().getId());
            pair.second.setSendStatus(10000);
            adapter.notifyItemRangeChanged(pair.first, 1);
        }
    }

    /**
     * Mark message as send failed
     *
     * @param t A MsgItemWrapper that identify the message
     */
    public void markFailed(MsgItemWrapper t) {
        // Status 10002 renders as failed. The response status also becomes the permission tag,
        // which MeMessageHolder checks for -1000 and -909, and the error reason becomes the
        // copywriter text shown in gray.
        Pair<Integer, MsgItemWrapper> pair = findByClientId(t.getMsgItem().getClientMsgId());
        if (pair != null) {
            pair.second.setSendStatus(10002);
            pair.second.setResponseStatus(t.getResponseStatus());
            pair.second.getMsgItem().setPermissionTag(t.getResponseStatus());
            pair.second.getMsgItem().setCopywriter(t.getErrorReason());
            pair.second.setErrorReason(t.getErrorReason());
            adapter.notifyItemRangeChanged(pair.first, 1);
        }
    }

    /**
     * Mark message as sending
     *
     * @param t A MsgItemWrapper that identify the message
     */
    public void markSending(MsgItemWrapper t) {
        Pair<Integer, MsgItemWrapper> pair = findByClientId(t.getMsgItem().getClientMsgId());
        if (pair != null) {
            pair.second.setSendStatus(10001);
            adapter.notifyItemRangeChanged(pair.first, 1);
        }
    }

    /**
     * Searches from the newest entry backwards, so the latest match wins. It returns the position
     * with the entry, or null, in which case the mark methods do nothing.
     */
    private Pair<Integer, MsgItemWrapper> findByClientId(String clientMsgId) {
        for (int i = getMessages().size() - 1; i >= 0; i--) {
            MsgItemWrapper item = getMessages().get(i);
            if (CollectionUtils.equalsNullSafe(item.getMsgItem().getClientMsgId(), clientMsgId))
                return new Pair<>(i, item);
        }
        return null;
    }
}
