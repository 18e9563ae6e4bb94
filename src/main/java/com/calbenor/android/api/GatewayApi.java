/*
 * Wraps the server's gateway endpoints as static methods, one method per call, with no state kept
 * between calls. Each request method fills a RequestParams with its arguments under the server's
 * key names, turns the endpoint path into a full URL with buildUrl, and passes both to
 * HttpClient.requestCommonAsync together with the caller's callback, so the result arrives
 * asynchronously as the callback's generic type. Some methods take a RequestParams already built
 * by the caller, some send null params, and some pass a null callback so the caller gets no
 * result. readRedDot is the one method that reads the signed-in user from ServiceRegistry.
 */
package com.calbenor.android.api;

import com.ali.android.record.bean.MusicResponse;
import com.calbenor.android.entity.comment.CommentResponseAddDel;
import com.calbenor.android.entity.comment.CommentResponseItem;
import com.calbenor.android.entity.comment.QueryCommentResponse;
import com.calbenor.android.entity.follow.UGCFollowModel;
import com.calbenor.android.entity.like.LikeListResponse;
import com.calbenor.android.entity.like.LikeResponse;
import com.calbenor.android.entity.messenger.BlockInfoResponse;
import com.calbenor.android.entity.messenger.ConversationItem;
import com.calbenor.android.entity.messenger.MsgEventAddResponse;
import com.calbenor.android.entity.messenger.MsgItem;
import com.calbenor.android.entity.msg.NoticeDataListApiModel;
import com.calbenor.android.entity.redpoint.RedPointResponse;
import com.calbenor.android.entity.setting.PrivacyResponse;
import com.calbenor.android.manager.share.ShareResponse;
import com.calbenor.android.ui.ugc.reward.bean.GiftPopList;
import com.calbenor.android.ui.ugc.reward.bean.GiftResponse;
import com.calbenor.android.ui.ugc.reward.bean.GiftSendResponse;
import com.calbenor.android.ui.ugc.reward.data.GoodDetail;
import com.calbenor.android.ui.ugc.reward.data.UrlItem;
import com.calbenor.android.ui.ugc.topicset.response.TopicSetDetailResponse;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.model.follow.FollowResponse;
import com.calbenor.base.model.share.ShareMsg;
import com.calbenor.base.net.HttpClient;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.UrlConfig;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.net.model.BaseDataApiModel;
import com.calbenor.base.net.model.FavApiResponse;
import com.calbenor.base.util.CollectionUtils;

import java.util.List;

/**
 * Gateway Api
 */
public class GatewayApi {

    /**
     * Build a url.
     */
    public static String buildUrl(String url) {
        // Always passes withEncrypt as false, so every path built here goes through
        // UrlConfig.buildUrl rather than UrlConfig.buildHttpsUrl.
        return resolveUrl(url, false);
    }

    /**
     * Picks the UrlConfig builder from the flag: true gives UrlConfig.buildHttpsUrl(url) and false
     * gives UrlConfig.buildUrl(url). The parameter is reassigned and then returned as is.
     */
    private static String resolveUrl(String url, boolean withEncrypt) {
        url = withEncrypt ? UrlConfig.buildHttpsUrl(url) : UrlConfig.buildUrl(url);
        return url;
    }

    // notice
    public static void getNoticeList(int page, int size, ResponseCallback<NoticeDataListApiModel> callback) {
        // Paging values are sent as pageNo and pageSize, passed through as given with no bounds
        // check here.
        RequestParams params = new RequestParams();
        params.putInt("pageSize", size);
        params.putInt("pageNo", page);
        HttpClient.requestCommonAsync(buildUrl("/gateway/notice/v1/pageNotices"), params, callback);
    }

    // video
    public static void getVideoDetail(String id, String recoId, String referPage, boolean autoPlay, ResponseCallback<FeedResponse> callback) {
        // The values go out under the server's own names, so recoId is sent as recoid and autoPlay
        // as the boolean isAutoPlay.
        RequestParams params = new RequestParams();
        params.putParam("videoId", id);
        params.putParam("recoid", recoId);
        params.putParam("referPage", referPage);
        params.putBoolean("isAutoPlay", autoPlay);
        HttpClient.requestCommonAsync(buildUrl("/gateway/play/v1/detail"), params, callback);
    }

    public static void deleteVideo(String id, ResponseCallback<BaseApiModel> callback) {
        // Only the video id is sent; no uid is added to the request here.
        RequestParams params = new RequestParams();
        params.putParam("videoId", id);
        HttpClient.requestCommonAsync(buildUrl("/gateway/play/v1/delete"), params, callback);
    }

    public static void getVideoCommentFlag(final String videoId, final String creatorUid, ResponseCallback<BaseDataApiModel<QueryCommentResponse>> callback) {
        // Unlike most calls in this class, the keys use snake_case: videoId is sent as video_id
        // and creatorUid as video_uid.
        RequestParams params = new RequestParams();
        params.putParam("video_id", videoId);
        params.putParam("video_uid", creatorUid);
        HttpClient.requestCommonAsync(buildUrl("/gateway/settings/v1/videoCommentFlag"), params, callback);
    }

    // comment
    public static void listComments(String id, String cidStart, int cidStartInclude, String recoId, String cid, ResponseCallback<BaseDataApiModel<List<CommentResponseItem>>> callback) {
        // The page size is fixed at 30 here rather than passed in; cid_start and cid_start_include
        // carry the caller's paging cursor, and cid is sent alongside it.
        RequestParams params = new RequestParams();
        params.putParam("vid", id);
        params.putInt("num", 30);
        params.putParam("cid_start", cidStart);
        params.putInt("cid_start_include", cidStartInclude);
        params.putParam("cid", cid);
        params.putParam("recoid", recoId);
        HttpClient.requestCommonAsync(buildUrl("/gateway/comment/v1/list_stack"), params, callback);
    }

    /**
     * The seven string arguments map one to one onto keys of the same names, with body holding the
     * comment text. atUids is a single string, so the caller must already have joined any
     * mentioned uids into it.
     */
    public static void setComment(String vid,
                                  String vuid,
                                  String body,
                                  String ref,
                                  String recoid,
                                  String atUids,
                                  String logId,
                                  ResponseCallback<CommentResponseAddDel> callback) {
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putParam("vuid", vuid);
        params.putParam("body", body);
        params.putParam("ref", ref);
        params.putParam("recoid", recoid);
        params.putParam("atUids", atUids);
        params.putParam("logId", logId);
        HttpClient.requestCommonAsync(buildUrl("/gateway/comment/v1/set"), params, callback);
    }

    /**
     * Keys are put in a different order from the argument list, with cid last; the order of puts
     * does not change which value goes with which key.
     */
    public static void deleteComment(String vid, String cid, String vuid, String recoid, ResponseCallback<CommentResponseAddDel> callback) {
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putParam("vuid", vuid);
        params.putParam("recoid", recoid);
        params.putParam("cid", cid);
        HttpClient.requestCommonAsync(buildUrl("/gateway/comment/v1/del"), params, callback);
    }

    // like
    public static void addLike(String vid, String recoid, ResponseCallback<LikeResponse> callback) {
        // addLike, deleteLike and dislikeVideo send the same two keys, vid and recoid, and differ
        // only in endpoint path. All three report through a LikeResponse callback.
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putParam("recoid", recoid);
        HttpClient.requestCommonAsync(buildUrl("/gateway/interact/v1/like/add"), params, callback);
    }

    public static void deleteLike(String vid, String recoid, ResponseCallback<LikeResponse> callback) {
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putParam("recoid", recoid);
        HttpClient.requestCommonAsync(buildUrl("/gateway/interact/v1/like/delete"), params, callback);
    }

    public static void dislikeVideo(String vid, String recoid, ResponseCallback<LikeResponse> callback) {
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putParam("recoid", recoid);
        HttpClient.requestCommonAsync(buildUrl("/gateway/interact/v1/dislike/add"), params, callback);
    }

    /**
     * size is sent under the key count, next to the video id and recoid.
     */
    public static void listLikes(String vid, int size, String recoid, ResponseCallback<LikeListResponse> callback) {
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putInt("count", size);
        params.putParam("recoid", recoid);
        HttpClient.requestCommonAsync(buildUrl("/gateway/interact/v1/like/listByVid"), params, callback);
    }

    // share
    public static void addShare(String vid, String recoid, ResponseCallback<ShareResponse> callback) {
        // Records a share of a video. shareVideo further down is a separate call to
        // /gateway/share/v1/share that returns a ShareMsg instead.
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putParam("recoid", recoid);
        HttpClient.requestCommonAsync(buildUrl("/gateway/interact/v1/share/add"), params, callback);
    }

    // share
    public static void shareUser(String uid, ResponseCallback<BaseApiModel> callback) {
        // The uid argument goes out as targetUid.
        RequestParams params = new RequestParams();
        params.putParam("targetUid", uid);
        HttpClient.requestCommonAsync(buildUrl("/gateway/user/v1/sharing"), params, callback);
    }

    // search
    public static void searchUsers(RequestParams params, ResponseCallback<UGCFollowModel> callback) {
        // Nothing is added to params here, so any query and paging keys must already be in the
        // RequestParams the caller built.
        HttpClient.requestCommonAsync(buildUrl("/gateway/search/v1/user"), params, callback);
    }

    public static void getSearchFeed(ResponseCallback<FeedResponse> callback) {
        // Sends no parameters; params is passed as null.
        HttpClient.requestCommonAsync(buildUrl("/gateway/follow-card/v1/feedOfSearch"), null, callback);
    }


    // Follow
    public static void addFollow(RequestParams params, ResponseCallback<FollowResponse> callback) {
        // Like the other follow calls below, this only chooses the endpoint for caller-built
        // params. addFollow and deleteFollow return a FollowResponse, while the list and search
        // calls return a UGCFollowModel.
        HttpClient.requestCommonAsync(buildUrl("/gateway/follow/api/v1/follow_add"), params, callback);
    }

    public static void deleteFollow(RequestParams params, ResponseCallback<FollowResponse> callback) {
        HttpClient.requestCommonAsync(buildUrl("/gateway/follow/api/v1/follow_del"), params, callback);
    }

    public static void listFollowing(RequestParams params, ResponseCallback<UGCFollowModel> callback) {
        HttpClient.requestCommonAsync(buildUrl("/gateway/follow/api/v1/ifollowlist"), params, callback);
    }

    public static void listFollowers(RequestParams params, ResponseCallback<UGCFollowModel> callback) {
        HttpClient.requestCommonAsync(buildUrl("/gateway/follow/api/v1/followmelist"), params, callback);
    }

    public static void searchFollowing(RequestParams params, ResponseCallback<UGCFollowModel> callback) {
        HttpClient.requestCommonAsync(buildUrl("/gateway/follow/api/v1/search/ifollowuser"), params, callback);
    }

    public static void searchFollowers(RequestParams params, ResponseCallback<UGCFollowModel> callback) {
        HttpClient.requestCommonAsync(buildUrl("/gateway/follow/api/v1/search/followmeuser"), params, callback);
    }

    // setting
    public static void getPrivacy(ResponseCallback<PrivacyResponse> callback) {
        // Sends no parameters; params is passed as null.
        HttpClient.requestCommonAsync(buildUrl("/gateway/settings/v1/getPrivacy"), null, callback);
    }

    /**
     * The callback comes before privacyId in this argument list, unlike the other methods. flag
     * and privacyId are sent as flag and privacy.
     */
    public static void setPrivacy(int flag, ResponseCallback<PrivacyResponse> callback, String privacyId) {
        RequestParams params = new RequestParams();
        params.putInt("flag", flag);
        params.putParam("privacy", privacyId);
        HttpClient.requestCommonAsync(buildUrl("/gateway/settings/v1/setPrivacy"), params, callback);
    }

    /**
     * Both reasonId and the free-text reason are sent. The callback is null, so the caller gets no
     * result or error from this call.
     */
    public static void submitSpamReport(String vid, String uid, int reasonId, String reason) {
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putParam("uid", uid);
        params.putInt("reasonId", reasonId);
        params.putParam("reason", reason);
        HttpClient.requestCommonAsync(buildUrl("/gateway/spam/v1/submit"), params, (ResponseCallback) null);
    }

    /**
     * Sends null params and returns the dot state as a RedPointResponse.
     */
    public static void getRedDotInfo(ResponseCallback<RedPointResponse> callback) {
        HttpClient.requestCommonAsync(buildUrl("/gateway/redDot/api/v2/redDotInfo"), null, callback);
    }

    public static void readRedDot(int item, ResponseCallback<BaseApiModel> callback) {
        // The uid is read from ServiceRegistry at call time rather than taken as an argument, so
        // the request reflects whoever is signed in then.
        String uid = ServiceRegistry.getUserManager().getUid();
        // item is sent as an int exactly as given, next to the uid read above.
        RequestParams params = new RequestParams();
        params.putParam("uid", uid);
        params.putInt("item", item);
        HttpClient.requestCommonAsync(buildUrl("/gateway/redDot/api/v2/readDot"), params, callback);
    }

    /**
     * status is sent as duetStatus; with a null callback, success or failure never reaches the
     * caller.
     */
    public static void setDuet(String vid, int status) {
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putInt("duetStatus", status);
        HttpClient.requestCommonAsync(buildUrl("/gateway/play/v1/setDuet"), params, (ResponseCallback) null);
    }

    /**
     * The code argument is sent under the key vid.
     */
    public static void saveDuetContribute(String code) {
        RequestParams params = new RequestParams();
        params.putParam("vid", code);
        HttpClient.requestCommonAsync(buildUrl("/gateway/duet/v1/api/saveContribute"), params, (ResponseCallback) null);
    }

    /**
     * The registration id is sent under the key token.
     */
    public static void updatePushToken(final String registrationId, ResponseCallback<BaseApiModel> callback) {
        RequestParams params = new RequestParams();
        params.putParam("token", registrationId);
        HttpClient.requestCommonAsync(buildUrl("/gateway/push/v1/update/token"), params, callback);
    }

    /**
     * type is sent as topicType, and vid goes with the topic id in the same request.
     */
    public static void getTopicDetail(String topicId, int type, String vid, ResponseCallback<TopicSetDetailResponse> callback) {
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putParam("topicId", topicId);
        params.putInt("topicType", type);
        HttpClient.requestCommonAsync(buildUrl("/gateway/topic/v1/detail"), params, callback);
    }

    /**
     * Key names differ from argument names: topicId is sent as topicName and vid as mageId.
     * topicType is fixed at 0 rather than passed in.
     */
    public static void getTopicRank(String topicId, String vid, ResponseCallback<FeedResponse> callback) {
        RequestParams params = new RequestParams();
        params.putParam("topicName", topicId);
        params.putParam("mageId", vid);
        params.putInt("topicType", 0);
        HttpClient.requestCommonAsync(buildUrl("/gateway/topic/v1/rank/self"), params, callback);
    }

    /**
     * Sends no parameters of its own; params is null.
     */
    public static void submitPushLanguage(ResponseCallback<BaseApiModel> callback) {
        HttpClient.requestCommonAsync(buildUrl("/gateway/push/v1/language/submit"), null, callback);
    }

    /**
     * Paging uses short keys: currentPage goes out as pg and pageSize as pl. This is the same pl
     * key that listMessages sends.
     */
    public static void listNotices(int currentPage, int pageSize, ResponseCallback<BaseDataApiModel<List<ConversationItem>>> callback) {
        RequestParams params = new RequestParams();
        params.putInt("pg", currentPage);
        params.putInt("pl", pageSize);
        HttpClient.requestCommonAsync(buildUrl("/gateway/message/v1/notice/list"), params, callback);
    }

    public static void listMessages(String msgId, String uid, ResponseCallback<BaseDataApiModel<List<MsgItem>>> callback) {
        // uid is sent as to_user and msgId as msg_id.
        RequestParams params = new RequestParams();
        // type is fixed at 1 and pl at 20 rather than passed in.
        params.putParam("to_user", uid);
        params.putParam("msg_id", msgId);
        params.putInt("type", 1);
        params.putInt("pl", 20);
        HttpClient.requestCommonAsync(buildUrl("/gateway/message/v1/msg/list"), params, callback);
    }

    /**
     * isAuthorOfVideo is sent as isSupportAuthor, and there is no callback.
     */
    public static void voteDuetPk(String vid, boolean isAuthorOfVideo) {
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putBoolean("isSupportAuthor", isAuthorOfVideo);
        HttpClient.requestCommonAsync(buildUrl("/gateway/interact/v1/duetpk/vote"), params, (ResponseCallback) null);
    }

    /**
     * Builds a message event addressed to toUid; eventType and code carry the caller's int values
     * unchanged.
     */
    public static void addMessageEvent(String uid, int type, String message, int channelType,
                                       ResponseCallback<MsgEventAddResponse> callback) {
        RequestParams params = new RequestParams();
        params.putParam("toUid", uid);
        params.putInt("eventType", type);
        // content becomes "" whenever CollectionUtils.isEmpty(message) is true, so an empty
        // message is sent as an empty string, never skipped.
        params.putParam("content", CollectionUtils.isEmpty(message) ? "" : message);
        params.putInt("code", channelType);
        // time is the device clock's System.currentTimeMillis() at the moment this request is
        // built, not a server time.
        params.putLong("time", System.currentTimeMillis());
        HttpClient.requestCommonAsync(buildUrl("/gateway/message/v1/event/add"), params, callback);
    }

    /**
     * The other user's uid goes out as toUid, the same key addMessageEvent uses.
     */
    public static void getBlockInfo(String uid, ResponseCallback<BlockInfoResponse> callback) {
        RequestParams params = new RequestParams();
        params.putParam("toUid", uid);
        HttpClient.requestCommonAsync(buildUrl("/gateway/message/v1/event/blockInfo"), params, callback);
    }

    /**
     * Both settings go in one request, as ints under follow and download, whereas setPrivacy sends
     * a single flag.
     */
    public static void setAllPrivacy(int canFollow, int canDownload, ResponseCallback<PrivacyResponse> callback) {
        RequestParams params = new RequestParams();
        params.putInt("follow", canFollow);
        params.putInt("download", canDownload);
        HttpClient.requestCommonAsync(buildUrl("/gateway/settings/v1/setAllPrivacy"), params, callback);
    }

    /**
     * uid is sent as targetUid, and there is no callback.
     */
    public static void iWantSee(String uid) {
        RequestParams params = new RequestParams();
        params.putParam("targetUid", uid);
        HttpClient.requestCommonAsync(buildUrl("/gateway/user/v1/iWantSee"), params, (ResponseCallback) null);
    }

    /**
     * vid is sent as mageId, as in getTopicRank; page and pageSize pass through unchanged.
     */
    public static void getMusicList(String vid, int page, int pageSize, ResponseCallback<MusicResponse> callback) {
        RequestParams params = new RequestParams();
        params.putParam("mageId", vid);
        params.putInt("page", page);
        params.putInt("pageSize", pageSize);
        HttpClient.requestCommonAsync(buildUrl("/gateway/feed/v1/musicList"), params, callback);
    }

    /**
     * The location parts are renamed on the way out: country is sent as nation and county as
     * district. The call has no callback.
     */
    public static void updatePosition(String country, String province, String city, String county) {
        RequestParams params = new RequestParams();
        params.putParam("nation", country);
        params.putParam("province", province);
        params.putParam("city", city);
        params.putParam("district", county);
        HttpClient.requestCommonAsync(buildUrl("/gateway/user/v1/position"), params, (ResponseCallback) null);
    }

    /**
     * topicName is sent under topicId and categoryType under topicType; videoUid goes out as uid.
     */
    public static void shareVideo(int shareType, String vid, String videoUid, String topicName,int categoryType,
                                  ResponseCallback<BaseDataApiModel<ShareMsg>> callback) {
        RequestParams params = new RequestParams();
        params.putInt("shareType", shareType);
        params.putParam("videoId", vid);
        params.putParam("uid", videoUid);
        params.putParam("topicId", topicName);
        params.putInt("topicType", categoryType);
        HttpClient.requestCommonAsync(buildUrl("/gateway/share/v1/share"), params, callback);
    }

    // favorite
    public static void addFavorite(String id, int type) {
        // addFavorite, deleteFavorite and getFavoriteStatus share the keys entityId and
        // favoriteType. Only getFavoriteStatus reports back, through a FavApiResponse.
        RequestParams params = new RequestParams();
        params.putParam("entityId", id);
        params.putInt("favoriteType", type);
        HttpClient.requestCommonAsync(buildUrl("/gateway/favorite/v1/add"), params, (ResponseCallback) null);
    }

    public static void deleteFavorite(String id, int type) {
        RequestParams params = new RequestParams();
        params.putParam("entityId", id);
        params.putInt("favoriteType", type);
        HttpClient.requestCommonAsync(buildUrl("/gateway/favorite/v1/delete"), params, (ResponseCallback) null);
    }

    public static void getFavoriteStatus(String id, int type, ResponseCallback<FavApiResponse> callback) {
        RequestParams params = new RequestParams();
        params.putParam("entityId", id);
        params.putInt("favoriteType", type);
        HttpClient.requestCommonAsync(buildUrl("/gateway/favorite/v1/status"), params, callback);
    }

    // payment
    public static void getPurchase(String id, ResponseCallback<BaseDataApiModel<String>> callback) {
        // The id is sent as skuId, and the response data is a String.
        RequestParams params = new RequestParams();
        params.putParam("skuId", id);
        HttpClient.requestCommonAsync(buildUrl("/gateway/payment/v1/transaction/purchase"), params, callback);
    }

    /**
     * Sends the skuId together with the purchaseToken, under those two keys.
     */
    public static void checkPurchase(String id, String token, ResponseCallback<BaseApiModel> callback) {
        RequestParams params = new RequestParams();
        params.putParam("skuId", id);
        params.putParam("purchaseToken", token);
        HttpClient.requestCommonAsync(buildUrl("/gateway/payment/v1/transaction/purchase/check"), params, callback);
    }

    /**
     * Gift
     */
    public static void getGiftList(ResponseCallback<GiftResponse> callback) {
        // Sends null params and returns the gift catalogue as a GiftResponse.
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/gift/v1/list"), null, callback);
    }

    /**
     * uid is sent as toMageId, with vid and giftId beside it.
     */
    public static void sendGift(String uid, String vid, int giftId, ResponseCallback<GiftSendResponse> callback) {
        RequestParams params = new RequestParams();
        params.putParam("toMageId", uid);
        params.putParam("vid", vid);
        params.putInt("giftId", giftId);
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/gift/v1/send"), params, callback);
    }

    /**
     * Only the email is sent; the outcome comes back as a plain BaseApiModel.
     */
    public static void checkRegister(String email,ResponseCallback<BaseApiModel> callback){
        RequestParams params = new RequestParams();
        params.putParam("email",email);
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/user/v1/checkRegister"),params,callback);
    }

    /**
     * The email and password go out under email and password exactly as passed in.
     */
    public static void register(String email,String psw,ResponseCallback<BaseApiModel> callback){
        RequestParams params = new RequestParams();
        params.putParam("email", email);
        params.putParam("password",psw);
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/user/v1/register"),params,callback);
    }

    /**
     * params is null, and the balance arrives as a Long in the data field.
     */
    public static void getBalance(ResponseCallback<BaseDataApiModel<Long>> callback) {
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/payment/v1/account/balance"), null, callback);
    }
    /**
     * Sends an empty RequestParams object, whereas getBalance passes null.
     */
    public static void getGoodsList(ResponseCallback<BaseDataApiModel<List<GoodDetail>>> callback) {
        RequestParams params = new RequestParams();
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/payment/v1/goods/list"), params,callback);
    }
    /**
     * Same shape as getGoodsList: empty params and a list result.
     */
    public static void getUrlList(ResponseCallback<BaseDataApiModel<List<UrlItem>>> callback) {
        RequestParams params = new RequestParams();
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/payment/v1/url/list"), params,callback);
    }
    /**
     * currentUid is sent as toMageId, the same key sendGift uses.
     */
    public static void getGiftPopList(String currentUid,ResponseCallback<GiftPopList> callback) {
        RequestParams params = new RequestParams();
        params.putParam("toMageId",currentUid);
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/gift/v1/giftPopList"), params,callback);
    }
    /**
     * currentCombo is sent under count. The result comes back as a CommentResponseAddDel, like
     * setComment.
     */
    public static void addGiftComment(String vid,String videoUid,int giftId,int currentCombo,ResponseCallback<CommentResponseAddDel> callback){
        RequestParams params = new RequestParams();
        params.putParam("vid", vid);
        params.putInt("count", currentCombo);
        params.putParam("vuid", videoUid);
        params.putInt("giftId", giftId);
        HttpClient.requestCommonAsync(GatewayApi.buildUrl("/gateway/comment/v1/gift_comment"), params,callback);
    }
}
