/*
 * Plain holder of the favorite flag and the like-user list that LikeStateLiveData changes and
 * republishes; the list reference is stored without a copy.
 */
package com.calbenor.android.ui.ugc.videodetail.ld.data;

import com.calbenor.android.entity.like.LikeUser;

import java.util.List;

public class LikeData {
  /**
   * The favorite flag, set through LikeStateLiveData.setFavorite.
   */
  private int favorite;
  /**
   * Stays null until a like-list request succeeds.
   */
  private List<LikeUser> likeUsers;

  public void setFavorite(int favorite) {
    this.favorite = favorite;
  }

  public void setLikeUsers(List<LikeUser> likeUsers) {
    this.likeUsers = likeUsers;
  }

  public int getFavorite() {
    return favorite;
  }

  public List<LikeUser> getLikeUsers() {
    return likeUsers;
  }
}
