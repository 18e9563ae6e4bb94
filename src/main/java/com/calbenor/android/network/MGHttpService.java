/*
 * Declares the app's HTTP endpoints for Retrofit, which turns each method into a Call that sends
 * nothing until execute or enqueue runs on it. The calls cover login and profile, comments, likes,
 * follows, music lists, messages, red dots, push, privacy, reports, duets, topics and video
 * detail. Most are POST form bodies whose @Field names are the wire keys; Java parameter names
 * never reach the server. Paths starting with a slash resolve against the host of the base URL,
 * and one GET gives a full URL instead.
 */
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

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface MGHttpService {

    @POST("/gateway/user/v1/getinfo")
    @FormUrlEncoded
    Call<BaseDataApiModel<ServerCardModel>> requestUserDetail(@Field("uid") String uid);

    @POST("/gateway/user/v1/login/guest")
    Call<BaseDataApiModel<ServerCardModel>> requestGuestRegister();

    @POST("/gateway/user/v1/login/third")
    @FormUrlEncoded
    Call<BaseDataApiModel<ServerCardModel>> requestThirdLogin(@Field("uid") String uid, @Field("openid") String openid,
                                                             @Field("third") String token, @Field("thirdToken") String expires,
                                                             @Field("thirdName") String name, @Field("thirdTokenSecret") String tokenSecret);

    @POST("/user/v1/modifyinfo")
    @Multipart
    Call<BaseDataApiModel<ServerCardModel>> modifyProfileData(@Part("username") RequestBody uid, @Part("gender") RequestBody gender,
                                                             @Part("biography") RequestBody bio, @Part("birthday") RequestBody birthday,
                                                             @Part("address") RequestBody address, @Part("email") RequestBody email,
                                                             @Part MultipartBody.Part imgForm);

    @POST("/gateway/user/v1/iWantSee")
    @FormUrlEncoded
    Call<BaseApiModel> requestAskForVideos(@Field("targetUid") String uid);

    @POST("/user/v1/sharing")
    @FormUrlEncoded
    Call<BaseApiModel> shareUserReport(@Field("targetUid") String targetUid);

    @POST("/gateway/user/v1/logout")
    @FormUrlEncoded
    Call<BaseApiModel> logout(@Field("uid") String uid);

    /**
     * Any null argument is left out of the form, so callers can omit a key such as ref or atUids
     * by passing null.
     */
    @POST("/gateway/comment/v1/set")
    @FormUrlEncoded
    Call<CommentResponseAddDel> addComment(@Field("vid") String vid, @Field("vuid") String vuid,
                                          @Field("body") String body, @Field("ref") String ref,
                                          @Field("recoid") String recoId, @Field("atUids") String atUids,
                                          @Field("logId") String logid);

    @POST("/gateway/comment/v1/del")
    @FormUrlEncoded
    Call<CommentResponseAddDel> delComment(@Field("vid") String vid, @Field("cid") String cid,
                                          @Field("vuid") String vuid, @Field("recoid") String recoId);

    /**
     * The ints go into the form as decimal text, so num 20 is sent as num=20, while a null
     * cidStart or cid is omitted.
     */
    @POST("/gateway/comment/v1/list_stack")
    @FormUrlEncoded
    Call<BaseDataApiModel<List<CommentResponseItem>>> getCommentListStack(@Field("vid") String vid, @Field("num") int num,
                                                                         @Field("cid_start") String cidStart, @Field("cid_start_include") int start_include,
                                                                         @Field("cid") String cid, @Field("recoid") String recoId);

    @POST("/gateway/interact/v1/like/add")
    @FormUrlEncoded
    Call<LikeResponse> like(@Field("vid") String vid, @Field("recoid") String recoId);

    @POST("/gateway/interact/v1/like/delete")
    @FormUrlEncoded
    Call<LikeResponse> dislike(@Field("vid") String vid, @Field("recoid") String recoId);

    /**
     * A boxed Boolean is sent as the text true or false, and a null one drops the isSupportAuthor
     * key.
     */
    @POST("/gateway/interact/v1/duetpk/vote")
    @FormUrlEncoded
    Call<BaseApiModel> duetPkVote(@Field("vid") String vid, @Field("isSupportAuthor") Boolean isSupportAuthor);

    /**
     * Because the call is typed as Call<Object>, the configured converter decides the untyped
     * structure that callers receive.
     */
    @POST("/gateway/interact/v1/share/add")
    @FormUrlEncoded
    Call<Object> shareReport(@Field("vid") String vid, @Field("recoid") String recoId);

    @POST("/log/v1/feedback")
    @FormUrlEncoded
    Call<BaseApiModel> negativeFeedback(@Field("vid") String vid);

    @FormUrlEncoded
    @POST("/gateway/interact/v1/like/listByVid")
    Call<LikeListResponse> queryLikeList(@Field("vid") String vid, @Field("count") int count, @Field("recoid") String recoId);

    @POST("/gateway/follow/api/v1/follow_add")
    @FormUrlEncoded
    Call<FollowResponse> requestAddFollow(@FieldMap Map<String, String>  info);

    @POST("/gateway/follow/api/v1/follow_del")
    @FormUrlEncoded
    Call<FollowResponse> requestDeleteFollow(@FieldMap Map<String, String> info);

    @FormUrlEncoded
    @POST("/follow/api/v1/isfollow")
    Call<FollowResponse> requestIsFollow(@FieldMap Map<String, String> uid);

    /**
     * The map named token is the whole form, so its keys alone decide what the server receives.
     */
    @POST("/gateway/follow-card/v1/feedOfSearch")
    @FormUrlEncoded
    Call<FeedResponse> requestFollowRecommend(@FieldMap Map<String, String> token);

    @POST("/gateway/follow/api/v1/ifollowlist")
    @FormUrlEncoded
    Call<UGCFollowModel> requestMyFollowList(@FieldMap Map<String, String> token);

    @POST("/gateway/follow/api/v1/followmelist")
    @FormUrlEncoded
    Call<UGCFollowModel> requestFollowMeList(@FieldMap Map<String, String> token);

    @POST("/gateway/follow/api/v1/search/ifollowuser")
    @FormUrlEncoded
    Call<UGCFollowModel> requestUgcMeFollowSearchList(@FieldMap Map<String, String> token);

    @POST("/gateway/follow/api/v1/search/followmeuser")
    @FormUrlEncoded
    Call<UGCFollowModel> requestUgcFollowMeSearchList(@FieldMap Map<String, String> token);

    @POST("/gateway/search/v1/user")
    @FormUrlEncoded
    Call<UGCFollowModel> requestUserSearch(@FieldMap Map<String, String> token);

    /**
     * This call takes the same page, pagesize and caller keys as requestBgMusicList, plus tab_id;
     * both return a MusicResponse.
     */
    @FormUrlEncoded
    @POST("/gateway/interact/v1/songList")
    Call<MusicResponse> requestBgMusicTagList(@Field("page") int page, @Field("pagesize") int pagesize, @Field("tab_id") int tab_id, @Field("caller") String caller);

    @POST("/gateway/interact/v1/tabAndMusic")
    @FormUrlEncoded
    Call<MusicResponse> requestBgMusicList(@Field("page") int page, @Field("pagesize") int pagesize, @Field("caller") String caller);

    /**
     * With Call<String>, the converter factory must produce a String body, or Retrofit fails when
     * it builds this method.
     */
    @POST("/gateway/log/v1/add")
    @FormUrlEncoded
    Call<String> requestLogContent(@FieldMap Map<String, String> map);

    // 消息 部分
    @POST("/gateway/message/v1/notice/list")
    @FormUrlEncoded
    Call<BaseDataApiModel<List<ConversationItem>>> queryConversationList(@Field("user_id") int userId, @Field("pg") int pg, @Field("pl") int pl);

    /**
     * A null toUser or msgId drops that key, while type and pl are always sent because primitive
     * ints cannot be null.
     */
    @POST("/gateway/message/v1/msg/list")
    @FormUrlEncoded
    Call<BaseDataApiModel<List<MsgItem>>> queryMsgHistory(@Field("to_user") String toUser, @Field("msg_id") String msgId, @Field("type") int type, @Field("pl") int pl);

    /**
     * A null toUid or content is left out, and the long time is sent in decimal, so 42 becomes
     * time=42.
     */
    @POST("/gateway/message/v1/event/add")
    @FormUrlEncoded
    Call<MsgEventAddResponse> addMsgEvent(@Field("toUid") String toUid, @Field("eventType") int eventType, @Field("content") String content, @Field("code") int code, @Field("time") long time);

    @POST("/gateway/message/v1/event/blockInfo")
    @FormUrlEncoded
    Call<BlockInfoResponse> getBlockInfo(@Field("toUid") String toUid);

    // 红点部分
    @POST("/gateway/redDot/api/v2/redDotInfo")
    Call<RedPointResponse> requestRedPoint();

    /**
     * Unlike requestRedPoint, which posts an empty body, this call sends uid and the int item as
     * form fields.
     */
    @POST("/gateway/redDot/api/v2/readDot")
    @FormUrlEncoded
    Call<BaseApiModel> consumeRedPoint(@Field("uid") String uid, @Field("item") int item);

    @FormUrlEncoded
    @POST("/gateway/push/v1/update/token")
    Call<BaseApiModel> updatePushToken(@Field("token") String token);

    @POST("/gateway/push/v1/language/submit")
    Call<BaseApiModel> updatePushLang();

    /**
     * message_id is a primitive long, so it is always sent, and passing 0 sends message_id=0.
     */
    @FormUrlEncoded
    @POST("/gateway/notice/v1/getNotices")
    Call<NoticeDataListApiModel> getMessages(@Field("pageSize") int pageSize, @Field("message_id") long message_id);

    // 获取个人隐私设置
    @POST("/gateway/settings/v1/getPrivacy")
    Call<PrivacyResponse> requestGetPrivacy();

    // 设置个人隐私设置
    @POST("/gateway/settings/v1/setPrivacy")
    @FormUrlEncoded
    Call<PrivacyResponse> requestSetPrivacy(@Field("flag") int flag, @Field("privacy") String privacy);

    /**
     * This call sets follow and download together as int flags, while requestSetPrivacy sends one
     * flag with a privacy string.
     */
    @POST("/gateway/settings/v1/setAllPrivacy")
    @FormUrlEncoded
    Call<PrivacyResponse> requestSetAllPrivacy(@Field("follow") int follow, @Field("download") int download);

    /**
     * This call writes one follow flag and returns PrivacyFollowResponse, the same type
     * requestFollowPrivacy returns.
     */
    @POST("/gateway/settings/v1/setFollowPrivacy")
    @FormUrlEncoded
    Call<PrivacyFollowResponse> setFollowPrivacy(@Field("flag") int flag);

    @POST("/gateway/settings/v1/getFollowPrivacy")
    @FormUrlEncoded
    Call<PrivacyFollowResponse> requestFollowPrivacy(@Field("uid") String uid);

    /**
     * The int reasonId is always sent, while reason goes only when it is not null.
     */
    @POST("/gateway/spam/v1/submit")
    @FormUrlEncoded
    Call<BaseApiModel> reportUgcVideo(@Field("vid") String vid, @Field("uid") String uid, @Field("reasonId") int reasonId, @Field("reason") String reasonStr);

    @FormUrlEncoded
    @POST("/gateway/duet/v1/api/saveContribute")
    Call<BaseApiModel> contributeDuet(@Field("vid") String vid);


    @GET("http://lbs.example/api/v1/location")
    Call<LocationResponse> requestLocation(@Query("ds") String ds, @Query("gi") String gi, @Query("queryType") int queryType);

    /**
     * The Java names videoId and videoUid are sent under the keys video_id and video_uid.
     */
    @FormUrlEncoded
    @POST("/gateway/settings/v1/videoCommentFlag")
    Call<BaseDataApiModel<QueryCommentResponse>> queryCommentPermission(
            @Field("video_id") String videoId, @Field("video_uid") String videoUid);


    /**
     * This call sends the video id under vid, whereas deleteVideo and getVideoDetail use the key
     * videoId.
     */
    @FormUrlEncoded
    @POST("/gateway/play/v1/setDuet")
    Call<BaseApiModel> setDuet(
            @Field("vid") String videoId, @Field("duetStatus") int duetStatus);

    @FormUrlEncoded
    @POST("/gateway/play/v1/delete")
    Call<BaseApiModel> deleteVideo(@Field("videoId") String videoId);

    /**
     * topicType is always sent, while a null topicId or vid is left out of the form.
     */
    @POST("/gateway/topic/v1/detail")
    @FormUrlEncoded
    Call<TopicSetDetailResponse> getTopicMusicDetail(
            @Field("topicId") String topicId,
            @Field("topicType") int topicType,
            @Field("vid") String vid
    );

    /**
     * This call returns the same FeedResponse type as requestFollowRecommend, so code that reads
     * one can read the other.
     */
    @POST("/gateway/play/v1/detail")
    @FormUrlEncoded
    Call<FeedResponse> getVideoDetail(
            @Field("videoId") String videoId,
            @Field("recoid") String recId
    );

}
