/*
 * Shows a bottom sheet where the viewer picks a gift, sees their diamond balance and sends gifts
 * to the owner of the current media. The constructor registers login and sync listeners and builds
 * the combo controller on the root view. It then sets up the window, views and data, and cancel
 * removes both registrations. The gift list is filled from cache first and then from the network.
 * The balance is fetched on open, on login and on reward sync events. Sending runs a chain of
 * checks, and once all pass it shows the combo, lowers the local balance and calls the send API.
 */
package com.calbenor.android.ui.ugc.reward;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.reward.util.RewardAnalytics;
import com.calbenor.android.ui.ugc.reward.util.RewardCache;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.android.ui.ugc.reward.bean.GiftResponse;
import com.calbenor.android.ui.ugc.reward.bean.GiftSendResponse;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.MGHttpException;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseDataApiModel;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class RewardDialog extends Dialog implements View.OnClickListener {

    private RecyclerView giftList;
    private LinearLayout diamondsLayout;
    private TextView diamondCountText;
    private RelativeLayout giftDisplay;
    private FrameLayout sendButton;

    /**
     * Balance as last fetched from the server, lowered locally by each send.
     */
    private long diamonds;
    private GiftAdapter adapter;
    /**
     * Backs the adapter; bindViews puts four empty gifts here until cached or network data
     * replaces them.
     */
    private List<Gift> gifts = new ArrayList<>();
    /**
     * Starts at 0, so the first item counts as selected before any tap.
     */
    private int selectedIndex = 0;

    private RewardDialog.GiftSelectListener giftAnimController;
    private Context context;
    private RewardDialog.GiftSendListener sendListener;
    private GiftComboController animController;
    private MGMediaInfo mediaInfo;
    private CommonDialog topUpDialog;

    /**
     * Reward sync events reload the balance from the server.
     */
    private SyncManager.SyncListener syncListener = new SyncManager.SyncListener(){
        @Override
        public void onSyncEvent(SyncEvent event) {
            refreshDiamonds();
        }
    };

    private IUserManager userManager;
    /**
     * A login shows the balance area, which bindViews hides for logged-out users, and fetches the
     * balance.
     */
    private IUserManager.LoginListener loginListener = new IUserManager.LoginListener() {
        @Override
        public void onLoginResult(User user, IUserManager.LoginSource from) {
            if (diamondsLayout != null) {
                diamondsLayout.setVisibility(View.VISIBLE);
                refreshDiamonds();
            }
        }
    };

    public RewardDialog(Context context, GiftSendListener listener, MGMediaInfo mediaInfo){
        super(context, R.style.DialogTransparentNoDim);
        // The content view is set first because the combo controller and bindViews look up views
        // in this layout.
        setContentView(R.layout.dialog_reward);

        userManager = ServiceRegistry.getUserManager();
        userManager.addLoginListener(loginListener);

        this.context = context;
        this.sendListener = listener;
        this.mediaInfo = mediaInfo;
        animController = new GiftComboController((ViewGroup)findViewById(R.id.root), mediaInfo);
        // The same listener gets onComboEnded from the combo controller and the send results from
        // sendGift.
        animController.setListener(listener);

        configureWindow();
        bindViews();
        loadData();
        SyncManager.getInstance().register(syncListener, SyncEvent.SyncType.REWARD_UPDATE);
    }

    private void configureWindow(){
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog spans the full screen width and sits at the bottom of the screen.
            lp.width = ScreenUtils.getScreenWidth();
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottomAnim);
        }
    }

    private void bindViews(){
        // Four placeholders fill one row, since each item is a quarter of the screen wide, before
        // any gift data arrives.
        for (int i = 0; i< 4; i++){
            Gift model = new Gift();
            gifts.add(model);
        }
        giftDisplay = (RelativeLayout) findViewById(R.id.gift_display);
        giftDisplay.setOnClickListener(this);
        sendButton = (FrameLayout) findViewById(R.id.send_gift);
        sendButton.setOnClickListener(this);
        diamondsLayout = (LinearLayout) findViewById(R.id.diamonds);
        diamondsLayout.setOnClickListener(this);
        // The balance area shows only when the user is logged in; loginListener shows it later.
        diamondsLayout.setVisibility(userManager.isLoggedIn() ? View.VISIBLE : View.GONE);

        giftList = (RecyclerView) findViewById(R.id.list);
        adapter = new GiftAdapter();
        giftList.setAdapter(adapter);
        // With no item animator, notifyItemChanged redraws the selection without a change
        // animation.
        giftList.setItemAnimator(null);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftList.setLayoutManager(manager);
        giftList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        diamondCountText = (TextView) findViewById(R.id.diamond_count);
    }

    private void loadData(){
        loadGifts();
        refreshDiamonds();
    }

    private void loadGifts(){
        // Cached data fills the list at once, and the network reply then replaces it and refreshes
        // the cache. An empty result from either source leaves the list as it was.
        GiftResponse cache = RewardCache.loadGiftList();
        if (cache != null && !CollectionUtils.isEmpty(cache.getData())) {
            gifts.clear();
            gifts.addAll(cache.getData());
            adapter.notifyDataSetChanged();
        }

        GatewayApi.getGiftList(new ResponseCallback<GiftResponse>() {
            @Override
            public void onSuccess(GiftResponse response) {
                if (response != null && !CollectionUtils.isEmpty(response.getData())) {
                    gifts.clear();
                    gifts.addAll(response.getData());
                    adapter.notifyDataSetChanged();
                    RewardCache.saveGiftList(response);
                }
            }
        });
    }

    private void refreshDiamonds(){
        GatewayApi.getBalance(new ResponseCallback<BaseDataApiModel<Long>>() {
            @Override
            public void onSuccess(BaseDataApiModel<Long> model) {
                // The send button appears only after the balance request answers, with either a
                // value or an error. On error the text shows 0, but the diamonds field keeps its
                // previous value.
                if (model != null && model.getData() != null) {
                    sendButton.setVisibility(View.VISIBLE);
                    diamonds = model.getData();
                    setDiamondText(diamonds);
                }
            }

            @Override
            public void onError(Throwable e) {
                setDiamondText(0);
                sendButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gift_display) {

            // This goes through the overridden cancel, which also removes the listeners.
            this.cancel();

        } else if (v.getId() == R.id.diamonds) {

            NavigationUtils.openRechargeDiamond(context);
            RewardAnalytics.trackGiftRechargeClick();

        } else if (v.getId() == R.id.send_gift){
            // A negative index means nothing is selected, so nothing is sent.
            if (selectedIndex < 0) {
                return;
            }
            sendGift(gifts.get(selectedIndex));
        }
    }

    /**
     * The checks run in order and only the first failing one acts. No network shows a toast, a
     * logged-out user gets the login dialog, and too few diamonds opens the top-up dialog. Sending
     * to oneself shows a toast, and a gift not yet on disk is downloaded; only when all pass is
     * the gift sent. A null mediaInfo passes the self check and then sends nothing.
     */
    private void sendGift(final Gift gift) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastRes(R.string.g_network_error);

        } else if (!userManager.isLoggedIn()) {
            userManager.createLoginDialog((Activity)context, new IUserManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    refreshDiamonds();
                }
            }, IUserManager.LoginSource.REWARD);

            // The gift is not sent after login succeeds; only the balance is refreshed, so the
            // user must tap again.
            RewardAnalytics.trackGiftSendingDefault(gift, mediaInfo);

        } else if (!hasEnoughDiamonds(gift)) {

            // hasEnoughDiamonds has already opened the top-up dialog, so this branch only records
            // the attempt.
            RewardAnalytics.trackGiftSendingZero(gift, mediaInfo);

        } else if (mediaInfo != null && UserBadges.isCurrentUid(mediaInfo.getOwnerId())){

            ToastUtils.showToastRes(R.string.reward_not_send_self);

        } else if (!GiftPlayQueue.getInstance().isDownloaded(gift)) {

            // This branch only downloads. The gift is not sent, so the user must tap again. The
            // loading dialog closes on onSuccess or onFailure; otherwise it can be cancelled by
            // hand.
            final Dialog loadProgress = DialogHelper.showLoading(context, false, null);
            loadProgress.setCancelable(true);
            GiftPlayQueue.getInstance().playGift(gift, new DownloadStateListener() {
                @Override
                public void onSuccess(DownloadInfo model) {
                    loadProgress.dismiss();
                }

                @Override public void onPending(DownloadInfo model) {}
                @Override public void onStart(DownloadInfo model) {}
                @Override public void onProgress(DownloadInfo model) {}
                @Override public void onCancel(DownloadInfo model) {}
                @Override public void onFailure(DownloadInfo model) {
                    loadProgress.dismiss();
                }
                @Override public void onError(DownloadInfo model) {}
            });

        } else if (mediaInfo != null) {

            // The combo and balance update at once, ahead of the server reply, e.g. a balance of
            // 100 with a 30-diamond gift shows 70. The local value is replaced the next time
            // refreshDiamonds succeeds.
            animController.showCombo(gift);

            diamonds -= gift.getDiamondCount();
            setDiamondText(diamonds);

            // Sends to the media owner for this media item. Success is reported only when the
            // response is non-null.
            GatewayApi.sendGift(mediaInfo.getOwnerMageId(), mediaInfo.getId(), gift.getId(), new ResponseCallback<GiftSendResponse>() {
                @Override
                public void onSuccess(GiftSendResponse response) {
                    if (response != null) {
                        if (sendListener!=null) {
                            sendListener.onGiftSent(gift);
                        }
                        RewardAnalytics.trackGiftEvent("suc", "");
                    }
                }
                @Override
                public void onError(Throwable e) {
                    if (sendListener!=null) {
                        sendListener.onGiftFailed(gift, e);
                    }
                    // Only an MGHttpException produces a toast and a failure event with the API
                    // error code; other errors reach only the listener.
                    if (e instanceof MGHttpException) {
                        MGHttpException exception = ((MGHttpException) e);
                        int errorCode = exception.getApiErrorCode();
                        showSendError(errorCode);
                        RewardAnalytics.trackGiftEvent("fail", "errorCode:"+errorCode);
                    }
                }
            });
        }
    }

    private void showSendError(int errorCode){
        switch (errorCode) {
            // API error code 4 shows the same message as the local self-send check, and any other
            // code is shown raw.
            case 4:
                ToastUtils.showToastRes(R.string.reward_not_send_self);
                break;
            default:
                ToastUtils.showToast("send error:"+errorCode);
                break;
        }
    }

    private void setDiamondText(long count){
        diamondCountText.setText(String.valueOf(count));
    }

    /**
     * A balance equal to the price passes, e.g. 30 for a 30-diamond gift. A balance of 29 fails
     * and opens the top-up dialog as a side effect.
     */
    private boolean hasEnoughDiamonds(Gift gift){
        if (diamonds < gift.getDiamondCount()) {
            showTopUpDialog();
            return false;
        }
        return true;
    }

    private void showTopUpDialog(){
        // The right button opens the recharge page, and the left button, the right button and the
        // dialog's appearance each record an analytics event.
        topUpDialog = CommonDialog.create(context)
                .setContentRes(R.string.reward_top_up_tips)
                .setRightTextRes(R.string.reward_top_up2)
                .setListener(new CommonDialog.Listener() {

                    @Override
                    public void onLeftClick() {
                        RewardAnalytics.trackRechargeCancel();
                    }

                    @Override
                    public void onRightClick() {
                        NavigationUtils.openRechargeDiamond(context);
                        RewardAnalytics.trackRechargeConfirm();
                    }

                    @Override
                    public void onDismiss(boolean fromButton) {

                    }

                    @Override
                    public void onSingleButtonClick() {

                    }
                })
                .showUncancelable();
        RewardAnalytics.trackRechargeWindowClick();
    }

    public interface GiftSelectListener {
        void onGiftSelected(Gift model, int index);
    }

    public interface GiftSendListener {
        void onGiftSent(Gift model);
        void onGiftFailed(Gift gift, Throwable err);
        void onComboEnded(Gift gift);
    }

    @Override
    public void cancel() {
        // Clearing sendListener stops send callbacks from reaching the caller after the dialog
        // closes. Removing the login and sync listeners stops them refreshing this dialog.
        super.cancel();
        sendListener = null;
        userManager.removeLoginListener(loginListener);
        SyncManager.getInstance().unregister(syncListener, SyncEvent.SyncType.REWARD_UPDATE);
    }

    private class GiftViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView value;

        private GiftViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            value = (TextView) itemView.findViewById(R.id.value);

            // A quarter of the screen width per item fits four items across.
            int width = ScreenUtils.getScreenWidth() / 4;
            itemView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private void bind(final Gift gift, final int index){
            ImageBinder.bindUrlWithPlaceholder(icon, ImageUrlBuilder.buildSquareUrl(gift.getPreviewUrl(),
                    context.getResources().getDimensionPixelSize(R.dimen.general_size_64dp)), R.drawable.icon_gift_default);
            title.setText(gift.getTitle());
            value.setText(String.valueOf(gift.getDiamondCount()));
            // Highlight follows selectedIndex, so rebinding the old item clears its highlight.
            icon.setSelected(selectedIndex == index);
            itemView.setOnClickListener(view -> {
                // Only the old item is rebound; this item's icon is marked directly below.
                if (selectedIndex != index) {
                    int oldIndex = selectedIndex;
                    selectedIndex = index;
                    adapter.notifyItemChanged(oldIndex);
                }
                icon.setSelected(true);
                if (giftAnimController != null) {
                    giftAnimController.onGiftSelected(gift, index);
                    adapter.notifyItemChanged(selectedIndex);
                }
                // Choosing any gift, even the same one again, closes the running combo so that its
                // count is reported before a new one starts.
                animController.updateCombo(0);
                RewardAnalytics.trackGiftSelect(gift, mediaInfo);
            });
        }
    }

    private class GiftAdapter extends RecyclerView.Adapter<GiftViewHolder> {
        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GiftViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.dialog_reward_item, parent, false));
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int position) {
            holder.bind(gifts.get(position), position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return gifts == null ? 0 : gifts.size();
        }
    }

}
