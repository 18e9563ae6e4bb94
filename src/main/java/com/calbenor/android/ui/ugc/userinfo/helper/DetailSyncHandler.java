/*
 * Keeps one video detail's counters in step with app-wide sync events. A listener registered with
 * the shared SyncManager passes each event's type and video id to onSyncEvent, which edits the
 * wrapped detail in place and then tells the callback. register and unregister must be called in
 * pairs so the listener stops getting events once its owner is done.
 */
package com.calbenor.android.ui.ugc.userinfo.helper;

import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.BaseDetail;

public class DetailSyncHandler {
    /**
     * Built once per handler, so unregister removes the same listener instance that register
     * added.
     */
    private SyncManager.SyncListener syncListener = event -> onSyncEvent(event.getType(), event.getVideoId());
    private EntityWrapper detailModel;
    private Callback callback;

    public DetailSyncHandler(EntityWrapper detailModel, Callback callback) {
        this.detailModel = detailModel;
        this.callback = callback;
    }

    public void register() {
        SyncManager.getInstance().register(syncListener);
    }

    public void unregister() {
        SyncManager.getInstance().unregister(syncListener);
    }

    /**
     * Events for other video ids, and DELETE events, are dropped. Any other type still reaches the
     * callback, even one with no branch below.
     */
    public void onSyncEvent(SyncEvent.SyncType type, String videoId) {
        if (null == detailModel || null == detailModel.getBaseDetail()) {
            return;
        }
        BaseDetail videoDetail = detailModel.getBaseDetail();
        if (!videoDetail.getId().equals(videoId) || type == SyncEvent.SyncType.DELETE) {
            return;
        }
        if (type == SyncEvent.SyncType.ADD_COMMENT) {
            videoDetail.commentCount++;
        } else if (type == SyncEvent.SyncType.DELETE_COMMENT) {
            videoDetail.commentCount--;
        } else if (type == SyncEvent.SyncType.WATCH) {
            videoDetail.vvCount++;
        } else if (type == SyncEvent.SyncType.LIKE || type == SyncEvent.SyncType.DISLIKE) {
            // Like and dislike go through updateLike, which notifies the callback itself, so for
            // these two types onUpdated runs twice.
            updateLike(videoId, type == SyncEvent.SyncType.LIKE);
        } else if (type == SyncEvent.SyncType.SHARE) {
            videoDetail.shareCount++;
        }

        if (callback != null) {
            callback.onUpdated();
        }
    }

    /**
     * Adds one to likeCount for a like and subtracts one otherwise, then records the new like
     * state. A call for another video id changes nothing and does not notify.
     */
    public void updateLike(String videoId, boolean isLike) {
        if (null == detailModel || null == detailModel.getBaseDetail()) {
            return;
        }
        BaseDetail videoDetail = detailModel.getBaseDetail();

        if (videoDetail.getId().equals(videoId)) {
            if (isLike) {
                videoDetail.likeCount++;
            } else {
                videoDetail.likeCount--;
            }
            videoDetail.like = isLike;

            if (callback != null) {
                callback.onUpdated();
            }
        }
    }

    public interface Callback {
        void onUpdated();
    }
}
