/*
 * Shows a duet vote panel in which the left hand and name belong to the video owner and the right
 * ones belong to the duet owner. bind accepts only duet videos that have a duet owner id, inflates
 * the views on first use, caches the counts, then fills names, hands and the progress bar. Tapping
 * a hand before any vote writes the vote into the bound MGMediaInfo, redraws from it, plays a
 * half-screen like animation in the container, dispatches a DUET_PK SyncEvent and sends the vote
 * through GatewayApi. After a vote, only the side that was chosen replays its animation. All
 * display methods read the vote state from the bound video object, not from this class.
 */
package com.calbenor.android.ui.ugc.videodetail.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.ui.widgets.likeanim.LikeAnimView;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.StatefulLottieView;

public class DuetPkPanel {
    private View rootView;
    private TextView leftCountText, rightCountText;
    private View leftProgress, rightProgress;
    private StatefulLottieView leftHand, rightHand;
    private Activity activity;
    private MGMediaInfo mediaInfo;
    private FrameLayout container;
    /**
     * Counts copied from the video in bind; the click handlers derive the new count and the
     * SyncEvent numbers from these, while updateProgress reads the counts from the video itself.
     */
    private int leftCount, rightCount;
    private LikeAnimView likeAnim;

    public DuetPkPanel(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public void initViews() {
        if (rootView == null) {
            // Inflated with no parent, so it is not shown here; getRootView hands it out for
            // placement and returns null until this runs. The null check turns repeat calls into
            // no-ops.
            rootView = activity.getLayoutInflater().inflate(R.layout.video_detail_duet_pk, null);

            leftCountText = rootView.findViewById(R.id.pk_num_left);
            rightCountText = rootView.findViewById(R.id.pk_num_right);
            leftProgress = rootView.findViewById(R.id.progress_left);
            rightProgress = rootView.findViewById(R.id.progress_right);
            leftHand = rootView.findViewById(R.id.pk_left);
            rightHand = rootView.findViewById(R.id.pk_right);

            // Each hand is configured with two drawables and a Lottie JSON asset name, which
            // showState, showDoneImage and playAnimation use later.
            leftHand.setState(
                    R.drawable.video_detail_duet_pk_hand_left,
                    R.drawable.video_detail_duet_pk_hand_red,
                    "pk_hand_red.json");
            rightHand.setState(
                    R.drawable.video_detail_duet_pk_hand_right,
                    R.drawable.video_detail_duet_pk_hand_blue,
                    "pk_hand_blue.json");

            // Three cases: with no bound video it only animates; if a vote was already cast it
            // replays only when that vote was for this side (isSupportAuthor true means left);
            // otherwise it records a new left vote.
            leftHand.setOnClickListener(v -> {
                if (mediaInfo == null) {
                    leftHand.playAnimation();
                } else if (mediaInfo.getVideo().isVote()) {
                    if (mediaInfo.getVideo().isSupportAuthor()) {
                        leftHand.playAnimation();
                        playLikeAnim(true);
                    }
                } else {
                    VideoDetailStatistics.getInstance(activity).reportSupport(mediaInfo, mediaInfo.getOwnerId());
                    mediaInfo.getVideo().setVote(true);
                    mediaInfo.getVideo().setSupportAuthor(true);
                    // The model is written before updateHands and updateProgress because both read
                    // it. Example: counts 4 and 2 become 5 and 2, so the bar splits 5/7 against
                    // 2/7.
                    mediaInfo.getVideo().setPkLeftCount(leftCount + 1);
                    updateHands();
                    updateProgress();
                    leftHand.playAnimation();
                    playLikeAnim(true);
                    SyncEvent syncEvent = new SyncEvent(SyncEvent.SyncType.DUET_PK, mediaInfo.getId());
                    // The event marks the side as -1 for left or 1 for right and carries both
                    // resulting counts.
                    syncEvent.setVoteFlag(-1);
                    syncEvent.setVoteLeftCount(leftCount + 1);
                    syncEvent.setVoteRightCount(rightCount);
                    SyncManager.getInstance().dispatch(syncEvent);
                    GatewayApi.voteDuetPk(mediaInfo.getId(), true);
                }
            });

            // Same flow as the left hand, but a right vote sets isSupportAuthor to false, credits
            // the duet owner id and uses flag 1.
            rightHand.setOnClickListener(v -> {
                if (mediaInfo == null) {
                    rightHand.playAnimation();
                } else if (mediaInfo.getVideo().isVote()) {
                    if (!mediaInfo.getVideo().isSupportAuthor()) {
                        rightHand.playAnimation();
                        playLikeAnim(false);
                    }
                } else {
                    VideoDetailStatistics.getInstance(activity).reportSupport(mediaInfo, mediaInfo.getVideo().getDuetOwnerId());
                    mediaInfo.getVideo().setVote(true);
                    mediaInfo.getVideo().setSupportAuthor(false);
                    mediaInfo.getVideo().setPkRightCount(rightCount + 1);
                    updateHands();
                    updateProgress();
                    rightHand.playAnimation();
                    playLikeAnim(false);
                    SyncEvent syncEvent = new SyncEvent(SyncEvent.SyncType.DUET_PK, mediaInfo.getId());
                    syncEvent.setVoteFlag(1);
                    syncEvent.setVoteLeftCount(leftCount);
                    syncEvent.setVoteRightCount(rightCount + 1);
                    SyncManager.getInstance().dispatch(syncEvent);
                    GatewayApi.voteDuetPk(mediaInfo.getId(), false);
                }
            });
        }
    }

    /**
     * Null media, non-duet videos and duets without a duet owner id are ignored, so the previously
     * bound data and views stay as they were.
     */
    public void bind(MGMediaInfo mediaInfo) {
        if (mediaInfo != null && mediaInfo.getVideo() != null
                && mediaInfo.getVideo().isDueted() &&
                !TextUtils.isEmpty(mediaInfo.getVideo().getDuetOwnerId())) {
            this.mediaInfo = mediaInfo;
            // Views must exist before bindUsers, which uses them without null checks.
            if (rootView == null) initViews();
            this.leftCount = mediaInfo.getVideo().getPkLeftCount();
            this.rightCount = mediaInfo.getVideo().getPkRightCount();
            bindUsers();
        }
    }

    private void bindUsers() {
        leftCountText.setVisibility(View.VISIBLE);
        rightCountText.setVisibility(View.VISIBLE);
        TextView leftUser = rootView.findViewById(R.id.pk_user_left);
        TextView rightUser = rootView.findViewById(R.id.pk_user_right);

        // Listeners are reassigned on every bind and read the mediaInfo field at click time, so a
        // click targets the most recently bound video.
        leftUser.setOnClickListener(v -> {
            String ownerId = mediaInfo.getOwnerId();
            VideoDetailStatistics.getInstance(activity).reportNickClick(mediaInfo, ownerId);
            NavigationUtils.openUserInfoById(rootView.getContext(), ownerId,
                    UgcVideoHelper.isCurrentUserVideo(activity, ownerId) ? "VIDEO_DETAIL" : "VD_DUET");
        });

        rightUser.setOnClickListener(v -> {
            String duetOwnerId = mediaInfo.getVideo().getDuetOwnerId();
            VideoDetailStatistics.getInstance(activity).reportNickClick(mediaInfo, duetOwnerId);
            NavigationUtils.openUserInfoById(rootView.getContext(), duetOwnerId,
                    UgcVideoHelper.isCurrentUserVideo(activity, duetOwnerId) ? "VIDEO_DETAIL" : "VD_DUET");
        });

        leftUser.setText("@" + mediaInfo.getOwnerName());
        rightUser.setText("@" + mediaInfo.getVideo().getDuetOwnerName());

        updateHands();
        updateProgress();
    }

    /**
     * Only one like animation exists at a time: while likeAnim is non-null a new call does
     * nothing, and the end listener removes the view and clears the field. The view is a square
     * half the screen width, centred vertically, with margin 0 for the left half or half the width
     * for the right; on a 1080 px screen it is 540 by 540 at x 0 or x 540.
     */
    private void playLikeAnim(boolean isLeft) {
        if (likeAnim == null) {
            likeAnim = new LikeAnimView(activity);
            if (isLeft) {
                likeAnim.setDrawable(R.drawable.ic_duet_hand_red);
            } else {
                likeAnim.setDrawable(R.drawable.ic_duet_hand_blue);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth() / 2,
                    ScreenUtils.getScreenWidth() / 2);
            params.gravity = Gravity.CENTER_VERTICAL;
            if (isLeft) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = ScreenUtils.getScreenWidth() / 2;
            }
            container.addView(likeAnim, params);
            likeAnim.playAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    container.removeView(likeAnim);
                    likeAnim = null;
                }
            });
        }
    }

    /**
     * No vote puts both hands in their false state. A right vote (isSupportAuthor false) shows the
     * left hand in state true and the right hand's done image; a left vote does the reverse.
     */
    private void updateHands() {
        if (!mediaInfo.getVideo().isVote()) {
            leftHand.showState(false);
            rightHand.showState(false);
        } else if (!mediaInfo.getVideo().isSupportAuthor()) {
            leftHand.showState(true);
            rightHand.showDoneImage();
        } else {
            leftHand.showDoneImage();
            rightHand.showState(true);
        }
    }

    /**
     * Local counts shadow the fields and come from the video. Weights split the LinearLayout: 30
     * and 10 give 0.75 and 0.25. A sum of zero or less gives both a weight of 1, so the halves are
     * equal and there is no division by zero.
     */
    private void updateProgress() {
        leftCountText.setText(String.valueOf(mediaInfo.getVideo().getPkLeftCount()));
        rightCountText.setText(String.valueOf(mediaInfo.getVideo().getPkRightCount()));
        int leftCount = mediaInfo.getVideo().getPkLeftCount();
        int rightCount = mediaInfo.getVideo().getPkRightCount();

        float left, right;
        if (leftCount + rightCount <= 0) {
            left = right = 1;
        } else {
            left = (float) leftCount / (leftCount + rightCount);
            right = (float) rightCount / (leftCount + rightCount);
        }
        ((LinearLayout.LayoutParams) leftProgress.getLayoutParams()).weight = left;
        ((LinearLayout.LayoutParams) rightProgress.getLayoutParams()).weight = right;
        // Weights are changed directly on the existing params, so a new layout pass has to be
        // requested.
        leftProgress.requestLayout();
        rightProgress.requestLayout();
    }

    public View getRootView() {
        return rootView;
    }
}
