/*
 * Fetches a video's detail and its favorite status through two VideoApi requests started together,
 * and reports each outcome to a VideoDetailCallback. The detail request is retried on failure,
 * using a retryCount that all attempts on this instance share and that is reset on success or on
 * the final failure. Every path that reports a result checks the callback for null first, so after
 * release late network replies are dropped.
 */
package com.calbenor.android.ui.ugc.videodetail;

import android.app.Activity;
import android.util.Log;

import com.calbenor.android.R;
import com.calbenor.android.api.VideoApi;
import com.calbenor.base.analytics.AnalyticsHelper;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.net.NetCallback;
import com.calbenor.base.net.model.FavApiResponse;
import com.calbenor.base.util.CollectionUtil;

public class VideoDetailModel {

    private static final String TAG = VideoDetailModel.class.getSimpleName();
    private Activity activity;
    private VideoDetailCallback callback;
    /**
     * Count of retries already made for the current detail load; nested attempts share it because
     * each retry runs on this same instance.
     */
    private int retryCount = 0;
    private Entity entity;

    static String getTag() {
        return TAG;
    }

    /**
     * Tells onError which request failed: the video detail or the favorite status.
     */
    enum Type {
        VIDEO_INFO,
        FAV,
    }

    public interface VideoDetailCallback {

        public void onVideoLoaded(Entity entity);

        public void onFavoriteState(boolean isFavorite);

        public void onError(Type type, int status, String msg);
    }

    VideoDetailModel(Activity activity, VideoDetailCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Each call, including every retry from onFailure, starts both requests again, so a detail
     * failure also repeats the favorite lookup.
     */
    public void loadVideoDetail(final String videoId, String user_id, final boolean needAmoled) {
        //调用接口获取视频详情
        VideoApi.requestVideoDetail(videoId, user_id, AnalyticsHelper.getPageSource(), needAmoled, new NetCallback<FeedResponse>() {

            @Override
            public void onSuccess(FeedResponse response) {
                Log.d(getTag(), "handleResponse: " + retryCount);
                retryCount = 0;
                if (null == response) {
                    if (callback != null) {
                        callback.onError(Type.VIDEO_INFO, -1, "FeedResponse is null");
                    }
                    return;
                }

                // An empty or null entity list is reported as an error; the server status and msg
                // are passed through with a suffix appended directly to msg.
                if (CollectionUtil.isEmpty(response.entities)) {
                    if (callback != null) {
                        callback.onError(Type.VIDEO_INFO, response.status, response.msg + "entities is null");
                    }
                    return;
                }

                // Only the first entity is used, and it is kept in entity only when a callback is
                // still attached.
                if (callback != null) {
                    entity = response.entities.get(0);
                    callback.onVideoLoaded(entity);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // The first three failures (retryCount 0, 1, 2) retry, and the fourth failure
                // resets the counter and reports a network error, so at most four detail requests
                // are made.
                if (retryCount >= 3) {
                    Log.d(getTag(), "onResponseFail: real fail");
                    retryCount = 0;
                    if (callback != null) {
                        callback.onError(Type.VIDEO_INFO, -1, activity.getString(R.string.g_network_error));
                    }
                } else {
                    Log.d(getTag(), "onResponseFail: retry" + retryCount);
                    retryCount++;
                    loadVideoDetail(videoId, user_id, needAmoled);
                }
            }
        });

        //调用接口获取当前视频是否被收藏
        VideoApi.requestFavoriteStatus(videoId, 0, new NetCallback<FavApiResponse>() {
            @Override
            public void onSuccess(FavApiResponse response) {
                if (callback != null && null != response) {
                    // An isFavorite value of 1 means favorited; any other value is reported as not
                    // favorited.
                    callback.onFavoriteState(response.getIsFavorite() == 1 ? true : false);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onError(Type.FAV, -1, e.toString());
                }
            }
        });
    }

    /**
     * Clears both references, so callbacks that arrive later report nothing and this model no
     * longer holds the activity.
     */
    public void release() {
        callback = null;
        activity = null;
    }

}
