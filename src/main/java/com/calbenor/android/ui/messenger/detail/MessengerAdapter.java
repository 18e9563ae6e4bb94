/*
 * Renders the chat message list. Each MsgItemWrapper's UI type picks one of four holder classes,
 * and each holder's bindBase applies the shared vertical padding before filling in its own views.
 * The messages list is handed out by reference through getMessages; MessageListManager mutates it
 * and issues the change notifications. A MessageActionListener lets holders report taps back to
 * the screen.
 */
package com.calbenor.android.ui.messenger.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.android.R;
import com.calbenor.android.ui.messenger.holder.MeMessageHolder;
import com.calbenor.android.ui.messenger.holder.OfficialCardHolder;
import com.calbenor.android.ui.messenger.holder.OtherMessageHolder;
import com.calbenor.android.ui.messenger.holder.SystemTextHolder;
import com.calbenor.android.ui.messenger.message.MsgItemWrapper;
import com.calbenor.base.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MessengerAdapter extends RecyclerView.Adapter {
    /**
     * The backing list that getItemViewType, binding and getItemCount all read; list indexes are
     * adapter positions.
     */
    private List<MsgItemWrapper> messages = new ArrayList<>();
    public interface MessageActionListener {
        /**
         * call when block prompt text click
         */
        void onBlockLinkClick(MsgItemWrapper t, int position);

        /**
         * call when action from sent message click
         */
        void onActionClick(MsgItemWrapper t, int position);
    }

    public static abstract class MessageViewHolder extends RecyclerView.ViewHolder {
        private MessengerAdapter adapter;

        public MessageViewHolder(MessengerAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        /**
         * Each row gets 6dp above and below, widened to 16dp at the top of the first row and at
         * the bottom of the last row, so a single-item list gets 16dp on both sides. Subclasses
         * call this through super before binding their content.
         */
        public void bindBase(MsgItemWrapper item, int position, int size) {
            int itemPadding = ScreenUtils.dpToPx(6);
            int edgePadding = ScreenUtils.dpToPx(16);
            int topPadding = itemPadding;
            int bottomPadding = itemPadding;
            if (position == 0)
                topPadding = edgePadding;
            if (position == size - 1)
                bottomPadding = edgePadding;
            itemView.setPadding(itemView.getPaddingLeft(), topPadding, itemView.getPaddingRight(), bottomPadding);
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public MessengerAdapter getAdapter() {
            return adapter;
        }
    }

    private Context context;
    private MessageActionListener listener;

    MessengerAdapter(Context context) {
        this.context = context;
    }

    /**
     * UI types 10100, 10101 and 10103 map to the user's own bubble, the other party's bubble and
     * the official card. Every other value, including the 10102 dividers, falls through to
     * SystemTextHolder.
     */
    public MessageViewHolder createHolder(ViewGroup parent, int uiType) {
        MessageViewHolder viewHolder;

        switch (uiType) {
            case 10100:
                viewHolder = new MeMessageHolder(this, LayoutInflater.from(context).inflate(R.layout.messenger_detail_list_item_me, parent, false));
                break;
            case 10101:
                viewHolder = new OtherMessageHolder(this, LayoutInflater.from(context).inflate(R.layout.messenger_detail_list_item_you, parent, false));
                break;
            case 10103:
                viewHolder = new OfficialCardHolder(this, LayoutInflater.from(context).inflate(R.layout.messenger_detail_list_item_offical, parent, false));
                break;
            default:
                viewHolder = new SystemTextHolder(this, LayoutInflater.from(context).inflate(R.layout.messenger_detail_list_item_text, parent, false));
                break;
        }
        return viewHolder;
    }

    public void bindHolder(MessageViewHolder holder, int position) {
        holder.bindBase(messages.get(position), position, messages.size());
    }

    @Override
    public int getItemViewType(int position) {
        // This value reaches onCreateViewHolder as viewType, so the UI type also decides which
        // holder class gets created.
        return messages.get(position).getUiType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createHolder only ever returns MessageViewHolder subclasses, so this cast holds.
        bindHolder((MessageViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public MessageActionListener getListener() {
        return listener;
    }

    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    public List<MsgItemWrapper> getMessages() {
        return messages;
    }
}
