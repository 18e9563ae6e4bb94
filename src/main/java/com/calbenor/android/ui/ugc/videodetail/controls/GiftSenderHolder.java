/*
 * Runs the gift controls of a video page: a reward button that opens RewardDialog, a bouncing
 * guide text, and a strip with up to three gift senders' avatars and a total count. When media
 * info loads, the reward button is shown only for owners with the verified flag, and the sender
 * list is fetched once through GatewayApi.getGiftPopList. Gift events from the dialog reach the
 * host through GiftSenderCallback. Closing the dialog may offer to follow the owner and then
 * scrolls the list. The guide animation is started from outside and is cancelled when the page
 * turns invisible or is destroyed.
 */
package com.calbenor.android.ui.ugc.videodetail.controls;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.reward.RewardDialog;
import com.calbenor.android.ui.ugc.reward.util.RewardAnalytics;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.android.ui.ugc.reward.bean.GiftPopList;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.ld.presenter.BaseVideoPagePresenter;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.ui.ugc.videodetail.widget.VideoDetailRecyclerView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.model.detail.GiftUserDetail;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.widget.StatefulLottieView;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.followview.FollowSourceHelper;

import java.util.List;

public class GiftSenderHolder extends BaseVideoPagePresenter {
    private View giftSenderLayout;
    private TextView giftCountText;
    private View giftIconContainer1;
    private View giftIconContainer2;
    private View giftIconContainer3;
    private ImageView giftIcon1;
    private ImageView giftIcon2;
    private ImageView giftIcon3;
    private TextView rewardGuideText;
    private ValueAnimator guideAnimator;
    private StatefulLottieView rewardLayout;
    /**
     * Set as soon as a gift-list request is sent, not when it succeeds, so a failed request is not
     * retried on later loads.
     */
    private boolean giftListLoaded;
    /**
     * True once the open dialog reports a sent gift. It is reset in showRewardDialog and read when
     * the dialog is dismissed.
     */
    private boolean giftSent;
    /**
     * The most recently opened reward dialog. startGuideAnimation checks it so the guide never
     * shows over an open panel.
     */
    private RewardDialog dialog;
    private GiftSenderCallback callback;
    private VideoDetailRecyclerView recyclerView;

    /**
     * The callback is the only route for gift-combo and panel-closed events to reach the host.
     */
    GiftSenderHolder(View view, VideoDetailFragment fragment, GiftSenderCallback callback) {
        super(fragment);
        this.callback = callback;
        bindViews(view);
    }

    @Override
    protected void onInfoLoaded(MGMediaInfo info, boolean update) {
        // At most one sender list is requested per holder. requestGiftList returns early for
        // owners without the verified flag and leaves this flag false, so a later load can try
        // again.
        if (!giftListLoaded) {
            requestGiftList();
        }
        // The reward button appears only for owners with the verified flag. Only then is its show
        // statistic reported, through runWhenVisible.
        rewardLayout.setVisibility(UserBadges.hasVerifiedFlag(info.getOwnerVip()) ? View.VISIBLE : View.GONE);
        if (rewardLayout.getVisibility() == View.VISIBLE) {
            view.runWhenVisible(() -> VideoDetailStatistics.getInstance(activity).reportGiftOnce(view, info));
        }
    }

    @Override
    public void onPageShow() {
        // The guide text never carries over between pages; startGuideAnimation must show it again.
        rewardGuideText.setVisibility(View.GONE);
    }

    @Override
    public void onPageHide() {
        rewardGuideText.setVisibility(View.GONE);
    }

    @Override
    public void onInvisible() {
        // Only the animator is stopped here; the guide text keeps its visibility until the page is
        // shown or hidden.
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
    }

    @Override
    public void onDestroy() {
        if (guideAnimator != null) {
            guideAnimator.cancel();
        }
    }

    private void bindViews(View root) {
        // Most views come from the inherited view's findViewByIdSafe, while the reward button and
        // guide text are looked up on the root passed in.
        recyclerView = (VideoDetailRecyclerView) view.findViewByIdSafe(R.id.video_detail_recyclerview_id);
        giftSenderLayout = view.findViewByIdSafe(R.id.gift_sender_layout);
        giftCountText = (TextView) view.findViewByIdSafe(R.id.gift_sender_count);
        giftIconContainer1 = view.findViewByIdSafe(R.id.gift_sender_icon1_container);
        giftIconContainer2 = view.findViewByIdSafe(R.id.gift_sender_icon2_container);
        giftIconContainer3 = view.findViewByIdSafe(R.id.gift_sender_icon3_container);
        giftIcon1 = (ImageView) view.findViewByIdSafe(R.id.gift_sender_icon1);
        giftIcon2 = (ImageView) view.findViewByIdSafe(R.id.gift_sender_icon2);
        giftIcon3 = (ImageView) view.findViewByIdSafe(R.id.gift_sender_icon3);
        // Tapping the sender strip opens the owner's reward chart. Nothing happens without media
        // info or an owner id.
        giftSenderLayout.setOnClickListener(v -> {
            MGMediaInfo info = getMediaInfo();
            if (info == null || TextUtils.isEmpty(info.getOwnerMageId())) {
                return;
            }
            NavigationUtils.openRewardChart(giftSenderLayout.getContext(), info.getOwnerMageId());
            VideoDetailStatistics.getInstance(giftSenderLayout.getContext()).reportRewardListTop();
        });

        rewardLayout = (StatefulLottieView) root.findViewById(R.id.reward_layout);
        // Both drawable states use the same gift icon, and gift.json is the animation.
        rewardLayout.setState(R.drawable.icon_gift, R.drawable.icon_gift, "gift.json", false);
        rewardGuideText = (TextView) root.findViewById(R.id.reward_guide);
        // Plays the gift animation once, half a second after binding.
        rewardLayout.postDelayed(() -> rewardLayout.playAnimation(), 500);
        // The button and the guide text share one debounced listener, so both open the dialog and
        // report the same statistic.
        View.OnClickListener onClickListener = v -> {
            showRewardDialog();
            VideoDetailStatistics.getInstance(activity).reportGiftPlay();
        };
        ViewUtils.setDebouncedClickListener(rewardLayout, onClickListener);
        ViewUtils.setDebouncedClickListener(rewardGuideText, onClickListener);
    }

    private void requestGiftList() {
        MGMediaInfo info = getMediaInfo();
        // Uses the same verified-flag test as onInfoLoaded, so the strip only appears alongside a
        // visible reward button.
        if (info == null || TextUtils.isEmpty(info.getOwnerMageId()) || !UserBadges.hasVerifiedFlag(info.getOwnerVip())) {
            return;
        }
        giftListLoaded = true;
        GatewayApi.getGiftPopList(info.getOwnerMageId(), new ResponseCallback<GiftPopList>() {
            @Override
            public void onSuccess(final GiftPopList giftPopList) {
                // An empty or missing list leaves the strip hidden. Errors go only to the base
                // callback.
                if (giftPopList != null && !CollectionUtils.isEmpty(giftPopList.getData())) {
                    showGiftSenders(giftPopList.getData(), giftPopList.getCount());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    private void showGiftSenders(List<GiftUserDetail> data, int count) {
        // The number shown comes from the response's count, not from data.size(). For example, a
        // count of 12 with 5 entries in data shows three avatars and the number 12.
        giftSenderLayout.setVisibility(View.VISIBLE);
        GiftUserDetail icon1 = null;
        GiftUserDetail icon2 = null;
        GiftUserDetail icon3 = null;
        // Takes the first three entries. With only two entries, the third container keeps whatever
        // visibility it had before.
        for (int i = 0; i < data.size(); i++) {
            if (i == 0) {
                icon1 = data.get(0);
            } else if (i == 1) {
                icon2 = data.get(1);
            } else if (i == 2) {
                icon3 = data.get(2);
            }
        }
        if (icon1 != null) {
            giftIconContainer1.setVisibility(View.VISIBLE);
            ImageBinder.bindUrl(giftIcon1, icon1.icon);
        }
        if (icon2 != null) {
            giftIconContainer2.setVisibility(View.VISIBLE);
            ImageBinder.bindUrl(giftIcon2, icon2.icon);
        }
        if (icon3 != null) {
            giftIconContainer3.setVisibility(View.VISIBLE);
            ImageBinder.bindUrl(giftIcon3, icon3.icon);
        }
        giftCountText.setText(String.valueOf(count));
    }

    void showRewardDialog() {
        MGMediaInfo info = getMediaInfo();
        // The dialog opens only while the page is visible now. info may still be null and is
        // passed on unchanged.
        if (!view.isVisibleNow()) {
            return;
        }
        rewardGuideText.setVisibility(View.GONE);
        // A new dialog is built on every call. A sent gift only marks giftSent; the host hears of
        // it when the combo ends, through onComboEnded.
        dialog = new RewardDialog(activity, new RewardDialog.GiftSendListener() {
            @Override
            public void onGiftSent(Gift gift) {
                giftSent = true;
            }

            @Override
            public void onGiftFailed(Gift gift, Throwable e) {
            }

            @Override
            public void onComboEnded(Gift gift) {
                callback.onGiftSent(gift);
            }
        }, info);
        dialog.show();
        // The listener is set after show(). It uses the info captured when the dialog opened to
        // decide on the follow prompt.
        dialog.setOnDismissListener(dialog -> {
            // Offer to follow the owner after a gift was sent to an unfollowed video
            if (giftSent && info != null && !info.isFollowed()) {
                showFollowPrompt();
            }
            callback.onPanelClosed();
            // Targets the first row after the adapter's headers; for example, with two headers it
            // scrolls to position 3.
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getHeaderCount() + 1);
        });
        RewardAnalytics.trackGiftWindowShow();
        // Cleared after show() so that a flag left by an earlier dialog does not carry into this
        // one.
        giftSent = false;
    }

    private void showFollowPrompt() {
        // Reads the media info afresh, so the follow goes to the owner of the info that is current
        // when the prompt opens.
        final MGMediaInfo info = getMediaInfo();
        if (info == null) {
            return;
        }
        CommonDialog.create(activity).
                setContentRes(R.string.reward_then_follow).
                setListener(new CommonDialog.Listener() {
                    @Override
                    public void onSingleButtonClick() {
                    }

                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // Only the right button follows the owner; the other buttons and dismissal
                        // do nothing. The follow passes the current follow source id and no
                        // callback.
                        ServiceRegistry.getFollowManager().followUser(info.getOwnerId(), FollowSourceHelper.getSourceInfo().id, null);
                    }

                    @Override
                    public void onDismiss(boolean isLogin) {
                    }
                }).display();
    }

    void startGuideAnimation() {
        // The guide is skipped when the reward button is hidden or the reward dialog is showing.
        if (rewardLayout.getVisibility() != View.VISIBLE || (dialog != null && dialog.isShowing())) {
            return;
        }
        rewardGuideText.setVisibility(View.VISIBLE);
        // Moves the text 10 dp up and back, 600 ms each way, repeating until a later start, the
        // page turning invisible (onInvisible) or its destroy (onDestroy) cancels it.
        if (guideAnimator != null) {
            // Cancelling the previous animator keeps a single bounce running on the text.
            guideAnimator.cancel();
        }
        // Animates from 0 to minus 10 dp, which moves the text upward; for example, that is -30 px
        // at density 3.
        guideAnimator = ObjectAnimator.ofFloat(rewardGuideText, "translationY", 0, -ScreenUtils.dpToPx(10));
        guideAnimator.setRepeatMode(ValueAnimator.REVERSE);
        guideAnimator.setRepeatCount(ValueAnimator.INFINITE);
        guideAnimator.setDuration(600);
        guideAnimator.start();
    }
}
