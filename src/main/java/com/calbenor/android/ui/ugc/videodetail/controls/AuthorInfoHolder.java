/*
 * Shows the video owner's avatar, nickname and VIP badge, and drives two follow controls: a top
 * follow button and a small follow icon beside the avatar. Each info load or sync calls bindOwner,
 * which fills the views, sets the click handlers and ends with refreshFollowState to set both
 * controls from the media info and the logged-in user. A follow tap checks the network and login
 * first, then updates the UI at once and sends the follow request. The followPending flag is
 * shared by showFollowedHint and updateFollowState, so a refresh does not hide the small icon
 * while its "followed" image is still on screen.
 */
package com.calbenor.android.ui.ugc.videodetail.controls;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.userinfo.helper.UserBadges;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailIconSizes;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.ui.ugc.videodetail.ld.presenter.BaseVideoPagePresenter;
import com.calbenor.android.ui.widgets.FollowButton;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.follow.FollowResponse;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.followview.FollowSourceHelper;

public class AuthorInfoHolder extends BaseVideoPagePresenter {
    private FollowButton followButton;
    private ImageView avatarView;
    private ImageView vipView;
    private TextView nickView;
    private FrameLayout smallFollowContainer;
    private ImageView smallFollowButton;
    /**
     * True from a small-icon follow tap until the 500 ms hint delay ends; while it is set,
     * updateFollowState(true) leaves the small container for the delayed task to hide.
     */
    private boolean followPending = false;

    AuthorInfoHolder(View view, VideoDetailFragment fragment) {
        super(fragment);
        // The top follow button is looked up in the activity, while every other view comes from
        // the passed-in view.
        followButton = (FollowButton) activity.findViewById(R.id.btn_follow);
        followButton.setOnClickListener(view1 -> onFollowClick());
        avatarView = (ImageView) view.findViewById(R.id.detail_avatar_bottom);
        vipView = (ImageView) view.findViewById(R.id.iv_vip);
        nickView = (TextView) view.findViewById(R.id.detail_avatar_nick);
        smallFollowContainer = (FrameLayout) view.findViewById(R.id.btn_follow_small_container);
        smallFollowButton = (ImageView) view.findViewById(R.id.btn_follow_small);
        // Typeface.createFromAsset throws if the bundled font asset cannot be loaded, so a missing
        // font file fails construction.
        this.nickView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Akrobat-Bold.ttf"));
    }

    public void bindOwner(final MGMediaInfo mediaInfo) {
        // Prefers the fixed cover URL and falls back to the plain owner cover only when it is null
        // or empty.
        String ownerCover = mediaInfo.getFixedOwnerCover();
        if (TextUtils.isEmpty(ownerCover)) {
            ownerCover = mediaInfo.getOwnerCover();
            ImageUrlBuilder.buildSquareUrl(ownerCover, VideoDetailIconSizes.userIconSizeLarge());
        }
        ImageBinder.bindUrlWithPlaceholder(avatarView, ownerCover, R.drawable.home_user_header_default);
        // Long names are shortened before display; see ellipsizeName for the cut-off.
        String ownerName = ellipsizeName(mediaInfo.getOwnerName());
        nickView.setText(ownerName);
        nickView.getPaint().setFakeBoldText(true);
        // The follow button gets an avatar only when a cover URL is known, so an empty URL leaves
        // whatever it showed before.
        if (!TextUtils.isEmpty(ownerCover)) {
            followButton.setAvatarUri(ownerCover);
        }
        // Handlers are set again on every bind; the view click listeners replace the earlier ones
        // rather than adding to them.
        followButton.setAvatarClick(view -> {
            VideoDetailStatistics.getInstance(activity).reportAvatarTopClick();
            openOwnerProfile();
        });
        smallFollowContainer.setOnClickListener(view -> onSmallFollowClick());
        avatarView.setOnClickListener(view -> {
            VideoDetailStatistics.getInstance(activity).reportButtonAvatarPlay();
            openOwnerProfile();
        });
        nickView.setOnClickListener(view -> {
            VideoDetailStatistics.getInstance(activity).reportButtonAvatarPlay();
            openOwnerProfile();
        });
        UserBadges.showVipBadge(vipView, mediaInfo.getOwnerVip(), false);
        // Runs last, after the listeners are set, because it decides whether the small follow
        // container is shown and which image it has.
        refreshFollowState();
    }

    /**
     * Returns "" for a null or empty name. A name of 21 or more characters keeps its first 18 and
     * gains an ellipsis, so a 25-character name becomes 19 characters; a name of exactly 20 is
     * kept whole.
     */
    private String ellipsizeName(String ownerName) {
        if (TextUtils.isEmpty(ownerName)) {
            return "";
        }
        try {
            if (ownerName.length() > 20) {
                ownerName = ownerName.substring(0, 18) + "\u2026";
            }
        } catch (Exception e) {
        }
        return ownerName;
    }

    /**
     * Returns true when logged in. Otherwise it opens a login dialog and returns false so the
     * caller stops; a successful login calls onFollowClick, so even a small-icon tap resumes
     * through the top-button path.
     */
    private boolean checkLoggedIn() {
        if (ServiceRegistry.getUserManager().isLoggedIn()) {
            return true;
        }

        ServiceRegistry.getUserManager().createLoginDialog(activity, new IUserManager.LoginCallback() {
            @Override
            public void onSuccess() {
                onFollowClick();
            }
        }, null);
        return false;
    }

    /**
     * Follows the current owner, tagged with the current follow source id. A result shows the
     * guest login tip and errors are ignored, so nothing here reverts the followed state the
     * caller already showed.
     */
    private void sendFollowRequest() {
        final int source = FollowSourceHelper.getSourceInfo().id;
        ServiceRegistry.getFollowManager().followUser(getMediaInfo().getOwnerId(), source, new FollowManager.FollowCallback() {
            @Override
            public void onFollowResult(FollowResponse followResponse) {
                DialogHelper.showGuestLoginTip(activity);
            }

            @Override
            public void onFollowError(Throwable throwable) {
            }
        });
    }

    /**
     * Checks the network, then login. On success it shows the followed hint before sending the
     * request, so the icon changes at once. Unlike onFollowClick, it posts no FOLLOW sync event
     * and does not check for media info.
     */
    private void onSmallFollowClick() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastRes(R.string.g_network_error);
        } else if (checkLoggedIn()) {
            VideoDetailStatistics.getInstance(activity).reportSubscribePlay();
            showFollowedHint();
            sendFollowRequest();
        }
    }

    /**
     * Needs loaded media info. It marks the top button followed with its second flag true, where
     * updateFollowState passes false, sends the request, and then posts a FOLLOW sync event with
     * the video id so sync listeners such as InteractionBarHolder's can react.
     */
    private void onFollowClick() {
        if (getMediaInfo() != null) {
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToastRes(R.string.g_network_error);
                return;
            }
            if (checkLoggedIn()) {
                VideoDetailStatistics.getInstance(activity).reportSubscribeTop();
                followButton.setFollowState(true, true);
                sendFollowRequest();
                SyncManager.getInstance().post(SyncEvent.SyncType.FOLLOW, getMediaInfo().getId());
            }
        }
    }

    /**
     * When followed, it marks the media info followed and hides the small container, unless a hint
     * is pending and its delayed task will hide it. When not followed, it resets the small icon to
     * the "add" image and shows it. Without media info only the top button changes.
     */
    private void updateFollowState(boolean isFollowed) {
        followButton.setFollowState(isFollowed, false);
        MGMediaInfo mediaInfo = getMediaInfo();
        if (mediaInfo != null) {
            if (isFollowed) {
                if (!followPending) {
                    smallFollowContainer.setVisibility(View.GONE);
                }
                mediaInfo.setFollowed(true);
            } else {
                smallFollowButton.setImageResource(R.drawable.detail_ic_add_follow);
                smallFollowContainer.setVisibility(View.VISIBLE);
                mediaInfo.setFollowed(false);
            }
        }
    }

    /**
     * The hide runs through the container's postDelayed, so it happens on the UI thread 500 ms
     * later, and then clears followPending.
     */
    private void showFollowedHint() {
        followPending = true;
        smallFollowButton.setImageResource(R.drawable.detail_ic_added_follow);
        smallFollowContainer.postDelayed(() -> {
            smallFollowContainer.setVisibility(View.GONE);
            followPending = false;
        }, 500);
    }

    /**
     * When the config asks to navigate back to the user, it finishes the activity instead of
     * opening a page. An owner id that is empty or "0" gets the anonymous tip toast; any other id
     * opens that user's info page with the video's refer source.
     */
    private void openOwnerProfile() {
        final MGMediaInfo mediaInfo = getMediaInfo();
        if (mediaInfo != null) {
            if (mediaInfo.getConfig().isUserNavBack()) {
                activity.finish();
            } else if (TextUtils.isEmpty(mediaInfo.getOwnerId()) || "0".equals(mediaInfo.getOwnerId())) {
                ToastUtils.showToastRes(R.string.ugc_video_anonymous_detail_tip);
            } else {
                NavigationUtils.openUserInfoById(activity, mediaInfo.getOwnerId(), UgcVideoHelper.getReferSource(mediaInfo));
            }
        }
    }

    /**
     * An empty or "0" owner id, or a video already marked followed, counts as followed. Otherwise
     * the owner id is compared with the logged-in uid: for owner "42" and uid "7" the state
     * becomes not followed, while for owner "42" viewing with uid "42" the first check is skipped
     * and the second sets followed.
     */
    private void refreshFollowState() {
        final MGMediaInfo mediaInfo = getMediaInfo();
        final boolean isFollowed = mediaInfo.isFollowed();
        if (TextUtils.isEmpty(mediaInfo.getOwnerId())
                || "0".equals(mediaInfo.getOwnerId())
                || isFollowed) {
            updateFollowState(true);
            return;
        } else {
            // Stays "" when logged out, so any non-null owner id differs from it.
            String myId = "";
            if (ServiceRegistry.getUserManager().isLoggedIn()) {
                myId = ServiceRegistry.getUserManager().getUid();
            }
            final String pubId = mediaInfo.getOwnerId();
            // Otherwise the state becomes not followed, unless the owner id equals the
            // getUid value, in which case the next check sets it back to followed.
            if (pubId == null || !pubId.equals(myId)) {
                updateFollowState(false);
            }
            if (pubId != null && pubId.equals(ServiceRegistry.getUserManager().getUid())) {
                updateFollowState(true);
            }
        }
    }

    /**
     * First loads and sync refreshes both rebind the whole owner block.
     */
    @Override
    protected void onInfoLoaded(MGMediaInfo mediaInfo, boolean firstLoad) {
        bindOwner(mediaInfo);
    }

    @Override
    protected void onSyncInfo(MGMediaInfo mediaInfo) {
        bindOwner(mediaInfo);
    }

}
