package com.calbenor.android.network;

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
import com.calbenor.android.entity.setting.PrivacyFollowResponse;
import com.calbenor.android.entity.setting.PrivacyResponse;
import com.calbenor.android.entity.user.ServerCardModel;
import com.calbenor.android.ui.ugc.topicset.response.TopicSetDetailResponse;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.model.follow.FollowResponse;
import com.calbenor.base.net.model.BaseApiModel;
import com.calbenor.base.net.model.BaseDataApiModel;
import com.calbenor.base.net.model.LocationResponse;

import java.util.List;
import java.util.Map;

import okhttp3.v;
import okhttp3.z;

import retrofit2.b.c;
import retrofit2.b.d;
import retrofit2.b.e;
import retrofit2.b.f;
import retrofit2.b.l;
import retrofit2.b.o;
import retrofit2.b.q;
import retrofit2.b.t;
import retrofit2.b_2;

/**
 * Every method here uses a path except requestLocation, which names a full URL. The keys in the
 * parameter annotations, not the Java parameter names, are what the server receives.
 */
public interface MGHttpService {

    @o(a = "/gateway/user/v1/getinfo")
    @e
    b_2<BaseDataApiModel<ServerCardModel>> requestUserDetail(@c(a = "uid") String uid);

    /**
     * Takes no arguments and returns the same card shape as the other login calls.
     */
    @o(a = "/gateway/user/v1/login/guest")
    b_2<BaseDataApiModel<ServerCardModel>> requestGuestRegister();

    /**
     * Names do not match keys: token is sent as third, expires as thirdToken and name as
     * thirdName. Callers must pass values by position.
     */
    @o(a = "/gateway/user/v1/login/third")
    @e
    b_2<BaseDataApiModel<ServerCardModel>> requestThirdLogin(@c(a = "uid") String uid, @c(a = "openid") String openid,
                                                             @c(a = "third") String token, @c(a = "thirdToken") String expires,
                                                             @c(a = "thirdName") String name, @c(a = "thirdTokenSecret") String tokenSecret);

    /**
     * The first argument is named uid but is sent under the username key. imgForm is the only part
     * given no key of its own.
     */
    @o(a = "/user/v1/modifyinfo")
    @l
    b_2<BaseDataApiModel<ServerCardModel>> modifyProfileData(@q(a = "username") z uid, @q(a = "gender") z gender,
                                                             @q(a = "biography") z bio, @q(a = "birthday") z birthday,
                                                             @q(a = "address") z address, @q(a = "email") z email,
                                                             @q v.b imgForm);

    @o(a = "/gateway/user/v1/iWantSee")
    @e
    b_2<BaseApiModel> requestAskForVideos(@c(a = "targetUid") String uid);

    @o(a = "/user/v1/sharing")
    @e
    b_2<BaseApiModel> shareUserReport(@c(a = "targetUid") String targetUid);

    @o(a = "/gateway/user/v1/logout")
    @e
    b_2<BaseApiModel> logout(@c(a = "uid") String uid);

    /**
     * atUids is a single String, so the caller must join several ids into it. logid goes out as
     * logId and recoId as recoid.
     */
    @o(a = "/gateway/comment/v1/set")
    @e
    b_2<CommentResponseAddDel> addComment(@c(a = "vid") String vid, @c(a = "vuid") String vuid,
                                          @c(a = "body") String body, @c(a = "ref") String ref,
                                          @c(a = "recoid") String recoId, @c(a = "atUids") String atUids,
                                          @c(a = "logId") String logid);

    /**
     * The order differs from addComment: cid comes second and vuid third.
     */
    @o(a = "/gateway/comment/v1/del")
    @e
    b_2<CommentResponseAddDel> delComment(@c(a = "vid") String vid, @c(a = "cid") String cid,
                                          @c(a = "vuid") String vuid, @c(a = "recoid") String recoId);

    /**
     * cid_start_include is sent as an int, and cidStart and cid go out as separate keys.
     */
    @o(a = "/gateway/comment/v1/list_stack")
    @e
    b_2<BaseDataApiModel<List<CommentResponseItem>>> getCommentListStack(@c(a = "vid") String vid, @c(a = "num") int num,
                                                                         @c(a = "cid_start") String cidStart, @c(a = "cid_start_include") int start_include,
                                                                         @c(a = "cid") String cid, @c(a = "recoid") String recoId);

    @o(a = "/gateway/interact/v1/like/add")
    @e
    b_2<LikeResponse> like(@c(a = "vid") String vid, @c(a = "recoid") String recoId);

    @o(a = "/gateway/interact/v1/like/delete")
    @e
    b_2<LikeResponse> dislike(@c(a = "vid") String vid, @c(a = "recoid") String recoId);

    /**
     * isSupportAuthor is a boxed Boolean, so callers can pass null here.
     */
    @o(a = "/gateway/interact/v1/duetpk/vote")
    @e
    b_2<BaseApiModel> duetPkVote(@c(a = "vid") String vid, @c(a = "isSupportAuthor") Boolean isSupportAuthor);

    /**
     * The response is typed as Object, so callers get no typed fields back.
     */
    @o(a = "/gateway/interact/v1/share/add")
    @e
    b_2<Object> shareReport(@c(a = "vid") String vid, @c(a = "recoid") String recoId);

    @o(a = "/log/v1/feedback")
    @e
    b_2<BaseApiModel> negativeFeedback(@c(a = "vid") String vid);

    @e
    @o(a = "/gateway/interact/v1/like/listByVid")
    b_2<LikeListResponse> queryLikeList(@c(a = "vid") String vid, @c(a = "count") int count, @c(a = "recoid") String recoId);

    /**
     * The map is the only input, so its keys and values decide everything that is sent.
     */
    @o(a = "/gateway/follow/api/v1/follow_add")
    @e
    b_2<FollowResponse> requestAddFollow(@d Map<String, String>  info);

    @o(a = "/gateway/follow/api/v1/follow_del")
    @e
    b_2<FollowResponse> requestDeleteFollow(@d Map<String, String> info);

    @e
    @o(a = "/follow/api/v1/isfollow")
    b_2<FollowResponse> requestIsFollow(@d Map<String, String> uid);

    @o(a = "/gateway/follow-card/v1/feedOfSearch")
    @e
    b_2<FeedResponse> requestFollowRecommend(@d Map<String, String> token);

    @o(a = "/gateway/follow/api/v1/ifollowlist")
    @e
    b_2<UGCFollowModel> requestMyFollowList(@d Map<String, String> token);

    @o(a = "/gateway/follow/api/v1/followmelist")
    @e
    b_2<UGCFollowModel> requestFollowMeList(@d Map<String, String> token);

    @o(a = "/gateway/follow/api/v1/search/ifollowuser")
    @e
    b_2<UGCFollowModel> requestUgcMeFollowSearchList(@d Map<String, String> token);

    @o(a = "/gateway/follow/api/v1/search/followmeuser")
    @e
    b_2<UGCFollowModel> requestUgcFollowMeSearchList(@d Map<String, String> token);

    @o(a = "/gateway/search/v1/user")
    @e
    b_2<UGCFollowModel> requestUserSearch(@d Map<String, String> token);

    @e
    @o(a = "/gateway/interact/v1/songList")
    b_2<MusicResponse> requestBgMusicTagList(@c(a = "page") int page, @c(a = "pagesize") int pagesize, @c(a = "tab_id") int tab_id, @c(a = "caller") String caller);

    @o(a = "/gateway/interact/v1/tabAndMusic")
    @e
    b_2<MusicResponse> requestBgMusicList(@c(a = "page") int page, @c(a = "pagesize") int pagesize, @c(a = "caller") String caller);

    /**
     * The response is typed as a plain String, not a model.
     */
    @o(a = "/gateway/log/v1/add")
    @e
    b_2<String> requestLogContent(@d Map<String, String> map);

    // 消息 部分
    @o(a = "/gateway/message/v1/notice/list")
    @e
    b_2<BaseDataApiModel<List<ConversationItem>>> queryConversationList(@c(a = "user_id") int userId, @c(a = "pg") int pg, @c(a = "pl") int pl);

    @o(a = "/gateway/message/v1/msg/list")
    @e
    b_2<BaseDataApiModel<List<MsgItem>>> queryMsgHistory(@c(a = "to_user") String toUser, @c(a = "msg_id") String msgId, @c(a = "type") int type, @c(a = "pl") int pl);

    /**
     * code is an int and time a long, and both are sent as given.
     */
    @o(a = "/gateway/message/v1/event/add")
    @e
    b_2<MsgEventAddResponse> addMsgEvent(@c(a = "toUid") String toUid, @c(a = "eventType") int eventType, @c(a = "content") String content, @c(a = "code") int code, @c(a = "time") long time);

    @o(a = "/gateway/message/v1/event/blockInfo")
    @e
    b_2<BlockInfoResponse> getBlockInfo(@c(a = "toUid") String toUid);

    // 红点部分
    @o(a = "/gateway/redDot/api/v2/redDotInfo")
    b_2<RedPointResponse> requestRedPoint();

    @o(a = "/gateway/redDot/api/v2/readDot")
    @e
    b_2<BaseApiModel> consumeRedPoint(@c(a = "uid") String uid, @c(a = "item") int item);

    @e
    @o(a = "/gateway/push/v1/update/token")
    b_2<BaseApiModel> updatePushToken(@c(a = "token") String token);

    /**
     * Sends no fields, so the language is not passed through this call.
     */
    @o(a = "/gateway/push/v1/language/submit")
    b_2<BaseApiModel> updatePushLang();

    /**
     * message_id is a long, while pageSize is an int.
     */
    @e
    @o(a = "/gateway/notice/v1/getNotices")
    b_2<NoticeDataListApiModel> getMessages(@c(a = "pageSize") int pageSize, @c(a = "message_id") long message_id);

    // 获取个人隐私设置
    @o(a = "/gateway/settings/v1/getPrivacy")
    b_2<PrivacyResponse> requestGetPrivacy();

    // 设置个人隐私设置
    @o(a = "/gateway/settings/v1/setPrivacy")
    @e
    b_2<PrivacyResponse> requestSetPrivacy(@c(a = "flag") int flag, @c(a = "privacy") String privacy);

    @o(a = "/gateway/settings/v1/setAllPrivacy")
    @e
    b_2<PrivacyResponse> requestSetAllPrivacy(@c(a = "follow") int follow, @c(a = "download") int download);

    @o(a = "/gateway/settings/v1/setFollowPrivacy")
    @e
    b_2<PrivacyFollowResponse> setFollowPrivacy(@c(a = "flag") int flag);

    @o(a = "/gateway/settings/v1/getFollowPrivacy")
    @e
    b_2<PrivacyFollowResponse> requestFollowPrivacy(@c(a = "uid") String uid);

    /**
     * Both the numeric reasonId and the free-text reason are sent.
     */
    @o(a = "/gateway/spam/v1/submit")
    @e
    b_2<BaseApiModel> reportUgcVideo(@c(a = "vid") String vid, @c(a = "uid") String uid, @c(a = "reasonId") int reasonId, @c(a = "reason") String reasonStr);

    @e
    @o(a = "/gateway/duet/v1/api/saveContribute")
    b_2<BaseApiModel> contributeDuet(@c(a = "vid") String vid);


    /**
     * Unlike the other calls, this one names a full URL, so it does not depend on the host the
     * paths are joined to.
     */
    @f(a = "http://lbs.example/api/v1/location")
    b_2<LocationResponse> requestLocation(@t(a = "ds") String ds, @t(a = "gi") String gi, @t(a = "queryType") int queryType);

    /**
     * The keys here are video_id and video_uid, not the vid and vuid keys used elsewhere.
     */
    @e
    @o(a = "/gateway/settings/v1/videoCommentFlag")
    b_2<BaseDataApiModel<QueryCommentResponse>> queryCommentPermission(
            @c(a = "video_id") String videoId, @c(a = "video_uid") String videoUid);


    @e
    @o(a = "/gateway/play/v1/setDuet")
    b_2<BaseApiModel> setDuet(
            @c(a = "vid") String videoId, @c(a = "duetStatus") int duetStatus);

    /**
     * The key is videoId here, not vid.
     */
    @e
    @o(a = "/gateway/play/v1/delete")
    b_2<BaseApiModel> deleteVideo(@c(a = "videoId") String videoId);

    /**
     * vid is sent together with topicId and topicType.
     */
    @o(a = "/gateway/topic/v1/detail")
    @e
    b_2<TopicSetDetailResponse> getTopicMusicDetail(
            @c(a = "topicId") String topicId,
            @c(a = "topicType") int topicType,
            @c(a = "vid") String vid
    );

    /**
     * recId goes out under the recoid key.
     */
    @o(a = "/gateway/play/v1/detail")
    @e
    b_2<FeedResponse> getVideoDetail(
            @c(a = "videoId") String videoId,
            @c(a = "recoid") String recId
    );

}
