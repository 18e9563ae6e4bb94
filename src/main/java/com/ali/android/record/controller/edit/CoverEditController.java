/*
 * Drives the cover thumbnail and paster button on the edit screen. It inflates the thumbnail from
 * a stub and routes both clicks through one listener. The results of the cover selector and paster
 * picker are written back onto the shared Video, the player and the thumbnail. Player actions go
 * through the PlayerController callback, and a cover picked in the selector is pushed to the video
 * state manager, so setVideoStateManager must be called before the user picks a cover. Cover
 * generation results arrive through listeners and are posted to the main thread before they touch
 * the player or views.
 */
package com.ali.android.record.controller.edit;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.ali.android.R;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.nier.component.CoverLauncher;
import com.ali.android.record.nier.component.PasterPicker;
import com.ali.android.record.nier.model.BaseInfo;
import com.ali.android.record.nier.model.Effect;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.ui.fragment.edit.EditVideoStateViewModel;
import com.ali.android.record.ui.widget.CoverThumbnailView;
import com.ali.android.record.utils.CoverUtil;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.RecordNav;
import com.ali.android.record.utils.VideoTypeUtil;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ToastUtils;

public class CoverEditController {

  private PlayerController callback;

  private ViewGroup container;
  private CoverThumbnailView coverThumbnail;
  private View pasterButton;

  private Video video;
  private ReportLog reportLog;

  private StateManager<Video, EditVideoStateViewModel> videoStateManager;

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (view.getId() == R.id.edit_cover_thumbnail) {
        onThumbnailClick();
      } else if (view.getId() == R.id.edit_btn_paster) {
        // Paster results replace the video's pasters, rebuild the player's render task from the
        // updated video and load the returned thumbnail into the cover view. When the picker
        // reports an effect and a player callback exists, a new Effect of type 0 is applied to the
        // player and also stored on the video.
        PasterPicker.launch((FragmentActivity) container.getContext(),
            RecordNav.EditParam.builder().video(video).log(reportLog).build(),
            (pastePositions, hasEffect, thumbPath, thumbWidth, thumbHeight) -> {
              video.setPasters(pastePositions);
              MagicPlayerView playerView = container.findViewById(R.id.record_player_view);
              if (hasEffect && callback != null) {
                Effect effect = new Effect();
                effect.setType(0);
                callback.applyEffect(effect);
                video.setEffect(effect);
              }
              playerView.setRenderTask(CoverUtil.createPasterTasks(video, false));
              coverThumbnail.loadCover(thumbWidth, thumbHeight, thumbPath);

            });
        // The open event is reported as soon as the picker is launched, not when it returns a
        // result.
        RecordAnalytics.reportEmotionOpen(video);
      }
    }
  };

  public CoverEditController(ViewGroup container, Video video,
      ReportLog reportLog,
      PlayerController callback) {
    this.container = container;
    this.video = video;
    this.reportLog = reportLog;
    this.callback = callback;

    // initViews must run before bindClicks, because bindClicks sets listeners on the views that
    // initViews looks up and inflates.
    initViews();
    bindClicks();
  }

  public void setVideoStateManager(
      StateManager<Video, EditVideoStateViewModel> stateManager) {
    this.videoStateManager = stateManager;
  }

  private void initViews() {
    ViewStub stub = container.findViewById(R.id.edit_stub_cover_thumbnail);
    pasterButton = container.findViewById(R.id.edit_btn_paster);
    // A ViewStub can be inflated only once, so this relies on initViews running a single time per
    // controller, from the constructor.
    coverThumbnail = (CoverThumbnailView) stub.inflate();
  }

  private void bindClicks() {
    coverThumbnail.setOnClickListener(clickListener);
    pasterButton.setOnClickListener(clickListener);
  }

  /**
   * Starts the player through the callback, then renders a cover from the video with pasters and
   * bubbles drawn. On success the player is prepared and the generated image is loaded with its
   * size. On failure the player is restarted and the video's existing cover image is loaded with
   * width and height 0. Both paths reapply the lookup filter for ResType2 videos that have one and
   * mark the video for draft restore.
   */
  public void showCoverPicker() {
    callback.start();
    CoverUtil.generateCover(
        container.getContext(), CoverUtil.CoverInfo.builder().video(video)
            .drawPaster(true).drawBubble(true).build(), new CoverUtil.CoverListener() {
          @Override
          public void onSuccess(String filePath, int width, int height) {
            // No thread is assumed for the listener, so player and view work is posted to the main
            // thread.
            AppContext.postToMain(() -> {
              callback.prepareVideo();
              if (VideoTypeUtil.isResType2(video) && video.getFilter() != null) {
                callback.setLookupFilter(video.getFilter().getPath());
              }
              coverThumbnail.loadCover(width, height, filePath);
              DraftManager.markForRestore(video);
            });
          }

          @Override
          public void onFailure() {
            AppContext.postToMain(() -> {
              callback.restart();
              if (VideoTypeUtil.isResType2(video) && video.getFilter() != null) {
                callback.setLookupFilter(video.getFilter().getPath());
              }
              coverThumbnail.loadCover(0, 0, video.getCover().getImagePath());
              DraftManager.markForRestore(video);
            });
          }
        });
  }

  /**
   * Renders a cover frame from the video file into the cover's image path. Success only reloads
   * the thumbnail; failure shows a toast and nothing is retried.
   */
  public void refreshCover() {
    CoverUtil.generateCoverFromVideo(
        video.getPath(), video.getCover().getImagePath(), new CoverUtil.CoverListener() {
          @Override
          public void onSuccess(String filePath, int width, int height) {
            AppContext.postToMain(() -> coverThumbnail.loadCover(width, height, filePath));
          }

          @Override
          public void onFailure() {
            AppContext.postToMain(() -> ToastUtils.showToastRes(R.string.record_cover_fail));
          }
        });
  }

  /**
   * Both this method and showCover ignore calls while the thumbnail is null. This one takes its
   * size from the base info's display width and height and uses loadThumbnail, while showCover
   * passes the caller's size to loadCover.
   */
  public void updateCoverInfo(BaseInfo baseInfo, String coverPath) {
    if (coverThumbnail != null) {
      coverThumbnail.loadThumbnail(
          baseInfo.getDisplayWidth(), baseInfo.getDisplayHeight(), coverPath);
    }
  }

  public void showCover(int width, int height, String cover) {
    if (coverThumbnail != null) {
      coverThumbnail.loadCover(width, height, cover);
    }
  }

  private void onThumbnailClick() {
    coverThumbnail.removeGuideViews();
    RecordAnalytics.reportCoverOpen(video);
    // 先暂停视频，暂停后再打开封面选择
    if (!VideoTypeUtil.isResType5Video(video)) {
      // A one-shot listener is registered before pause is requested so that the onPaused callback
      // is caught. It clears itself on the first pause, so later pauses do not open the selector
      // again. ResType5 videos skip this and open the selector at once.
      callback.setPlayerStateListener(
          new MagicPlayerView.PlayerStateListener() {
            @Override
            public void onPlaying() {

            }

            @Override
            public void onPaused() {
              callback.clearPlayerStateListener();
              openCoverSelector();
            }

            @Override
            public void onStopped() {

            }
          });
      callback.pause();
    } else {
      openCoverSelector();
    }
  }

  /**
   * The selector result sets the cover on the video and the cover log on the report log, then
   * pushes the video to the state manager and shows the returned image with its size.
   */
  private void openCoverSelector() {
    CoverLauncher.launch(
        (FragmentActivity) container.getContext(), video, (cover, log, filePath, width, height) -> {
          video.setCover(cover);
          reportLog.setCoverLog(log);
          videoStateManager.setState(video);
          coverThumbnail.loadCover(width, height, filePath);
        });
  }
}
