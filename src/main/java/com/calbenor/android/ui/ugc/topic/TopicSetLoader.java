/*
 * Fetches one topic's details through GatewayApi and holds the result. The constructor clears the
 * fields, stores the id and vid, and starts the first load. The getters fall back to the original
 * id, an empty title or false while no topic is held. A loading flag allows one request at a time.
 * A load reports onLoaded only for status 0 with a topic set that passes isComplete.
 */
package com.calbenor.android.ui.ugc.topic;

import android.text.TextUtils;

import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.ui.ugc.topicset.bean.TopicSetInfo;
import com.calbenor.android.ui.ugc.topicset.response.TopicSetDetailResponse;
import com.calbenor.base.net.ResponseCallback;

public class TopicSetLoader {
    private String extra;
    private String topicId;
    private String vid;
    private TopicSetInfo topicSet;

    private boolean loading;

    public TopicSetLoader(String id, String vid, TopicLoadListener listener) {
        reset();
        topicId = id;
        this.vid = vid;
        load(listener);
    }

    public TopicSetInfo getTopicSet() {
        return topicSet;
    }

    /**
     * Before a load this is the id given, and afterwards it is the server's id.
     */
    String getId() {
        return (topicSet == null ? topicId : topicSet.id);
    }

    String getTitle() {
        return topicSet == null ? "" : topicSet.title;
    }

    boolean isOfficial() {
        return topicSet != null && "Host".equals(topicSet.identity);
    }

    public void load(final TopicLoadListener listener) {
        // A call during a running load returns without calling its listener.
        if (loading) return;
        loading = true;
        GatewayApi.getTopicDetail(topicId, 0, vid, new ResponseCallback<TopicSetDetailResponse>() {
            @Override
            public void onSuccess(TopicSetDetailResponse data) {
                if (listener != null) {
                    // A null response, a non-zero status and a missing topic set all report
                    // onFailed.
                    if (data == null || data.getStatus() != 0
                            || data.getTopicSetInfo() == null) {
                        listener.onFailed();
                    } else {
                        applyTopicSet(data.getTopicSetInfo(), listener);
                    }
                }
                // The flag is cleared even when no listener was given.
                loading = false;
            }

            @Override
            public void onError(Throwable ex) {
                if (listener != null) {
                    listener.onFailed();
                }
                loading = false;
            }
        });
    }

    private void applyTopicSet(TopicSetInfo topicSetInfo, TopicLoadListener listener) {
        // The topic is stored even when incomplete, so the getters reflect it while isComplete is
        // false.
        topicSet = topicSetInfo;
        if (isComplete()) {
            listener.onLoaded();
        } else {
            listener.onFailed();
        }
    }

    boolean isComplete() {
        // Needs a non-empty userId, singer and topicId.
        return topicSet != null
                && !TextUtils.isEmpty(topicSet.userId)
                && !TextUtils.isEmpty(topicSet.singer)
                && !TextUtils.isEmpty(topicId);
    }

    /**
     * Runs before the constructor assigns the id and vid.
     */
    private void reset() {
        topicSet = null;
        extra = "";
        topicId = "";
        vid = "";
    }
}
