/*
 * Holds one mutable LikeData that both setters change in place and then republish, so observers
 * get the favorite flag and the like-user list together in a single object; as with any
 * LiveData.setValue, the setters must run on the main thread.
 */
package com.calbenor.android.ui.ugc.videodetail.ld;

import android.arch.lifecycle.LiveData;

import com.calbenor.android.entity.like.LikeUser;
import com.calbenor.android.ui.ugc.videodetail.ld.data.LikeData;

import java.util.List;

public class LikeStateLiveData extends LiveData<LikeData> {

  private LikeData likeData = new LikeData();

  /**
   * Republishes the same LikeData with the new favorite flag.
   */
  public void setFavorite(int favorite) {
    likeData.setFavorite(favorite);
    setValue(likeData);
  }

  /**
   * Stores the list reference as given; the favorite flag set earlier is kept in the republished
   * object.
   */
  public void setLikeUsers(List<LikeUser> likeUsers) {
    likeData.setLikeUsers(likeUsers);
    setValue(likeData);
  }
}
