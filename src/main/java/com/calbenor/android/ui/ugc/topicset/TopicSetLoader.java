/*
 * Wraps two GatewayApi requests and turns their responses into domain objects for the caller's
 * callback. The topic detail becomes a TopicSetInfo, and the first entity of a video detail feed
 * becomes an MGMediaInfo. A response without usable data is reported through onError with a plain
 * Throwable, and network errors are forwarded unchanged.
 */
package com.calbenor.android.ui.ugc.topicset;

import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.android.ui.ugc.topicset.response.TopicSetDetailResponse;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.net.ResponseCallback;

public class TopicSetLoader {

    public void loadTopicSet(TopicSetInfo music, String videoId, final ResponseCallback<TopicSetInfo> callback) {
        // A null topic ends the call with neither callback method invoked.
        if (music == null) {
            return;
        }
        GatewayApi.getTopicDetail(music.id, music.topicType, videoId, new ResponseCallback<TopicSetDetailResponse>() {
            @Override
            public void onSuccess(TopicSetDetailResponse data) {
                // A non-zero status is reported as an error with no message.
                if (data.getStatus() == 0) {
                    if (data.getTopicSetInfo() != null) {
                        callback.onSuccess(data.getTopicSetInfo());
                    } else {
                        callback.onError(new Throwable());
                    }
                } else {
                    callback.onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public void loadMediaInfo(String mediaId, final ResponseCallback<MGMediaInfo> callback) {
        GatewayApi.getVideoDetail(mediaId, "", AnalyticsUtils.getReferPage(),false,new ResponseCallback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse data) {
                // A null callback is tolerated; the response is then dropped.
                if (callback != null) {
                    // Only the first entity is used. A null list, an empty list or a null first
                    // entry is reported as an error.
                    if (data.entities != null && data.entities.size() != 0 && data.entities.get(0) != null) {
                        callback.onSuccess(new MGMediaInfo(data.entities.get(0)));
                    } else {
                        callback.onError(new Throwable());
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                if(callback != null){
                    callback.onError(error);
                }
            }
        });
    }
}
