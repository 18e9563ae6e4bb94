/*
 * Keeps one list of conversation rows that both the adapter and a broadcast receiver read and
 * change. loadData and refreshIfAtTop call reload, which asks the messenger repository for up to
 * PAGE_SIZE conversations and replaces the whole list in its callback. The receiver is registered
 * in onCreateView and removed in onDestroyView, so it only acts while the view exists. Each
 * broadcast zeroes the matching unread counts and then reloads.
 */
package com.calbenor.android.ui.messenger.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.messenger.ConversationItem;
import com.calbenor.android.ui.messenger.MessengerAnalytics;
import com.calbenor.android.ui.messenger.MessengerDimens;
import com.calbenor.android.ui.messenger.MessengerManager;
import com.calbenor.android.ui.messenger.MessengerUtils;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.lazy.LazyFragment;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages tab of NoticeActivity: one row per conversation, newest first as the server sends
 * them. It loads when first shown, as reloading clears the Messages dot. A row opens the chat with
 * the other side; leaving the chat clears the row's unread count and reloads the list.
 */
public class ConversationListFragment extends LazyFragment {
    /**
     * Passed as the count to loadConversations. Only this many rows are requested, and no later
     * page is fetched anywhere here.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    /**
     * Shared backing list: the adapter reads it by position, onLoaded replaces its contents, and
     * the receiver edits entries in place.
     */
    private final List<ConversationItem> conversations = new ArrayList<>();
    private final ConversationAdapter adapter = new ConversationAdapter();

    /**
     * Matches rows by comparing the "msg_detail_id" extra with each item's getToUid. A missing
     * extra matches nothing, but the list is still reloaded.
     */
    private final BroadcastReceiver clearDotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("msg_detail_id");
            for (int i = 0; i < conversations.size(); i++) {
                if (uid != null && uid.equals(conversations.get(i).getToUid())) {
                    conversations.get(i).setUnread(0);
                    // Redraws just that row at once, before the reload below replaces the whole
                    // list.
                    adapter.notifyItemChanged(i);
                }
            }
            reload();
        }
    };

    public static ConversationListFragment newInstance() {
        return new ConversationListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(adapter);
        // onDestroyView unregisters it through recyclerView's context, the same context the view
        // was built with, so each view creation is paired with one removal.
        inflater.getContext().registerReceiver(clearDotReceiver, new IntentFilter("com.calbenor.android.clear_msg_dot"));
        return recyclerView;
    }

    @Override
    protected void loadData() {
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run before recyclerView is nulled on the next line, because the context is taken
        // from it.
        recyclerView.getContext().unregisterReceiver(clearDotReceiver);
        // While the view is null, refreshIfAtTop returns early, until onCreateView runs again.
        recyclerView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MessengerAnalytics.MessageTabTracker.trackMessageTabOpen();
        }
    }

    public void reload() {
        MessengerManager.getInstance().getMessageRepository().loadConversations(new MessengerManager.ConversationLoadCallback() {
            @Override
            public void onLoaded(List<ConversationItem> items) {
                // Cleared first, so each result replaces the rows instead of appending to them. A
                // null result leaves the list empty.
                conversations.clear();
                if (items != null) {
                    conversations.addAll(items);
                }
                adapter.notifyDataSetChanged();
                // consume is called only after a successful load. A failed load never reaches it.
                ServiceRegistry.getKeyValueStore().consume("notice_private");
            }

            // A failed load keeps the old rows on screen and reports nothing.
            @Override
            public void onLoadFailed(Exception e) {
            }
        }, PAGE_SIZE);
    }

    /** A tap on the selected tab: reloads when the list is at its top, else scrolls back up. */
    public void refreshIfAtTop() {
        if (recyclerView == null) {
            return;
        }
        // canScrollVertically(-1) is true while content lies above. A list already at its top
        // therefore reloads instead of scrolling.
        if (recyclerView.canScrollVertically(-1)) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            reload();
        }
    }

    private class ConversationAdapter extends RecyclerView.Adapter<ConversationHolder> {

        @Override
        public ConversationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConversationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.messenger_conversation_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ConversationHolder holder, int position) {
            final ConversationItem item = conversations.get(position);
            Context context = holder.itemView.getContext();
            ImageBinder.bindUrlWithPlaceholder(holder.avatar, ImageUrlBuilder.buildSquareUrl(item.getIcon(), MessengerDimens.getConversationAvatarSize()), R.drawable.home_user_header_default);
            holder.name.setText(item.getNickname());
            holder.message.setText(item.getLastMsg());
            holder.time.setText(MessengerUtils.formatTime(context, item.getLastTime()));
            // A count of 0 or below hides the badge. Its text is still set, so a recycled holder
            // shows the right number once it becomes visible.
            holder.unread.setVisibility(item.getUnread() > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(String.valueOf(item.getUnread()));
            // The lambda captures the item for this position, so a rebound holder opens the
            // conversation it currently shows.
            holder.itemView.setOnClickListener(v -> {
                MessengerAnalytics.ChatEventTracker.trackConversationClick(item);
                NavigationUtils.openMessenger(v.getContext(), item.getToUid(), item.getToMageId(), item.getNickname(), item.getIcon(), item.getUserType(), false);
            });
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }
    }

    private static class ConversationHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView message;
        final TextView time;
        final TextView unread;

        ConversationHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.conversation_avatar);
            name = itemView.findViewById(R.id.conversation_name);
            message = itemView.findViewById(R.id.conversation_message);
            time = itemView.findViewById(R.id.conversation_time);
            unread = itemView.findViewById(R.id.conversation_unread);
        }
    }
}
