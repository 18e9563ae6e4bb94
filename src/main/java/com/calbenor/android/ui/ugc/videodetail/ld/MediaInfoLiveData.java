/*
 * Keeps the video's MGMediaInfo: the first value is published as it is, and every later value,
 * whether it comes through setValue or setInfo, is copied field by field into that first object,
 * which is then published again. Because the stored object is changed in place, anyone holding a
 * reference to it sees the new fields even before observers are notified. The fromLoad flag is
 * recorded by setInfo but not read in this class.
 */
package com.calbenor.android.ui.ugc.videodetail.ld;

import android.arch.lifecycle.LiveData;

import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.CollectionUtils;

public class MediaInfoLiveData extends LiveData {

  private boolean fromLoad = false;

  /**
   * Every value pushed through setValue goes through the merge, so once info exists, later values are
   * folded into it and do not replace it.
   */
  @Override
  protected void setValue(Object value) {
    mergeInfo((MGMediaInfo) value);
  }

  /**
   * VideoPageModel passes false for the info given at init and true for a detail that has been
   * loaded.
   */
  protected void setInfo(MGMediaInfo info, boolean fromLoad) {
    this.fromLoad = fromLoad;
    mergeInfo(info);
  }

  /**
   * 首次直接设置，之后将新数据合并到已有的info上
   */
  protected void mergeInfo(MGMediaInfo newInfo) {
    // getValue is null until a first value arrives, which selects the direct-publish branch;
    // changing the old object alone would notify no one, so the merge branch publishes it again.
    MGMediaInfo oldInfo = (MGMediaInfo) getValue();
    if (oldInfo == null) {
      super.setValue(newInfo);
    } else {
      // The old view count is raised by one instead of taking the new count; for example, an
      // initial info with vvCount 10 followed by a loaded detail yields 11. After a first value is
      // stored, newInfo must not be null, since its getters are called without a check.
      oldInfo.setVvCount(oldInfo.getVvCount() + 1);
      oldInfo.setLiked(newInfo.isLiked());
      oldInfo.setFollowed(newInfo.isFollowed());
      oldInfo.setCommentCount(newInfo.getCommentCount());
      oldInfo.setOwnerCover(newInfo.getOwnerCover());
      oldInfo.setOwnerVip(newInfo.getOwnerVip());
      oldInfo.setShareUrl(newInfo.getShareUrl());
      oldInfo.setDownloadPrivacy(newInfo.isDownloadPrivacy());
      // 仅在原数据没有@用户时才覆盖
      if (CollectionUtils.isEmpty(oldInfo.getAtUidBeans())) {
        oldInfo.setAtUidBeans(newInfo.getAtUidBeans());
      }
      oldInfo.setOwnerVideoNum(newInfo.getOwnerVideoNum());
      oldInfo.setHashTags(newInfo.getHashTags());
      // Video fields are copied only when both the new info and the old info have a video.
      if (null != newInfo.getVideo() && null != oldInfo.getVideo()) {
        oldInfo.getVideo().setAllowDuet(newInfo.getVideo().isAllowDuet());
        oldInfo.getVideo().setDueted(newInfo.getVideo().isDueted());
        oldInfo.getVideo().setDuetVid(newInfo.getVideo().getDuetVid());
        oldInfo.getVideo().setDuetOwnerId(newInfo.getVideo().getDuetOwnerId());
        oldInfo.getVideo().setDuetOwnerName(newInfo.getVideo().getDuetOwnerName());
        oldInfo.getVideo().setDuetSourceUrl(newInfo.getVideo().getDuetSourceUrl());
        oldInfo.getVideo().setDuetOwnerIcon(newInfo.getVideo().getDuetOwnerIcon());

        oldInfo.getVideo().setPkLeftCount(newInfo.getVideo().getPkLeftCount());
        oldInfo.getVideo().setPkRightCount(newInfo.getVideo().getPkRightCount());
        oldInfo.getVideo().setVote(newInfo.getVideo().isVote());
        oldInfo.getVideo().setSupportAuthor(newInfo.getVideo().isSupportAuthor());
        oldInfo.getVideo().setDuetSourceDeleted(newInfo.getVideo().isDuetSourceDeleted());
        oldInfo.getVideo().setDuetSourceBreakRule(newInfo.getVideo().isDuetSourceBreakRule());
        oldInfo.getVideo().setDuetOwnerPoster(newInfo.getVideo().getDuetOwnerPoster());
      }
      // Unlike the at-user list, hash tags and topic detail are overwritten even when the new
      // value is null or empty.
      oldInfo.setTopicDetail(newInfo.getTopicDetail());

      // 重新分发合并后的数据
      super.setValue(getValue());
    }
  }
}
