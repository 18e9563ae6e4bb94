/*
 * Static helpers that build an Intent for one screen of the app, fill its extras and start it,
 * with no instance state. Most screens can open in one of two ways: a plain startActivity on top
 * of the caller's task, or through TaskStackBuilder with a MainActivity intent stacked underneath
 * so that Back returns to the main screen. Extras use string-literal keys repeated across methods,
 * so a renamed key has to change in every method that writes it. The one piece of shared state is
 * VideoDetailPresenter.sharedSource, a static set just before the detail screen starts. Several
 * methods fall back to the main screen when their id is empty.
 */
package com.calbenor.android.core.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoCropActivity;
import com.ali.android.record.ui.activity.VideoRecordActivity;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.android.core.manager.dispatch.action.BaseAction;
import com.calbenor.android.entity.like.LikeUser;
import com.calbenor.android.ui.activity.AboutUsActivity;
import com.calbenor.android.ui.activity.DispatchActivity;
import com.calbenor.android.ui.activity.DraftActivity;
import com.calbenor.android.ui.activity.LikesActivity;
import com.calbenor.android.ui.activity.MainActivity;
import com.calbenor.android.ui.activity.NoticeActivity;
import com.calbenor.android.ui.activity.PrivacySettingActivity;
import com.calbenor.android.ui.activity.ProfileEditActivity;
import com.calbenor.android.ui.activity.TopicRecommendActivity;
import com.calbenor.android.ui.contact.ContactActivity;
import com.calbenor.android.ui.fav.UserFavActivity;
import com.calbenor.android.ui.messenger.MessengerNavInfo;
import com.calbenor.android.ui.messenger.detail.MessengerActivity;
import com.calbenor.android.ui.ugc.follow.UGCMeFollowActivity;
import com.calbenor.android.ui.ugc.friend.UGCFriendsActivity;
import com.calbenor.android.ui.ugc.preview.Picture2Activity;
import com.calbenor.android.ui.ugc.reward.RechargeDiamondActivity;
import com.calbenor.android.ui.ugc.reward.RewardChartActivity;
import com.calbenor.android.ui.ugc.search.UGCSearchActivity;
import com.calbenor.android.ui.ugc.topic.TopicLeaderBoardActivity;
import com.calbenor.android.ui.ugc.topic.TopicNavigator;
import com.calbenor.android.ui.ugc.topicset.TopicSetActivity;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.android.ui.ugc.userinfo.UserInfoActivity;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailActivity;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailPresenter;
import com.calbenor.android.wallet.activity.InviteHotVideoActivity;
import com.calbenor.android.wallet.activity.InviteShotActivity;
import com.calbenor.android.wallet.activity.MissionCenterActivity;
import com.calbenor.android.wallet.activity.SimpleWebViewActivity;
import com.calbenor.android.wallet.activity.WalletActivity;
import com.calbenor.android.wallet.bean.WalletInviteBean;
import com.calbenor.android.wallet.bean.WalletWebViewBean;
import com.calbenor.android.wallet.invite.WalletInviteManager;
import com.calbenor.android.webview.activity.WebViewActivity;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.model.user.User;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.permission.component.PermissionHelper;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;

public class NavigationUtils {

    //jump to video by id
    public static void openVideoDetailById(Context context, String vid) {
        // TextUtils.isEmpty treats null and "" alike, so a missing id just returns without
        // starting anything.
        if (!TextUtils.isEmpty(vid)) {
            Bundle bundle = new Bundle();
            bundle.putString("refer", "test");
            bundle.putBoolean("single_detail_mode", true);
            bundle.putString("single_detail_mode_id", vid);
            bundle.putInt("media_type", 0);
            Intent intent = new Intent(context, VideoDetailActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * The direct flag picks the launch style: true starts the detail screen on the current task,
     * and false rebuilds its declared parent chain first.
     */
    public static void openVideoDetailWithComment(Context context, String vid, String commentId, int mediaType, String refer, boolean direct) {

        // An empty video id sends the user to the main screen instead of a detail page that would
        // have nothing to load.
        if (TextUtils.isEmpty(vid)) {
            openMain(context);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("refer", refer);
            bundle.putBoolean("single_detail_mode", true);
            bundle.putString("single_detail_mode_id", vid);
            bundle.putString("comment_id", commentId);
            bundle.putInt("media_type", mediaType);
            Intent intent = new Intent();
            intent.setClass(context, VideoDetailActivity.class);
            intent.putExtras(bundle);
            if (direct) {
                context.startActivity(intent);
            } else {
                // addParentStack reads the parent activities declared in the manifest for this
                // component, so it depends on setClass having set the component above. It does not
                // insert MainActivity explicitly, unlike the other stacked launches in this class.
                TaskStackBuilder.create(context)
                        .addParentStack(intent.getComponent())
                        .addNextIntent(intent)
                        .startActivities();
            }
        }
    }

    /**
     * A null media item does nothing. The media type comes from the item: when getVideo() returns
     * null the type is 1, otherwise 0. For example, an item with only a picture part is sent as
     * type 1.
     */
    public static void openVideoDetailByMedia(Context context, MGMediaInfo video, String commentId) {
        if (video != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("video", video);
            bundle.putBoolean("single_detail_mode", false);
            bundle.putInt("media_type", video.getVideo() == null ? 1 : 0);
            bundle.putString("comment_id", commentId);
            Intent intent = new Intent();
            intent.setClass(context, VideoDetailActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * This opens in feed mode (single_detail_mode false), so the target can page through the
     * shared feed starting at pager_position.
     */
    public static void openVideoDetailAtPosition(Context context, MGMediaInfo video, int position, FeedPage feedPage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("single_detail_mode", false);
        bundle.putSerializable("video", video);
        bundle.putInt("media_type", 0);
        bundle.putInt("pager_position", position);
        Intent intent = new Intent();
        intent.setClass(context, VideoDetailActivity.class);
        intent.putExtras(bundle);
        // sharedSource is a static set before startActivity so that it is already in place when
        // the detail screen starts. Every call overwrites it, so the value reflects the most
        // recent call.
        VideoDetailPresenter.sharedSource = feedPage;
        context.startActivity(intent);
    }

    /**
     * Non-empty ids always open directly. Stacked opening is only reachable by calling
     * openUserInfo itself.
     */
    public static void openUserInfoById(Context context, String uid, String sharedFrom) {
        if (!TextUtils.isEmpty(uid)) {
            openUserInfo(context, uid, sharedFrom, true);
        }
    }

    public static void openUserInfo(Context context, String uid, String sharedFrom, boolean direct) {
        Intent intent = new Intent();
        intent.setClass(context, UserInfoActivity.class);
        intent.putExtra("user_id", uid);
        intent.putExtra("refer", sharedFrom);
        if (direct) {
            context.startActivity(intent);
        } else {
            // MainActivity goes first so the profile sits above it. The main intent carries
            // FLAG_ACTIVITY_NEW_TASK, so this also works from a non-Activity context.
            TaskStackBuilder.create(context)
                    .addNextIntent(buildMainIntent(context))
                    .addNextIntent(intent)
                    .startActivities();
        }
    }

    /**
     * Tab index 1 is preselected, and the uid is the signed-in user's id from the user manager,
     * read at call time.
     */
    public static void openMeFollow(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UGCMeFollowActivity.class);
        intent.putExtra("key_tab_index", 1);
        intent.putExtra("key_uid", ServiceRegistry.getUserManager().getMageId());
        TaskStackBuilder.create(context)
                .addNextIntent(buildMainIntent(context))
                .addNextIntent(intent)
                .startActivities();
    }

    /**
     * This variant stacks MainActivity underneath. openNoticeDirect opens the same screen with the
     * same extra on the current task.
     */
    public static void openNotice(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NoticeActivity.class);
        intent.putExtra(NoticeActivity.EXTRA_SHOW_MESSAGE_TAB, true);
        TaskStackBuilder.create(context)
                .addNextIntent(buildMainIntent(context))
                .addNextIntent(intent)
                .startActivities();
    }

    public static void openNoticeDirect(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NoticeActivity.class);
        intent.putExtra(NoticeActivity.EXTRA_SHOW_MESSAGE_TAB, true);
        context.startActivity(intent);
    }

    /**
     * The draft list is always launched above a freshly stacked MainActivity.
     */
    public static void openDraft(Context context, String refer, boolean direct) {
        Intent intent = new Intent();
        intent.setClass(context, DraftActivity.class);
        intent.putExtra("refer", refer);
        TaskStackBuilder.create(context)
                .addNextIntent(buildMainIntent(context))
                .addNextIntent(intent)
                .startActivities();
    }

    /**
     * All intent building and launching is left to TopicNavigator.launch.
     */
    public static void openTopicDetail(Context context, String topicName, String refer, String test_abc) {
        TopicNavigator.launch(context, topicName, refer, test_abc);
    }

    public static void openTopicDetailWithMode(Context context, String topicName, String refer, boolean direct) {
        Intent intent = TopicNavigator.buildIntent(context, topicName, refer);
        {
            // A null intent from TopicNavigator.buildIntent falls back to the main screen rather
            // than starting nothing.
            if (intent == null) {
                openMain(context);
            } else if (direct) {
                context.startActivity(intent);
            } else {
                TaskStackBuilder.create(context).addNextIntent(buildMainIntent(context)).addNextIntent(intent).startActivities();
            }
        }
    }

    /**
     * The page the user came from is stored in SpUtil under "refer_page" before the recorder
     * starts. It may be null, because openRecordOrMain passes null.
     */
    public static void openRecord(Context context, Video video, String vid, boolean isRecordForDuetres, String recordTabType, boolean direct, String pageFrom) {

        SpUtil.putString("refer_page", pageFrom);

        // The entry analytics event is reported before launch, whichever launch style is chosen.
        RecordAnalytics.reportEnterAction();
        Intent intent = new Intent(context, VideoRecordActivity.class);
        intent.putExtra("key_video", video);
        intent.putExtra("key_vid", vid);
        intent.putExtra("key_record_for_duetres", isRecordForDuetres);
        intent.putExtra("key_record_tab_type", recordTabType);
        if (direct) {
            context.startActivity(intent);
        } else {
            TaskStackBuilder.create(context)
                    .addNextIntent(buildMainIntent(context))
                    .addNextIntent(intent)
                    .startActivities();
        }
    }

    /**
     * This needs an Activity because it calls startActivities directly. The array order puts
     * MainActivity below the crop screen, giving the same Back behaviour as the TaskStackBuilder
     * paths without reading parent metadata.
     */
    public static void openVideoCrop(Activity context, String videoPath, String topicName, String refer, long duration) {
        Intent cropIntent = new Intent(context, VideoCropActivity.class);
        cropIntent.putExtra("localPath", videoPath);
        cropIntent.putExtra("topic_title", topicName);
        cropIntent.putExtra("key_duration", duration);
        cropIntent.putExtra("refer", refer);
        context.startActivities(new Intent[]{
                buildMainIntent(context),
                cropIntent});
    }

    public static void openPicturePreview(Context context, String imageUrl, ImageView origin, boolean enableTapChange) {
        try {
            Intent intent = new Intent(context, Picture2Activity.class);
            intent.putExtra("image_url", imageUrl);
            intent.putExtra("image_scale", origin.getScaleType());

            Rect rect = new Rect();
            // The thumbnail's on-screen bounds and scale type are passed along, so the preview can
            // start from where the image was shown.
            origin.getGlobalVisibleRect(rect);
            intent.putExtra("image_rect", rect);
            intent.putExtra("show_tap_change", enableTapChange);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void openUGCSearch(Context context) {

        // Launch failures are printed rather than thrown, so callers never see an error from this
        // call.
        try {
            Intent intent = new Intent(context, UGCSearchActivity.class);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void openMeFollowForUid(Context context, int tabIndex, String uid) {
        // An empty uid is logged as an error and nothing opens. Otherwise the activity's own start
        // method builds the intent.
        if (TextUtils.isEmpty(uid)) {
            Logger.error("NavigationUtils toUGCMeFollowActivity uid isEmpty");
            return;
        }
        UGCMeFollowActivity.start(context, tabIndex, uid);
    }

    public static void openMessenger(Context context, String uid, String mgId, String nick, String avatar, int userType, boolean direct) {
        Intent intent = new Intent(context, MessengerActivity.class);
        MessengerNavInfo info = new MessengerNavInfo();
        // Each text field that CollectionUtils.isEmpty reports as empty is replaced with "", so
        // the nav info carries "" instead of that value.
        info.setUid(CollectionUtils.isEmpty(uid) ? "" : uid);
        info.setMgId(CollectionUtils.isEmpty(mgId) ? "" : mgId);
        info.setNick(CollectionUtils.isEmpty(nick) ? "" : nick);
        info.setAvatar(CollectionUtils.isEmpty(avatar) ? "" : avatar);
        info.setUserType(userType);
        intent.putExtra("nav_info", info);
        // In this method, true builds the MainActivity stack under the conversation and false
        // starts it on the current task.
        if (direct) {
            TaskStackBuilder.create(context)
                    .addNextIntent(buildMainIntent(context))
                    .addNextIntent(intent)
                    .startActivities();
        } else {
            context.startActivity(intent);
        }
    }

    public static void openHome(Context context, Bundle bundle) {
        Uri uri = Uri.parse("mage://home");
        Intent intent = new Intent();
        intent.setData(uri);
        intent.putExtras(bundle);
        intent.setClass(context, DispatchActivity.class);
        context.startActivity(intent);
    }


    public static void openMain(Context context) {
        // Opening main is the action-less form of openMainWithAction.
        openMainWithAction(context, null);
    }

    public static void openMainWithAction(Context context, BaseAction action) {
        // The intent comes from buildMainIntentWithAction, so it carries FLAG_ACTIVITY_NEW_TASK
        // and the action only when it is non-null.
        context.startActivity(buildMainIntentWithAction(context, action));
    }

    public static void openWebView(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    public static void openProfileEdit(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ProfileEditActivity.class);
        context.startActivity(intent);
    }

    public static void openMarketListing(Context context) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            // The first attempt pins the market link to one store package. If that package is
            // missing, startActivity throws and the unpinned fallback below runs instead.
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            marketIntent.setPackage("com.android.vending");
            context.startActivity(marketIntent);
        } catch (Exception e) {
            openMarketFallback(context);
        }
    }

    private static void openMarketFallback(Context context) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            // Without setPackage, any installed app that handles market: links can take the
            // request.
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(marketIntent);
        } catch (Exception e) {
            // no app can handle the market link; ignore
        }
    }

    public static void openAboutUs(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    public static void openPrivacySetting(Context context) {
        Intent intent = new Intent(context, PrivacySettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * The topic set info and video id are stored under keys prefixed "music_".
     */
    public static void openTopicSet(Context context, TopicSetInfo topicSetInfo, String videoId, boolean direct) {
        Intent intent = new Intent(context, TopicSetActivity.class);
        intent.putExtra("music_info_key", topicSetInfo);
        intent.putExtra("music_video_id", videoId);
        if (direct) {
            context.startActivity(intent);
        } else {
            TaskStackBuilder.create(context)
                    .addNextIntent(buildMainIntent(context))
                    .addNextIntent(intent)
                    .startActivities();
        }
    }

    public static void openTopicRecommend(Context context, boolean direct) {
        Intent intent = new Intent(context, TopicRecommendActivity.class);
        if (direct) {
            context.startActivity(intent);
        } else {
            TaskStackBuilder.create(context)
                    .addNextIntent(buildMainIntent(context))
                    .addNextIntent(intent)
                    .startActivities();
        }
    }

    public static void openUserFav(Context context) {
        Intent intent = new Intent(context, UserFavActivity.class);
        context.startActivity(intent);
    }

    /**
     * The like count and the list of users to exclude are passed alongside the video id.
     */
    public static void openLikes(Context context, String vid, int likeCount, ArrayList<LikeUser> excludeUids) {
        Intent intent = new Intent(context, LikesActivity.class);
        intent.putExtra("EXCLUDEUIDS", excludeUids);
        intent.putExtra("LIKE_COUNT", likeCount);
        intent.putExtra("VID", vid);
        context.startActivity(intent);
    }

    public static void openRecordOrMain(Context context, String vid) {
        // There are three outcomes: an empty id opens main; camera and microphone permissions plus
        // an initialized hardware encoder open the recorder in duet mode; anything else opens
        // MainActivity with the id and duet flag.
        if (TextUtils.isEmpty(vid)) {
            NavigationUtils.openMain(context);
        } else {
            if (PermissionHelper.hasPermissions(context, Manifest.permission.CAMERA) &&
                    PermissionHelper.hasPermissions(context, Manifest.permission.RECORD_AUDIO) &&
                    VideoTypeUtil.isInitialized() && VideoTypeUtil.isHardwareEncodeEnabled()) {
                Video video = new Video();
                // Resource type 1 is set on a fresh Video before recording. The recorder then
                // opens stacked over MainActivity, with "record" as the tab type and no referring
                // page.
                video.setResType(1);
                NavigationUtils.openRecord(context, video, vid, true, "record", false, null);
            } else {
                // This fallback intent has no FLAG_ACTIVITY_NEW_TASK, unlike buildMainIntent, so
                // it is started on the caller's task.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("vid", vid);
                intent.putExtra("key_record_for_duetres", true);
                context.startActivity(intent);
            }
        }
    }

    private static Intent buildMainIntent(Context context) {
        return buildMainIntentWithAction(context, null);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from an application or service context,
     * and it is the bottom entry of every stacked launch here. The action is serialized under
     * "action" only when it is non-null, so a plain main intent has no extras.
     */
    private static Intent buildMainIntentWithAction(Context context, BaseAction action) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (action != null) {
            Bundle b = new Bundle();
            b.putSerializable("action", action);
            intent.putExtras(b);
        }
        return intent;
    }

    public static void openUGCFriends(Context context, String uid) {
        Intent intent = new Intent(context, UGCFriendsActivity.class);
        // The value passed as uid is stored under "friend_type_key".
        intent.putExtra("friend_type_key", uid);
        context.startActivity(intent);
    }

    public static void openMissionCenter(Context context) {
        Intent intent = new Intent(context, MissionCenterActivity.class);
        context.startActivity(intent);
    }

    public static void openWallet(Context context) {
        // Pending invite work is processed before the wallet screen starts.
        WalletInviteManager.processPendingInvite();
        Intent intent = new Intent(context, WalletActivity.class);
        context.startActivity(intent);
    }

    public static void openSimpleWebView(Context context, WalletWebViewBean webViewBean) {
        Intent intent = new Intent();
        intent.putExtra("extra", webViewBean);
        intent.setClass(context, SimpleWebViewActivity.class);
        context.startActivity(intent);
    }

    public static void openSimpleWebViewWithParams(Context context, String url, String title, int from, boolean cache, int type) {
        // Note the argument order: cache comes before from in the bean constructor, and an empty
        // Bundle is supplied for the extra data.
        openSimpleWebView(context, new WalletWebViewBean(url, title, cache, from, type, new Bundle()));
    }

    public static void openInviteHotVideo(Context context, String url) {
        Intent intent = new Intent(context, InviteHotVideoActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void openWalletWebPage(Context context) {
        String musicianUrl = UrlConfig.getMusicianUrl();
        User user = ServiceRegistry.getUserManager().getUser();
        if (user != null) {
            // Query parameters are appended only for a signed-in user. For example, base B with
            // user id 42 becomes B?mageId=42&isSinger= followed by the VIP-extend value. Without a
            // user the bare base URL opens.
            musicianUrl = musicianUrl + "?mageId=" + user.getMageId() + "&isSinger=" + user.getVipExtend();
        }
        openWebView(context, musicianUrl, "");
    }


    public static void openInviteShot(Context context, WalletInviteBean inviteBean, int inviteFrom) {
        Intent intent = new Intent(context, InviteShotActivity.class);
        intent.putExtra("inviteBean", inviteBean);
        intent.putExtra("inviteFrom", inviteFrom);
        context.startActivity(intent);
    }

    public static void openContact(FragmentActivity context) {
        context.startActivity(new Intent(context, ContactActivity.class));
    }

    public static void openRechargeDiamond(Context context) {
        context.startActivity(new Intent(context, RechargeDiamondActivity.class));
    }

    public static void openUserWebPage(Context context) {
        String rewardVerifyH5 = AppSettings.getRewardVerifyH5();
        // An empty reward-verify setting means nothing opens at all.
        if (!TextUtils.isEmpty(rewardVerifyH5)) {
            User user = ServiceRegistry.getUserManager().getUser();
            if (user != null) {
                // uid and the user language are appended as a query string, but only when a user
                // is present. Otherwise the configured page opens unchanged.
                rewardVerifyH5 = rewardVerifyH5 + "?uid=" + user.getUid() + "&lang=" + AppSettings.getLanguageUser();
            }
            openWebView(context, rewardVerifyH5, "");
        }
    }

    /**
     * The id is passed under the "id" key.
     */
    public static void openRewardChart(Context context, String id) {
        Intent intent = new Intent(context, RewardChartActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    public static void openTopicLeaderBoard(Context context) {
        Intent intent = new Intent(context, TopicLeaderBoardActivity.class);
        context.startActivity(intent);
    }
}
