package com.calbenor.android.ui.ugc.videodetail.ld.data;

import com.calbenor.android.entity.like.LikeUser;

import java.util.List;

public class LikeData {
  /**
   * Also carries the favorite flag set through LikeStateLiveData.setFavorite.
   */
  private int likeCount;
  /**
   * Stays null until the like list request succeeds.
   */
  private List<LikeUser> likeUsers;

  public void setLikeCount(int count) {
    this.likeCount = count;
  }

  public void setLikeUsers(List<LikeUser> likeUsers) {
    this.likeUsers = likeUsers;
  }

  public int getLikeCount() {
    return likeCount;
  }

  public List<LikeUser> getLikeUsers() {
    return likeUsers;
  }
}
