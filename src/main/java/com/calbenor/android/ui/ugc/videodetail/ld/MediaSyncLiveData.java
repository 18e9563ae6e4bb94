/*
 * Holds a second reference to the media info and publishes it again whenever local actions change
 * it. Its constructor subscribes to follow actions and to like, dislike, comment and share sync
 * events; each handler adjusts counts or flags on the held object and re-emits it. VideoPageModel
 * hands it the same object that MediaInfoLiveData stores, so these edits also show up there.
 * release must be called to unregister both listeners.
 */
package com.calbenor.android.ui.ugc.videodetail.ld;

import android.arch.lifecycle.LiveData;

import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.CollectionUtils;

public class MediaSyncLiveData extends LiveData {

  private MGMediaInfo mediaInfo;
  /**
   * The same array is passed to register and unregister, so exactly the subscribed types are
   * removed.
   */
  private static final SyncEvent.SyncType[] syncTypes = {
          SyncEvent.SyncType.LIKE,
          SyncEvent.SyncType.DISLIKE,
          SyncEvent.SyncType.ADD_COMMENT,
          SyncEvent.SyncType.DELETE_COMMENT,
          SyncEvent.SyncType.SHARE
  };
  private FollowManager.FollowActionCallback ownerListener = new FollowManager.FollowActionCallback() {
    @Override
    public void onFollowAction(boolean followed, String targetId) {
      // mediaInfo must be set before a follow action or sync event arrives, because both listeners
      // dereference it without a null check.
      if (CollectionUtils.equalsNullSafe(mediaInfo.getOwnerId(), targetId)) {
        mediaInfo.setFollowed(followed);
        setMediaInfo(mediaInfo);
      }
    }

    @Override
    public String getTargetId() {
      // Gives an empty id while no info is held.
      return mediaInfo == null ? "" : mediaInfo.getOwnerId();
    }
  };
  /**
   * Each event moves a count by one; for example, likeCount 5 with LIKE becomes 6 with liked true,
   * and a following DISLIKE brings it back to 5. Counts have no lower bound.
   */
  private SyncManager.SyncListener syncListener = event -> {
    switch (event.getType()) {
      case LIKE:
        mediaInfo.setLikeCount(mediaInfo.getLikeCount() + 1);
        mediaInfo.setLiked(true);
        break;
      case DISLIKE:
        mediaInfo.setLikeCount(mediaInfo.getLikeCount() - 1);
        mediaInfo.setLiked(false);
        break;
      case ADD_COMMENT:
        mediaInfo.setCommentCount(mediaInfo.getCommentCount() + 1);
        break;
      case DELETE_COMMENT:
        mediaInfo.setCommentCount(mediaInfo.getCommentCount() - 1);
        break;
      case SHARE:
        mediaInfo.setShareCount(mediaInfo.getShareCount() + 1);
        break;
    }

    setMediaInfo(mediaInfo);
  };

  @Override
  protected void setValue(Object value) {
    // Routing setValue through setMediaInfo keeps the held reference in step with whatever value
    // is published.
    setMediaInfo((MGMediaInfo) value);
  }

  MediaSyncLiveData() {
    // Subscription happens on construction, so every instance is registered until release;
    // VideoPageModel.init releases the previous instance before it creates a new one.
    ServiceRegistry.getFollowManager().addFollowActionListener(ownerListener);
    SyncManager.getInstance().register(syncListener, syncTypes);
  }

  protected void setMediaInfo(MGMediaInfo mediaInfo) {
    this.mediaInfo = mediaInfo;
    super.setValue(this.mediaInfo);
  }

  public void release() {
    ServiceRegistry.getFollowManager().removeFollowActionListener(ownerListener);
    SyncManager.getInstance().unregister(syncListener, syncTypes);
  }
}
