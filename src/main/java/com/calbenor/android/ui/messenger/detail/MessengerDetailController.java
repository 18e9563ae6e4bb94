/*
 * Runs a one-to-one chat screen on top of an Activity's existing views. The constructor wires
 * every view once, and bindNavInfo later supplies the chat partner, which loadChatState uses to
 * show stored messages, listen for incoming ones and fetch the block state. Sending, resending,
 * blocking, unblocking and pull-to-refresh history all go through the MessengerManager singleton,
 * and their results are fed into MessageListManager before the list scrolls down. The host
 * activity is expected to forward onResume, onPause and onDestroy; onDestroy, once a partner is
 * bound, unregisters the store listeners. Most actions return early while navInfo is still null.
 */
package com.calbenor.android.ui.messenger.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.api.UserApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.messenger.BlockInfoResponse;
import com.calbenor.android.manager.share.dialog.MageReportDialog;
import com.calbenor.android.ui.messenger.MessengerAnalytics;
import com.calbenor.android.ui.messenger.MessengerManager;
import com.calbenor.android.ui.messenger.MessengerNavInfo;
import com.calbenor.android.ui.messenger.message.MsgItemWrapper;
import com.calbenor.android.ui.widgets.edit.EmojiInputView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.dialog.MenuItem;
import com.calbenor.base.widget.dialog.MoreMenuDialog;
import com.calbenor.base.widget.followview.FollowView;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.smartrefreshlayout.header.MaGeRefreshViewTranslate;

import java.util.List;

public class MessengerDetailController {
    private Activity activity;
    private MessageListManager listManager;
    private RecyclerView recyclerView;
    private EmojiInputView inputView;
    private TextView hintText;
    private ListPaddingHelper chatListHelper;
    private LinearLayout followBar;
    private MessengerNavInfo navInfo;
    private SmartRefreshLayout refreshLayout;
    /**
     * Singleton shared with the rest of the app, so listeners added to its message store stay
     * attached until they are removed explicitly.
     */
    private MessengerManager messengerManager = MessengerManager.getInstance();
    /**
     * Stays true until the first showMessages call, which alone records chat metadata, merges the
     * loaded page and jumps to the bottom.
     */
    private boolean firstLoad = true;

    /**
     * Runs initViews before any partner is known, so everything that needs the partner uid waits
     * for bindNavInfo.
     */
    MessengerDetailController(Activity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * Called only from bindNavInfo: locally stored messages for the partner go into the list
     * first, then messageListener starts receiving new ones.
     */
    private void loadChatState() {
        if (navInfo == null) {
            return;
        }
        List<MsgItemWrapper> messageList = messengerManager.getMessageStore().getMessagesTo(navInfo.getUid());
        listManager.prependHistory(messageList);
        messengerManager.getMessageStore().addReceiveListener(messageListener);

        // For user type 1 the more button is hidden, so the block and report menu can't be opened,
        // and the block state is fetched only for other types.
        if (navInfo.getUserType() == 1) {
            View more = activity.findViewById(R.id.btn_more);
            more.setVisibility(View.GONE);
        } else {
            GatewayApi.getBlockInfo(navInfo.getUid(), new ResponseCallback<BlockInfoResponse>() {
                @Override
                public void onSuccess(BlockInfoResponse data) {
                    // Arrives asynchronously; until then blocked keeps its default false, so the
                    // menu offers Block.
                    blocked = data.isBlocking();
                }
            });
        }
    }

    private void initViews() {
        View backBtn = activity.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(v -> activity.finish());
        hintText = activity.findViewById(R.id.msg_bar_hint_text);
        // hide follow bar
        followBar = activity.findViewById(R.id.follow_bar);
        View followBarClose = activity.findViewById(R.id.btn_close);
        followBarClose.setOnClickListener(v -> {
            MessengerAnalytics.ChatEventTracker.trackHeadCloseClick();
            hideFollowBar();
        });

        // more
        View more = activity.findViewById(R.id.btn_more);
        more.setOnClickListener(v -> {
            MessengerAnalytics.ChatEventTracker.trackTopThreeClick();
            showMoreMenu();
        });

        View editLayout = activity.findViewById(R.id.edit_layout);
        refreshLayout = activity.findViewById(R.id.list_root);
        MaGeRefreshViewTranslate refreshView = new MaGeRefreshViewTranslate(activity);
        refreshLayout.a(refreshView);
        refreshLayout.c(60.0F);
        refreshLayout.d(true);
        // When pulled, it loads the page of messages older than the first one shown, and
        // showMessages prepends it.
        refreshLayout.a((com.calbenor.base.widget.smartrefreshlayout.c.c) refreshLayout -> {
            if (navInfo == null) {
                return;
            }
            // When offline, a toast is shown and nothing is requested.
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                MessengerDetailController.this.refreshLayout.j();
            } else {
                messengerManager.getMessageRepository().loadMessages(navInfo.getUid(), listManager.findFirstMessageId(), new MessengerManager.MessageListListener() {
                    @Override
                    public void onMessagesLoaded(List<MsgItemWrapper> messageList) {
                        MessengerDetailController.this.refreshLayout.j();
                        // The response can arrive after the screen started closing; the layout is
                        // still told via j() first, but the list is no longer touched.
                        if (activity.isFinishing()) {
                            return;
                        }
                        showMessages(messageList);
                    }
                });
            }
        });
        recyclerView = activity.findViewById(R.id.recycler_view);
        inputView = new EmojiInputView(activity);
        inputView.setMaxLength(1000);
        inputView.setAutDismiss(false);
        inputView.setTouchToDismissOutSide(true);
        inputView.setHint(activity.getString(R.string.message_input_hint));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        listManager = new MessageListManager(activity);
        // Registered here rather than in loadChatState, so status updates are received even before
        // a partner is bound.
        messengerManager.getMessageStore().addStatusListener(statusListener);
        recyclerView.setAdapter(listManager.getAdapter());
        listManager.getAdapter().setListener(new MessengerAdapter.MessageActionListener() {
            @Override
            public void onActionClick(MsgItemWrapper item, int position) {
                // The row is marked as sending before the resend starts; statusListener later
                // marks it sent or failed.
                listManager.markSending(item);
                messengerManager.resendMessage(item);
            }

            @Override
            public void onBlockLinkClick(MsgItemWrapper item, int position) {
                MessengerAnalytics.ChatEventTracker.trackChatForgive();
                showMoreMenu();
            }
        });
        // Opens the emoji input as an overlay on the content view, with its dimming turned off.
        editLayout.setOnClickListener(view -> {
            MessengerAnalytics.ChatEventTracker.trackActiveChat();
            inputView.setDimVisible(false);
            inputView.show((ViewGroup)activity.findViewById(android.R.id.content), inputListener);
            // One-shot listener: on the first visible event it removes itself and pads the list by
            // the keyboard height, so the newest message stays above the keyboard; onDismissed
            // resets the padding.
            inputView.setKeyboardListener((visible, height) -> {
                if (visible) {
                    inputView.setKeyboardListener(null);
                    chatListHelper.setBottomPadding(height);
                    scrollToBottom(true);
                }
            });
        });
        refreshLayout.n();
        // Must exist before hideFollowBar on the next line, which calls setSmallTopMargin on it,
        // and before any click or input callback uses it.
        chatListHelper = new ListPaddingHelper(recyclerView, refreshLayout);
        hideFollowBar();
    }

    /**
     * Updated by the block info request and by block/unblock results; showMoreMenu reads it to
     * choose between the Block and Unblock entries.
     */
    private boolean blocked = false;
    private void showMoreMenu() {
        MoreMenuDialog moreMenuDialog = new MoreMenuDialog(activity);
        // status, refresh after block/unblock
        if (!blocked) {
            // Menu item ids 1, 2 and 3 are the values matched by the switch below.
            moreMenuDialog.addItem(new MenuItem(1, R.drawable.ic_messenger_enable_block, activity.getString(R.string.message_block)));
        } else {
            moreMenuDialog.addItem(new MenuItem(2, R.drawable.ic_messenger_disable_block, activity.getString(R.string.message_unblock)));
        }
        moreMenuDialog.addItem(new MenuItem(3, R.drawable.detail_ic_report, activity.getString(R.string.platform_report)));
        moreMenuDialog.setMenuListener(item -> {
            switch (item.getId()) {
                case 1: {
                    MessengerAnalytics.ChatEventTracker.trackBlockWindow();
                    blockUser();
                    break;
                }
                case 2: {
                    MessengerAnalytics.ChatEventTracker.trackForgiveWindow();
                    unblockUser();
                    break;
                }
                case 3: {
                    MessengerAnalytics.ChatEventTracker.trackReportWindow();
                    // Returning here only leaves the menu callback; no report dialog opens without
                    // a partner.
                    if (navInfo == null) {
                        return;
                    }
                    MageReportDialog dlg = new MageReportDialog(activity);
                    dlg.setUserInfo(navInfo.getUid());
                    dlg.show();
                    break;
                }
            }
        });
        moreMenuDialog.show();
    }

    private EmojiInputView.InputListener inputListener = new EmojiInputView.InputListener() {
        @Override
        public void onShow() {
        }

        @Override
        public void onTextChanged(EditText view, String text) {
        }

        // Text left in the input is copied to the bar's hint text so the draft stays visible after
        // the input closes.
        @Override
        public void onDismissed(String text) {
            chatListHelper.resetBottomPadding();
            refreshLayout.requestLayout();
            hintText.setText(text);
        }

        @Override
        public void onSend(String text) {
            if (navInfo == null) {
                return;
            }
            // The message is added to the list straight away; statusListener later moves it to
            // sent or failed.
            MsgItemWrapper message = messengerManager.sendTextMessage(navInfo.getUid(), navInfo.getMgId(), text);
            listManager.addMessage(message);
            MessengerAnalytics.ChatEventTracker.trackMessageSend(message);
            scrollToBottom(true);
            hintText.setText("");
        }

        @Override
        public void onMention(String text) {
        }
    };

    /**
     * Adds only messages whose sender uid equals the partner's uid, so traffic from other chats is
     * ignored.
     */
    private MessengerManager.MessageUpdateListener messageListener = new MessengerManager.MessageUpdateListener() {
        @Override
        public void onMessageUpdated(MsgItemWrapper message) {
            if (activity.isFinishing()) {
                return;
            }
            if (navInfo == null) {
                return;
            }
            if (!message.getMsgItem().getFromUid().equals(navInfo.getUid())) {
                return;
            }
            listManager.addMessage(message);
            scrollToBottom(true);
        }
    };

    /**
     * Applies status changes from the shared store to the list, for as long as the activity is not
     * finishing.
     */
    private MessengerManager.MessageStatusListener statusListener = new MessengerManager.MessageStatusListener() {
        @Override
        public void onSending(MsgItemWrapper message) {
            if (activity.isFinishing()) {
                return;
            }
            listManager.markSending(message);
        }

        @Override
        public void onSent(MsgItemWrapper message) {
            if (activity.isFinishing()) {
                return;
            }
            MessengerAnalytics.ChatEventTracker.trackMessageSuccess(message);
            listManager.markSent(message);
            scrollToBottom(true);
        }

        @Override
        public void onFailed(MsgItemWrapper message) {
            if (activity.isFinishing()) {
                return;
            }
            MessengerAnalytics.ChatEventTracker.trackMessageFailure(message);
            listManager.markFailed(message);
            // A guest is asked to finish the account first (the tip shows for guests only).
            DialogHelper.showGuestLoginTip(activity);
            scrollToBottom(true);
        }
    };

    private void blockUser() {
        if (navInfo == null) {
            return;
        }
        MessengerManager.MessageSendCallback callback = new MessengerManager.MessageSendCallback() {
            @Override
            public void onSuccess(MsgItemWrapper iMsg) {
                // The returned event message decides the state: event type 1 sets blocked to true,
                // and any other type sets it to false. On error blocked is left unchanged.
                blocked = iMsg.getMsgItem().getEventType() == 1;
                listManager.addMessage(iMsg);
                scrollToBottom(true);
            }

            @Override
            public void onError(Throwable t) {
            }
        };
        messengerManager.getMessageRepository().addBlockEvent(navInfo.getUid(), callback);
    }

    /**
     * Mirrors blockUser, but posts an unblock event; the event message is added to the list as
     * well.
     */
    private void unblockUser() {
        if (navInfo == null) {
            return;
        }
        MessengerManager.MessageSendCallback callback = new MessengerManager.MessageSendCallback() {
            @Override
            public void onSuccess(MsgItemWrapper iMsg) {
                // refresh menu label
                blocked = iMsg.getMsgItem().getEventType() == 1;
                listManager.addMessage(iMsg);
                scrollToBottom(true);
            }

            @Override
            public void onError(Throwable t) {
            }
        };
        messengerManager.getMessageRepository().addUnblockEvent(navInfo.getUid(), callback);
    }

    /**
     * Hiding the bar and switching to the small top margin go together, so the list doesn't keep a
     * gap where the bar was.
     */
    private void hideFollowBar() {
        followBar.setVisibility(View.GONE);
        chatListHelper.setSmallTopMargin();
    }

    private void showFollowBar() {
        if (navInfo == null) {
            return;
        }
        followBar.setVisibility(View.VISIBLE);
        chatListHelper.setLargeTopMargin();
        FollowView followView = activity.findViewById(R.id.btn_follow);
        followView.bind(navInfo.getUid(), false, "MESSENGER");
        // Following from the bar hides it at once; onResume shows it again only if the user info
        // says the partner is not followed.
        followView.setClickListener(v -> {
            MessengerAnalytics.ChatEventTracker.trackHeadSubClick();
            hideFollowBar();
        });
    }

    /**
     * Example of the first load: a page of 3 whose last item has UI type 10100 records (its
     * created time, 0), any other type records (created time, 1), and an empty page records (-1,
     * -1). Only the first page is merged first; later pages are prepended as they come.
     */
    private void showMessages(List<MsgItemWrapper> messageList) {
        if (firstLoad) {
            if (!messageList.isEmpty()) {
                MsgItemWrapper last = messageList.get(messageList.size() - 1);
                MessengerAnalytics.setChatMeta(last.getMsgItem().getCreatedTime(),
                        last.getUiType() == 10100 ? 0 : 1);
            } else {
                MessengerAnalytics.setChatMeta(-1, -1);
            }
            messageList = listManager.mergeMessages(messageList);
        }
        listManager.prependHistory(messageList);
        if (firstLoad) {
            scrollToBottom(true);
        }
        firstLoad = false;
    }

    /**
     * Needs the constructor to have run, since it uses chatListHelper and refreshLayout. For user
     * type 1 the input bar is hidden and the bottom padding cleared before the chat state loads.
     */
    void bindNavInfo(MessengerNavInfo info) {
        navInfo = info;
        TextView nameView = activity.findViewById(R.id.name);
        nameView.setText(info.getNick());
        nameView.setOnClickListener(v -> {
            NavigationUtils.openUserInfoById(activity, info.getUid(), "");
        });
        if (info.getUserType() == 1) {
            activity.findViewById(R.id.edit_layout).setVisibility(View.GONE);
            chatListHelper.clearBottomPadding();
            refreshLayout.requestLayout();
        }
        loadChatState();
        MessengerAnalytics.setNavInfo(info);
    }

    /**
     * Each resume fetches the partner's user info again to show or hide the follow bar, and
     * consumes the "notice_private" key.
     */
    public void onResume() {
        if (navInfo == null) {
            return;
        }
        MessengerAnalytics.MessageTabTracker.trackChatOpen(navInfo.getUid(), navInfo.getNick());
        if (navInfo.getUserType() != 1) {
            UserApi.getUserInfo(navInfo.getUid(), new ResponseCallback<User>() {
                @Override
                public void onSuccess(User data) {
                    super.onSuccess(data);
                    if (!data.isFollowing()) {
                        showFollowBar();
                    } else {
                        hideFollowBar();
                    }
                }
            });
        }
        ServiceRegistry.getKeyValueStore().consume("notice_private");
    }

    public void onPause() {
        if (navInfo == null) {
            return;
        }
        MessengerAnalytics.MessageTabTracker.trackChatDetail(navInfo.getUid(), navInfo.getNick());
    }

    /**
     * Broadcasts the partner uid so a message badge can be cleared, then detaches both store
     * listeners and resets the analytics state.
     */
    public void onDestroy() {
        if (navInfo == null) {
            return;
        }
        Intent intent = new Intent("com.calbenor.android.clear_msg_dot");
        intent.putExtra("msg_detail_id", navInfo.getUid());
        AppContext.getAppContext().sendBroadcast(intent);
        ServiceRegistry.getKeyValueStore().consume("notice_private");
        messengerManager.getMessageStore().removeStatusListener(statusListener);
        messengerManager.getMessageStore().removeReceiveListener(messageListener);
        MessengerAnalytics.reset();
    }

    /**
     * With 5 messages, absolute scrolls to position 5 and non-absolute to 4. The bottom >= 0 check
     * only skips the non-absolute case with an empty list, and every caller here passes true.
     */
    private void scrollToBottom(boolean absolute) {
        int bottom = absolute ? listManager.getMessages().size() : listManager.getMessages().size() - 1;
        if (bottom >= 0) {
            recyclerView.scrollToPosition(bottom);
        }
    }
}
