/*
 * Handles the cut and effect buttons of the edit screen. Each button opens its own launcher, and
 * the launcher's result is written onto the shared Video, the player callback and the player view
 * before the video is pushed to the video state manager. setStateManagers must be called before
 * either button is clicked, because openCutter and both result paths use the managers. Filter
 * resources start initialising on a worker thread as soon as the controller is built.
 */
package com.ali.android.record.controller.edit;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.nier.component.EffectEditLauncher;
import com.ali.android.record.nier.component.VideoCutLauncher;
import com.ali.android.record.nier.model.Effect;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.ui.fragment.edit.EditUiStateViewModel;
import com.ali.android.record.ui.fragment.edit.EditVideoStateViewModel;
import com.ali.android.record.ui.fragment.edit.UiState;
import com.ali.android.record.utils.CoverUtil;
import com.ali.android.record.utils.EffectEditConverter;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoTypeUtil;
import com.garbeto.media.facade.play.MagicPlayerView;
import com.garbeto.media.nier.bean.effect.FilterEffectList;
import com.garbeto.media.nier.effect.EffectManager;
import com.garbeto.media.shortvideo.metadata.MediaInfo;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.thread.WorkThreadPool;

import java.util.ArrayList;

public class CutEffectController {

  private ViewGroup container;

  private View cutPanel;
  private TextView effectButton;

  private PlayerController callback;
  private CoverEditController coverController;

  private Video video;
  private ReportLog reportLog;

  private StateManager<UiState, EditUiStateViewModel> uiStateManager;
  private StateManager<Video, EditVideoStateViewModel> videoStateManager;

  private View.OnClickListener clickListener = view -> {
    if (view.getId() == R.id.btnCutPanel) {
      openCutter();
    } else if (view.getId() == R.id.edit_btn_effect) {
      openEffectPicker();
    }
  };

  public CutEffectController(ViewGroup container, Video video,
      ReportLog reportLog, PlayerController playerController,
      CoverEditController coverController) {
    this.container = container;
    this.reportLog = reportLog;
    this.video = video;
    this.callback = playerController;
    this.coverController = coverController;

    preloadFilterResources();
    initViews();
    bindClicks();
  }

  private void preloadFilterResources() {
    WorkThreadPool.execute(
        () -> EffectManager.getInstance().init(AppContext.getAppContext()));
  }

  public void setStateManagers(StateManager<UiState, EditUiStateViewModel> uiStateManager,
      StateManager<Video, EditVideoStateViewModel> videoStateManager) {
    this.uiStateManager = uiStateManager;
    this.videoStateManager = videoStateManager;
  }

  private void initViews() {
    cutPanel = container.findViewById(R.id.btnCutPanel);
    effectButton = container.findViewById(R.id.edit_btn_effect);
  }

  private void bindClicks() {
    cutPanel.setOnClickListener(clickListener);
    effectButton.setOnClickListener(clickListener);
  }

  private void openCutter() {
    // The more panel is hidden before the cutter opens.
    uiStateManager.setState(UiState.HIDE_MORE);
    RecordAnalytics.reportCutOpen(video);

    VideoCutLauncher.launch(
        (FragmentActivity) container.getContext(), video,
        (isCut, path, pasterItems, filterItems, cover, width, height) -> {
          // Nothing changes unless the cutter reports a cut with a non-empty path. A cut swaps the
          // video path, drops the old base info before it is reloaded for the new file, and
          // replaces pasters and filter effects with the cutter's lists. The player view then
          // rebuilds its render tasks and filter effects from those lists, and the player is
          // pointed at the new path.
          if (isCut && !TextUtils.isEmpty(path)) {
            MediaInfo mediaInfo = new MediaInfo(path, false);
            // 剪辑后不足 3 秒则隐藏特效和剪辑入口
            if (mediaInfo.getDurationMs() < 3000L) {
              effectButton.setVisibility(View.GONE);
              cutPanel.setVisibility(View.GONE);
            }
            reportLog.setCut(true);
            video.setPath(path);
            video.setBaseInfo(null);
            video.setPasters(pasterItems);
            video.setFilterEffectInfos(filterItems);
            VideoTypeUtil.loadBaseInfo(video);
            // coverController may be null, in which case the thumbnail keeps its old image.
            if (coverController != null) {
              coverController.showCover(width, height, cover);
            }
            MagicPlayerView playerView = container.findViewById(R.id.record_player_view);
            // The player view is looked up by id in the container on each result and is skipped
            // when it is absent.
            if (playerView != null) {
              playerView.setRenderTask(CoverUtil.createPasterTasks(video, false));
              playerView.setFilterEffectList(EffectEditConverter.convertEffects(filterItems));
            }
            callback.setDataSource(path);
            videoStateManager.setState(video);
          }
        });
  }

  private void openEffectPicker() {
    RecordAnalytics.reportDuangOpen(video);

    EffectEditLauncher.launch(
        (FragmentActivity) container.getContext(), video, reportLog,
        (effect, filterItems) -> {
          // A chosen effect clears the filter effects on both the video and the player, empties
          // the pasters and removes the render task, so only the effect remains.
          if (effect != null) {
            video.setFilterEffectInfos(null);
            callback.setFilterEffectList(null);
            video.setEffect(effect);
            video.setPasters(new ArrayList<>());
            callback.applyEffect(effect);
            MagicPlayerView playerView = container.findViewById(R.id.record_player_view);
            if (playerView != null) {
              playerView.setRenderTask(null);
            }
          }
          // Filter items clear the video's effect and apply an Effect of type 0 to the player in
          // its place. If both arguments are non-null, this branch runs last, so the video ends
          // with the filter items, no effect and an empty paster list.
          if (filterItems != null) {
            video.setEffect(null);
            Effect empty = new Effect();
            empty.setType(0);
            callback.applyEffect(empty);
            FilterEffectList filterEffectList = EffectEditConverter.convertEffects(filterItems);
            video.setFilterEffectInfos(filterItems);
            callback.setFilterEffectList(filterEffectList);
          }
          // The video is pushed to the state manager even when both arguments are null.
          videoStateManager.setState(video);
        });
  }
}
