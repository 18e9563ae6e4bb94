/*
 * Base for presenters of a video detail page. The constructor fetches the fragment's
 * VideoPageModel, registers itself for page lifecycle callbacks and subscribes overridable hooks
 * to the media-info, sync and like-state streams; all hooks and callbacks are empty here. The
 * fragment must already be attached to a VideoDetailActivity, and model.init must already have
 * run, since the observe calls use the LiveData fields created there.
 */
package com.calbenor.android.ui.ugc.videodetail.ld.presenter;

import android.arch.lifecycle.ViewModelProviders;

import com.calbenor.android.ui.ugc.videodetail.VideoDetailActivity;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.pager.PageLifecycle;
import com.calbenor.android.ui.ugc.videodetail.ld.VideoPageModel;
import com.calbenor.android.ui.ugc.videodetail.ld.data.LikeData;
import com.calbenor.base.model.play.MGMediaInfo;

public abstract class BaseVideoPagePresenter implements PageLifecycle {

  protected final VideoDetailFragment view;
  protected final VideoDetailActivity activity;
  protected final VideoPageModel model;

  public BaseVideoPagePresenter(VideoDetailFragment fragment) {
    this.view = fragment;
    this.activity = (VideoDetailActivity) fragment.getActivity();
    // ViewModelProviders.of(fragment) scopes the model to the fragment, so every presenter built
    // for the same fragment shares one VideoPageModel and its data.
    this.model = ViewModelProviders.of(fragment).get(VideoPageModel.class);
    bindListeners();
  }

  private void bindListeners() {
    view.addLifecycle(this);

    // isLoaded is read when each value is delivered, so the hook gets false for the info passed to
    // init and true once a detail load has succeeded.
    model.observeMediaInfo(view, info -> onInfoLoaded(info, model.isLoaded()));

    model.observeMediaSync(view, mediaInfo -> onSyncInfo(mediaInfo));

    model.observeLikeState(view, likeData -> onLikeStateChanged(likeData));
  }

  @Override
  public void onInvisible() {

  }

  /**
   * 视频信息加载完成
   */
  protected void onInfoLoaded(MGMediaInfo mediaInfo, boolean dataLoaded) {

  }

  /**
   * 本地信息同步通知
   */
  protected void onSyncInfo(MGMediaInfo mediaInfo) {

  }

  /**
   * 点赞状态改变
   */
  protected void onLikeStateChanged(LikeData likeData) {

  }

  @Override
  public void onPageHide() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onVisible() {

  }

  @Override
  public void onPageShow() {

  }

  protected final MGMediaInfo getMediaInfo() {
    return model.getMediaInfo();
  }
}
