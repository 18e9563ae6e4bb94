/*
 * Drives the like button, the double-tap heart and a likes panel that shows liker avatars with a
 * count. Taps go through likeClickListener, which reports statistics, ignores taps while a request
 * is in flight, calls addLike or deleteLike, and dispatches a SyncEvent. onInfoLoaded and
 * onSyncInfo refresh the icon, count and panel, then may scroll the comment list to position 1.
 * onLikeStateChanged appends liker users. likeHandler, scrollRunnable and autoScrollPending are
 * shared by the adapter attach listener and refreshLikesPanel. Together they schedule a likes-show
 * report one second after position 1 attaches while the panel is visible.
 */
package com.calbenor.android.ui.ugc.videodetail.controls;

import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.entity.like.LikeResponse;
import com.calbenor.android.entity.like.LikeUser;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.comment.treecomment.CommentListAdapter;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.ld.presenter.BaseVideoPagePresenter;
import com.calbenor.android.ui.ugc.videodetail.ld.data.LikeData;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.ui.ugc.videodetail.widget.VideoDetailRecyclerView;
import com.calbenor.android.wallet.mission.database.MissionDbWriter;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.MGHttpException;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.network.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LikeHolder extends BaseVideoPagePresenter {
    private ImageView likeIcon;
    private TextView likeCountText;
    private ViewGroup likeLayout;
    private View likesPanel;
    private View likesContainer;
    /**
     * The five avatar slots of the likes panel. showLikeAvatars fills them in order and hides the
     * rest.
     */
    private ImageView[] likeIcons = new ImageView[5];
    private TextView likeNumText;
    /**
     * Runs the delayed likes-show report and removes double-tap hearts. Because it is built with
     * no arguments, it uses the looper of the thread that constructs the holder.
     */
    private Handler likeHandler = new Handler();
    /**
     * True while an add or delete request is in flight. Further taps are ignored until that
     * request's callback clears it.
     */
    private boolean likeRequesting = false;
    /**
     * Holds users from like-state updates, appended as they arrive. The current user is added only
     * to the copy that refreshLikesPanel builds.
     */
    private List<LikeUser> likeUsers = new ArrayList<>();
    /**
     * True while adapter position 1 is attached, so a panel refresh can schedule the show report.
     */
    private boolean autoScrollPending = false;
    /**
     * The single pending show report. Each new schedule removes the old one first, so at most one
     * waits on likeHandler.
     */
    private Runnable scrollRunnable = null;
    private CommentListAdapter commentAdapter;
    private VideoDetailRecyclerView recyclerView;
    private ConstraintLayout rootLayout;
    /**
     * Serves both the like button and the double tap on rootLayout. Statistics are reported before
     * the in-flight check, so taps during a request still count. Without a network, only a toast
     * is shown and nothing is sent.
     */
    private View.OnClickListener likeClickListener = v -> {
        MGMediaInfo info = getMediaInfo();
        if (info == null) {
            return;
        }
        if (v == likeLayout) {
            if (!info.isLiked()) {
                VideoDetailStatistics.getInstance(activity).reportButtonLike();
            } else {
                VideoDetailStatistics.getInstance(activity).reportButtonUnlike();
            }
        } else if (v == rootLayout) {
            VideoDetailStatistics.getInstance(activity).reportDoubleTapLike();
        }
        if (likeRequesting) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastRes(R.string.g_network_error);
        } else {
            if (!info.isLiked()) {
                like();
            } else {
                dislike();
            }
            // The event is dispatched right after the request starts, not on its result. Its type
            // is chosen from the info's liked state at that moment, and it carries the page
            // entity.
            final SyncEvent event = new SyncEvent(
                    info.isLiked() ? SyncEvent.SyncType.DISLIKE : SyncEvent.SyncType.LIKE,
                    info.getId());
            event.setEntity(activity.getEntity());
            SyncManager.getInstance().dispatch(event);
        }
    };
    private CommentListAdapter.ViewAttachListener attachListener = new CommentListAdapter.ViewAttachListener() {
        @Override
        public void onViewAttached(int position) {
            // Position 1 is the row that scrollToLikes scrolls to. When that row attaches while
            // the panel is visible, the show report is scheduled for one second later.
            if (position == 1) {
                autoScrollPending = true;
                if (likesContainer != null && likesContainer.getVisibility() == View.VISIBLE) {
                    if (scrollRunnable != null) {
                        likeHandler.removeCallbacks(scrollRunnable);
                    }
                    scrollRunnable = () -> {
                        LikeHolder.this.view.runWhenVisible(() -> VideoDetailStatistics.getInstance(activity).reportLikesShowOnce(LikeHolder.this.view, LikeHolder.this.getMediaInfo()));
                        if (commentAdapter != null) {
                            // Inside this lambda, this refers to the anonymous listener, so the
                            // listener unregisters itself after the first report runs.
                            commentAdapter.removeAttachListener(this);
                        }
                    };
                    likeHandler.postDelayed(scrollRunnable, 1000);
                }
            }
        }

        @Override
        public void onViewDetached(int position) {
            // If position 1 detaches within that second, the pending report is cancelled.
            if (position == 1) {
                autoScrollPending = false;
                if (scrollRunnable != null) {
                    likeHandler.removeCallbacks(scrollRunnable);
                }
            }
        }
    };

    LikeHolder(View view, VideoDetailFragment fragment) {
        super(fragment);
        this.rootLayout = (ConstraintLayout) view;
        // The panel is inflated here but not attached; whoever calls getLikesPanel places it.
        likesPanel = ViewUtils.inflate(activity, R.layout.video_detail_views_layout);
        recyclerView = (VideoDetailRecyclerView) fragment.findViewByIdSafe(R.id.video_detail_recyclerview_id);
        likeIcon = (ImageView) fragment.findViewByIdSafe(R.id.iv_video_like);
        likeCountText = (TextView) fragment.findViewByIdSafe(R.id.tv_video_like);
        likeLayout = (ViewGroup) fragment.findViewByIdSafe(R.id.like_layout);
        likeLayout.setOnClickListener(likeClickListener);
        likesContainer = likesPanel.findViewById(R.id.likes_container);
        likeNumText = (TextView) likesPanel.findViewById(R.id.like_num);
        likeIcons[0] = (ImageView) likesContainer.findViewById(R.id.sub_icon1);
        likeIcons[1] = (ImageView) likesContainer.findViewById(R.id.sub_icon2);
        likeIcons[2] = (ImageView) likesContainer.findViewById(R.id.sub_icon3);
        likeIcons[3] = (ImageView) likesContainer.findViewById(R.id.sub_icon4);
        likeIcons[4] = (ImageView) likesContainer.findViewById(R.id.sub_icon5);
        // Looks up the same list as recyclerView, this time through the activity, to register the
        // attach listener.
        commentAdapter = ((VideoDetailRecyclerView) activity.findViewById(R.id.video_detail_recyclerview_id)).getAdapter();
        commentAdapter.addAttachListener(attachListener);
        likesContainer.setOnClickListener(v -> {
            MGMediaInfo info = getMediaInfo();
            if (info == null) {
                return;
            }
            // At most five users go to the likes page. With five or fewer, likeUsers itself is
            // passed; it is an ArrayList, so the cast holds. The subList is copied into a new
            // ArrayList for the same reason.
            List<LikeUser> visibleUsers = likeUsers.size() > 5 ? new ArrayList<>(likeUsers.subList(0, 5)) : likeUsers;
            VideoDetailStatistics.getInstance(activity).reportLikesLikes();
            NavigationUtils.openLikes(
                    activity,
                    info.getId(),
                    info.getLikeCount(),
                    (ArrayList<LikeUser>) visibleUsers
            );
        });
    }

    @Override
    protected void onInfoLoaded(MGMediaInfo info, boolean update) {
        refreshLikeState();
        // Only an updated load scrolls to the likes row, while a sync always does.
        if (update) {
            scrollToLikes();
        }
    }

    @Override
    protected void onSyncInfo(MGMediaInfo info) {
        refreshLikeState();

        scrollToLikes();
    }

    /**
     * Refreshes the panel first, then the button icon and count from the current info. With no
     * info, only the panel call runs, and it returns early as well.
     */
    private void refreshLikeState() {
        refreshLikesPanel();
        final MGMediaInfo info = getMediaInfo();
        if (info != null) {
            if (info.isLiked()) {
                likeIcon.setImageResource(R.drawable.detail_ic_like);
            } else {
                likeIcon.setImageResource(R.drawable.detail_ic_unlike);
            }
            if (likeCountText != null) {
                int count = info.getLikeCount();
                // If formatting throws, the stack trace is printed and the old text stays.
                try {
                    likeCountText.setText(UgcVideoHelper.formatCount(count));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A double tap can only like, never unlike. The heart still plays on every double tap,
     * including on a video that is already liked.
     */
    public void onDoubleTapLike(float x, float y) {
        if (getMediaInfo() != null && !getMediaInfo().isLiked()) {
            likeClickListener.onClick(rootLayout);
        }
        playLikeAnimation(x, y);
    }

    /**
     * Adds a fresh ImageView on each tap. It is placed by margins from the parent's top-start
     * corner, so its top-left sits at the tap point, shifted down for duets.
     */
    private void playLikeAnimation(float x, float y) {
        MGMediaInfo info = getMediaInfo();
        ImageView imgMsg = new ImageView(activity);
        imgMsg.setId(R.id.layout_msg);
        // Duet videos show a card above the video, so the heart is shifted down by its height
        int duetOffset = info != null && info.getVideo() != null && info.getVideo().isDueted() ? activity.getResources().getDimensionPixelSize(R.dimen.video_detail_duet_pk_card_height) : 0;
        imgMsg.setImageResource(R.drawable.detail_ic_like_shadowless);
        imgMsg.clearAnimation();
        // The view must be in rootLayout before the ConstraintSet is cloned and applied, so that
        // the set has a child with this id to constrain.
        rootLayout.addView(imgMsg);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.connect(imgMsg.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, (int) x);
        constraintSet.connect(imgMsg.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) y + duetOffset);
        constraintSet.applyTo(rootLayout);

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.ugc_like_anim);

        // The heart is removed after twice the animation length, for example 600 ms for a 300 ms
        // animation.
        likeHandler.postDelayed(() -> {
            imgMsg.clearAnimation();
            rootLayout.removeView(imgMsg);
        }, animation.getDuration() * 2);

        imgMsg.startAnimation(animation);
    }

    private void dislike() {
        MGMediaInfo info = getMediaInfo();
        // Set before the call so that a second tap during the request is ignored; both callbacks
        // clear it.
        likeRequesting = true;
        GatewayApi.deleteLike(info.getId(), info.getRecoid(), new ResponseCallback<LikeResponse>() {
            @Override
            public void onSuccess(LikeResponse response) {
                likeRequesting = false;
                // A non-zero status is routed to this callback's onError, which clears the flag as
                // well.
                if (response.getStatus() != 0) {
                    onError(new MGHttpException("disLike fail"));
                }
            }

            @Override
            public void onError(Throwable e) {
                likeRequesting = false;
            }
        });
    }

    private void like() {
        MGMediaInfo info = getMediaInfo();
        // Mission progress is recorded when the request starts, whatever the result.
        MissionDbWriter.recordProgress(ServiceRegistry.getUserManager().getMageId(), "praise");
        likeRequesting = true;
        GatewayApi.addLike(info.getId(), info.getRecoid(), new ResponseCallback<LikeResponse>() {
            @Override
            public void onSuccess(LikeResponse response) {
                likeRequesting = false;
                if (response == null || response.getStatus() != 0) {
                    onError(new MGHttpException("like fail"));
                }
            }

            @Override
            public void onError(Throwable e) {
                likeRequesting = false;
            }
        });
    }

    private void refreshLikesPanel() {
        MGMediaInfo info = getMediaInfo();
        if (info == null) {
            return;
        }
        // Works on a copy so likeUsers is never changed. If the current user has liked the video,
        // their avatar, sized for 22 dp, goes first.
        List<LikeUser> likes = new LinkedList<>(likeUsers);
        User user = ServiceRegistry.getUserManager().getUser();
        if (info.isLiked() && user != null) {
            LikeUser me = new LikeUser();
            me.setIcon(ImageUrlBuilder.buildSquareUrl(user.getAvatarUrl(), ScreenUtils.dpToPx(22)));
            likes.add(0, me);
        }
        // The container and divider are always shown or hidden together.
        if (!CollectionUtils.isEmpty(likes)) {
            likesContainer.setVisibility(View.VISIBLE);
            likesPanel.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            showLikeAvatars(likes);
        } else {
            likesContainer.setVisibility(View.GONE);
            likesPanel.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        // Schedules the one-second show report if position 1 is already attached. This covers a
        // panel that becomes visible after the row attached.
        if (autoScrollPending && likesContainer != null && likesContainer.getVisibility() == View.VISIBLE) {
            if (scrollRunnable != null) {
                likeHandler.removeCallbacks(scrollRunnable);
            }
            scrollRunnable = () -> view.runWhenVisible(() -> VideoDetailStatistics.getInstance(activity).reportLikesShowOnce(view, info));
            likeHandler.postDelayed(scrollRunnable, 1000);
        }
    }

    private void showLikeAvatars(List<LikeUser> likes) {
        // All slots are hidden first, so a shorter list than before leaves no stale avatars.
        for (ImageView icon : likeIcons) {
            icon.setVisibility(View.GONE);
        }
        for (int i = 0; i < Math.min(likes.size(), likeIcons.length); i++) {
            likeIcons[i].setVisibility(View.VISIBLE);
            LikeUser likeUser = likes.get(i);
            ImageBinder.bindUrlWithPlaceholder(likeIcons[i], likeUser.getIcon(), R.drawable.home_user_header_default);
        }
        // The text shows the info's like count, not the number of avatars. Its left margin is then
        // set past the avatars: min(size, 5) times 18 dp plus 22 dp, so three avatars give 76 dp.
        likeNumText.setText(activity.getString(R.string.video_detail_other_like, getMediaInfo().getLikeCount()));
        ((ViewGroup.MarginLayoutParams) likeNumText.getLayoutParams()).leftMargin = Math.min(likes.size(), 5) * ScreenUtils.dpToPx(18) + ScreenUtils.dpToPx(22);
    }

    public View getLikesPanel() {
        return likesPanel;
    }

    @Override
    protected void onLikeStateChanged(LikeData likeData) {
        // Users are appended, not replaced, so each update adds to the list. An empty update only
        // refreshes the panel.
        if (likeUsers != null && !CollectionUtils.isEmpty(likeData.getLikeUsers())) {
            likeUsers.addAll(likeData.getLikeUsers());
        }
        refreshLikesPanel();
    }

    public List<LikeUser> getLikeUsers() {
        return likeUsers;
    }

    private void scrollToLikes() {
        // Checks again after 500 ms. It scrolls only if the media info exists, someone (or the
        // current user) liked it, the page is visible and the config asks for it.
        AppContext.getMainHandler().postDelayed(() -> {
            if (getMediaInfo() != null && (!CollectionUtils.isEmpty(getLikeUsers()) || getMediaInfo().isLiked()) && view.isVisibleNow()) {
                if (getMediaInfo().getConfig().isScrollToLikes()) {
                    recyclerView.smoothScrollToPosition(1);
                } else {
                    getMediaInfo().getConfig().setScrollToLikes(false);
                }
            }
        }, 500);
    }
}
