/*
 * ViewModel that owns the four LiveData sources of one video detail page. init resets them for a
 * new launch, loadVideoDetail fires three independent requests (detail, favorite status, like
 * list) whose callbacks update the media info, like state and per-request load state, and
 * presenters subscribe through the observe methods. init must run before any other method, since
 * the LiveData fields are created there and are null until then. The media-info and sync sources
 * are fed the same MGMediaInfo object.
 */
package com.calbenor.android.ui.ugc.videodetail.ld;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.entity.like.LikeListResponse;
import com.calbenor.android.ui.ugc.videodetail.Scenes;
import com.calbenor.android.ui.ugc.videodetail.ld.data.LikeData;
import com.calbenor.android.ui.ugc.videodetail.ld.data.LoadState;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.base.analytics.AnalyticsUtils;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.FavApiResponse;
import com.calbenor.base.util.CollectionUtils;

/**
 * Description: model管理多数据源
 * 1、mediaInfo数据：其变更有下列情形
 * a、初始化传入 ---> init(MGMediaInfo, Scenes)，info可为null
 * b、接口请求 ---> loadVideoDetail(String, String, boolean)，请求后更新数据源
 * c、本地更新(点赞、评论、分享)  ---> MediaSyncLiveData监听SyncEvent，在同步数据源上更新，并统一通知刷新
 * d、关注、取消关注  ---> MediaSyncLiveData的onFollowAction(boolean, String)，更新mediaInfo的关注状态
 * <p>
 * 2、点赞信息：收藏状态与点赞用户列表
 * <p>
 * 3、加载状态：组件需要知道各接口的加载状态
 * </p>
 */
public class VideoPageModel extends ViewModel {

  private Scenes scenes;

  // 更新后的data
  private MediaInfoLiveData mediaInfoData;
  // loading 数据
  private LoadStateLiveData loadStateData;
  // 点赞状态
  private LikeStateLiveData likeStateData;
  // 统一分发data
  private MediaSyncLiveData mediaSyncData;

  /**
   * Becomes true only when a detail response carries at least one entity, and init does not reset
   * it.
   */
  private boolean loaded = false;

  public boolean isLoaded() {
    return loaded;
  }

  /**
   * 初始化代表一次新的启动，重置数据
   */
  public void init(MGMediaInfo info, Scenes scenes) {
    this.scenes = scenes;

    // Releasing the old sync source unregisters its listeners; without this the replaced instance
    // would keep receiving follow and sync events.
    if (mediaSyncData != null) {
      mediaSyncData.release();
    }
    mediaInfoData = new MediaInfoLiveData();
    loadStateData = new LoadStateLiveData();
    likeStateData = new LikeStateLiveData();
    mediaSyncData = new MediaSyncLiveData();

    // With a null info every source starts empty, and media observers get nothing until a detail
    // load succeeds.
    if (info != null) {
      mediaInfoData.setInfo(info, false);
      mediaSyncData.setMediaInfo(info);
    }
  }

  public Scenes getScenes() {
    return scenes;
  }

  /**
   * 请求视频详情
   */
  public void loadVideoDetail(final String videoId, final String downstream, boolean privacy) {
    // elapsedRealtime is monotonic, so the reported duration is not affected by wall-clock
    // changes.
    final long startTime = SystemClock.elapsedRealtime();
    GatewayApi
        .getVideoDetail(videoId, downstream, AnalyticsUtils.getReferPage(), privacy, new ResponseCallback<FeedResponse>() {
          @Override
          public void onSuccess(FeedResponse feedResponse) {
            // 上报请求情况
            VideoDetailStatistics
                .reportDetailSuccess(videoId, SystemClock.elapsedRealtime() - startTime);
            // Only the first entity is used; an empty list marks VIDEO as failed, with the
            // response status as the count.
            if (!CollectionUtils.isEmpty(feedResponse.entities)) {
              loaded = true;
              // setInfo merges into the info from init if there is one, so getMediaInfo afterwards
              // returns the merged object, and that object is what the sync source is given; the
              // order of these two calls matters.
              mediaInfoData.setInfo(new MGMediaInfo(feedResponse.entities.get(0)), true);
              mediaSyncData.setMediaInfo(getMediaInfo());
              loadStateData.updateState(LoadState.Type.VIDEO, LoadState.State.SUC, 0);
            } else {
              loadStateData
                  .updateState(LoadState.Type.VIDEO, LoadState.State.FAIL, feedResponse.status);
            }
          }

          @Override
          public void onError(Throwable e) {
            // 上报请求情况
            VideoDetailStatistics.reportDetailFailure(videoId, e, SystemClock.elapsedRealtime() - startTime);
            // A network error reports count 0, whereas an empty response reports its status.
            loadStateData.updateState(LoadState.Type.VIDEO, LoadState.State.FAIL, 0);
          }
        });

    // 收藏状态
    GatewayApi.getFavoriteStatus(videoId, 0, new ResponseCallback<FavApiResponse>() {
      @Override
      public void onSuccess(FavApiResponse favApiResponse) {
        // A null response leaves the FAV entry at its previous state, NONE on a fresh load.
        if (null != favApiResponse) {
          likeStateData.setFavorite(favApiResponse.getIsFavorite());
          loadStateData.updateState(LoadState.Type.FAV, LoadState.State.SUC, 0);
        }
      }

      @Override
      public void onError(Throwable e) {
        // On error, favorite 0 is still published so observers get a definite flag.
        likeStateData.setFavorite(0);
        loadStateData.updateState(LoadState.Type.FAV, LoadState.State.FAIL, 0);
      }
    });
    // Asks for the first 20 likes; a success replaces any earlier list with the returned entities.
    GatewayApi
        .listLikes(videoId, 20, downstream,
            new ResponseCallback<LikeListResponse>() {
              @Override
              public void onSuccess(LikeListResponse likeListResponse) {
                likeStateData.setLikeUsers(likeListResponse.getEntities());
                loadStateData.updateState(LoadState.Type.LIKE_LIST, LoadState.State.SUC, 0);
              }

              @Override
              public void onError(Throwable throwable) {
                loadStateData.updateState(LoadState.Type.LIKE_LIST, LoadState.State.FAIL, 0);
              }
            });
  }


  public void observeMediaInfo(Fragment owner, Observer<MGMediaInfo> observer) {
    mediaInfoData.observe(owner, observer);
  }

  public void observeLikeState(Fragment owner, Observer<LikeData> observer) {
    likeStateData.observe(owner, observer);
  }

  public void observeLoadState(Fragment owner, Observer<LoadState> observer) {
    loadStateData.observe(owner, observer);
  }

  public void observeMediaSync(Fragment owner, Observer<MGMediaInfo> observer) {
    mediaSyncData.observe(owner, observer);
  }

  /**
   * Returns the object stored in MediaInfoLiveData, or null before any info is set.
   */
  public MGMediaInfo getMediaInfo() {
    return (MGMediaInfo) mediaInfoData.getValue();
  }

  /**
   * The inline record guide is used unless this media asks for the record popup guide.
   */
  public boolean isRecordGuideEnabled() {
    // With no info yet this returns true; once info exists, its config must not be null.
    MGMediaInfo info = getMediaInfo();
    return info == null || !info.getConfig().isShowRecordPopupGuide();
  }

  /**
   * Only the sync source holds outside registrations, so it is the only one released.
   */
  public void release() {
    mediaSyncData.release();
  }
}
