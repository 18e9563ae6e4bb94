/*
 * Switches the record screen between capture modes identified by tab index: it rewrites the shared
 * Video's resource type and drives the fragment's music, filter, beauty, magic and record panels
 * to match. setMode loads the fragment's current objects, skips switches that need no work and
 * dispatches to one apply method per mode, using a separate table when forRecreate is set. Each
 * apply method reads the outgoing resource type before overwriting it, then saves the outgoing
 * settings into a numbered RecordStateHolder snapshot before restoring the incoming one.
 */
package com.ali.android.record.ui.fragment.tab;

import android.os.Build;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.controller.component.BeautyPanel;
import com.ali.android.record.controller.component.FilterPanel;
import com.ali.android.record.controller.component.MagicController;
import com.ali.android.record.controller.component.MusicController;
import com.ali.android.record.controller.component.RecordPanel;
import com.ali.android.record.controller.ui.RecordViewHolder;
import com.ali.android.record.nier.model.Duet;
import com.ali.android.record.nier.model.Origin;
import com.ali.android.record.nier.model.Recreate;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.ui.fragment.VideoRecordFragment;
import com.ali.android.record.utils.RecordStateHolder;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

/**
 * 拍摄模式控制器，用于控制拍摄模式的状态切换
 */

class RecordModeController {

  /**
   * Current tab index; starts at 1 with forRecreate, otherwise 2, and setMode updates it even when
   * the switch itself does nothing.
   */
  private int mode;
  private boolean forRecreate;
  private VideoRecordFragment recordFragment;
  private MagicController magicController;
  private FilterPanel filterController;
  private BeautyPanel makeupController;
  private RecordPanel recordController;
  private MusicController musicHelper;
  private RecordViewHolder views;
  private RecordStateHolder recordHelper;

  /**
   * Filled by loadState and null until the first setMode call that changes the mode; the two
   * original objects are read only by applyNewDuetMode.
   */
  private Video video, originalVideo;
  private ReportLog reportLog, originalReportLog;

  RecordModeController(VideoRecordFragment recordFragment, boolean forRecreate) {
    this.forRecreate = forRecreate;
    this.recordFragment = recordFragment;
    this.recordHelper = new RecordStateHolder();
    initMode();
  }

  /**
   * Re-reads every collaborator from the fragment on each mode change; with a null fragment the
   * fields keep what they held before.
   */
  private void loadState() {
    if (recordFragment != null) {
      video = recordFragment.getVideo();
      reportLog = recordFragment.getReportLog();
      views = recordFragment.getUiController();
      originalVideo = recordFragment.getResultVideo();
      originalReportLog = recordFragment.getResultReportLog();
      musicHelper = recordFragment.getMusicSelector();
      magicController = recordFragment.getEffectController();
      filterController = recordFragment.getFilterController();
      recordController = recordFragment.getRecordController();
      makeupController = recordFragment.getPanelController();
    }
  }

  private void initMode() {
    if (forRecreate) {
      mode = 1;
    } else {
      mode = 2;
    }
  }

  void setForRecreate(boolean forRecreate) {
    this.forRecreate = forRecreate;
  }

  void setMode(int mode) {
    if (this.mode != mode) {
      // The check below runs every switch when forRecreate is set; otherwise it skips mode 1, mode
      // 0 while the video has no duet, and mode 2 arriving from 0 or 1 while the video is still
      // resource type 1. Example: 3 to 2 runs applyRecordMode, while 1 to 2 with a type-1 video
      // only updates mode.
      int lastMode = this.mode;
      this.mode = mode;
      // Must run before the check, which reads the video's duet and resource type.
      loadState();
      //未选择合拍视频，或在两种录制状态之间切换时，不需要切换状态
      if (forRecreate || mode != 1 && (mode != 0 || video.getDuet() != null)
          && (mode != 2 || lastMode != 1 || !VideoTypeUtil.isResType1(video))
          && (mode != 2 || lastMode != 0 || !VideoTypeUtil.isResType1(video))) {
        if (forRecreate) {
          applyDuetState();
        } else {
          applyRecordState();
        }
      }
    }
  }

  /**
   * Modes 2, 0 and 3 each have an apply method; mode 1 never reaches here because setMode filters
   * it out, and other values do nothing.
   */
  private void applyRecordState() {
    switch (mode) {
      case 2:
        applyRecordMode();
        break;
      case 0:
        applyDuetMode();
        break;
      case 3:
        applyRecreateOnlyMode();
        break;
      default:
        break;
    }
  }

  private void applyDuetState() {
    switch (mode) {
      case 1:
        applyNewRecreateMode();
        break;
      case 0:
        applyNewDuetMode();
        break;
      default:
        break;
    }
  }

  /**
   * Runs after a duet video is picked: the state is rebuilt first, then the fragment loads its
   * resources again.
   */
  void applyCurrentMode() {
    // resetState uses video and the panels, which only loadState sets, and loadState runs only
    // inside setMode when the mode changes, so such a switch must have happened first.
    resetState();
    recordFragment.loadResources();
  }

  /**
   * Moves to resource type 3 with music, magic, filter and makeup cleared; the stored preferences
   * get beauty level 0 and filter "original", while the panel itself is set to level 3.
   */
  private void resetState() {
    video.setResType(3);
    recordHelper.saveFirstState(video, reportLog);
    recordHelper.resetState(video, reportLog);
    SpUtil.putInt("pre_key_last_beauty_level", 0);
    SpUtil.putString("pre_key_last_filter_name", "original");
    setupDuetViews();
    recordController.applyOriginSize();
    musicHelper.clearMusic();
    magicController.selectMagic(null);
    filterController.selectFilterInfo(null, false);
    makeupController.setBeautyLevel(3);
    makeupController.applyMakeup(null);
  }

  private void applyDuetMode() {
    // Read before setResType overwrites it; only a switch from type 1 saves the first snapshot
    // that applyRecordMode later restores.
    boolean isRes1 = VideoTypeUtil.isResType1(video);
    video.setResType(3);
    // Non-null here, because setMode dispatches mode 0 outside recreate only when the video
    // already has a duet; the path is rebuilt from the origin's vid, so getOrigin must be non-null
    // too.
    Duet duet = video.getDuet();
    duet.setVideoPath(StoragePaths.getVideoDir() + video.getOrigin().getVid());
    video.setDuet(duet);
    if (isRes1) {
      recordHelper.saveFirstState(video, reportLog);
    }
    recordHelper.restoreThirdState(video, reportLog);
    //合拍切换
    setupDuetViews();
    //录音模块
    recordController.applyOriginSize();
    recordController.setupDuet();
    //背景音乐模块
    musicHelper.clearMusic();
    musicHelper.replaceMusic(video.getMusic());
    //滤镜模块
    filterController.selectFilter(video.getFilter());
    //美颜等级恢复
    makeupController.setBeautyLevel(video.getRecord().getBeautyLevel());
    //魔漫妆切换
    if (video.getMagic() != null) {
      // Magic wins over makeup when both are set, and with neither both panels are cleared; the
      // same choice ends every apply method except applyRecreateOnlyMode.
      magicController.selectMagic(video.getMagic());
    } else if (video.getMakeup() != null) {
      makeupController.applyMakeup(video.getMakeup());
    } else {
      magicController.selectMagic(null);
      makeupController.applyMakeup(null);
    }
  }

  private void applyRecordMode() {
    // Captured before setResType(1); only a switch from type 3 saves the third snapshot and calls
    // onPrepared.
    boolean isDuetMute = VideoTypeUtil.isResType3(video);
    video.setResType(1);
    if (isDuetMute) {
      recordHelper.saveThirdState(video, reportLog);
    }
    //加载第一次状态
    recordHelper.restoreFirstState(video, reportLog);
    // Runs after the first snapshot is restored and reads the video's music and record settings.
    setupRecordViews();
    setupSpeedViews();
    //录音模块
    if (isDuetMute) {
      recordController.onPrepared();
    }
    recordController.resumeRecord();
    //滤镜模块
    filterController.selectFilter(video.getFilter());
    //背景音乐模块
    musicHelper.replaceMusic(video.getMusic());
    musicHelper.updateMusicCover();
    musicHelper.refreshLyrics();
    //美颜等级恢复
    makeupController.setBeautyLevel(video.getRecord().getBeautyLevel());
    //魔漫妆切换
    if (video.getMagic() != null) {
      magicController.selectMagic(video.getMagic());
    } else if (video.getMakeup() != null) {
      makeupController.applyMakeup(video.getMakeup());
    } else {
      magicController.selectMagic(null);
      makeupController.applyMakeup(null);
    }
  }

  private void applyRecreateOnlyMode() {
    // Both flags are read before setResType(6); the matching snapshot is saved so a later record
    // or duet switch can restore it, and a video of neither type saves nothing before the reset.
    boolean isRecord = VideoTypeUtil.isResType1(video);
    boolean isDuetMute = VideoTypeUtil.isResType3(video);
    video.setResType(6);
    //需要保存当前的状态
    if (isRecord) {
      recordHelper.saveFirstState(video, reportLog);
    } else if (isDuetMute) {
      recordHelper.saveThirdState(video, reportLog);
    }
    recordHelper.resetState(video, reportLog);
    setupPostViews();
    if (isDuetMute) {
      recordController.onPrepared();
    }
    recordController.clearFilter();
    recordController.hideSpeedBoard();
    musicHelper.clearMusic();
    magicController.selectMagic(null);
    filterController.selectFilterInfo(null, false);
  }

  /**
   * Builds a fresh Duet from the origin's fields, so getOrigin must be non-null; the current state
   * goes to the second snapshot, then video and log are restored from the fragment's result
   * objects.
   */
  private void applyNewDuetMode() {
    video.setResType(3);
    Duet duet = new Duet();
    duet.setOwnerId(video.getOrigin().getUid());
    duet.setOwnerName(video.getOrigin().getUserName());
    duet.setVideoId(video.getOrigin().getVid());
    duet.setVideoPath(StoragePaths.getVideoDir() + video.getOrigin().getVid());
    duet.setVideoImg(video.getOrigin().getVideoImg());
    duet.setVideoTitle(video.getOrigin().getVideoTitle());
    duet.setDuetRes(video.getOrigin().isDuetRes());
    duet.setDuetResPos(video.getOrigin().getDuetResPos());
    video.setDuet(duet);
    //保存第二个状态以供下次切换
    recordHelper.saveSecondState(video, reportLog);
    recordHelper.restoreVideoState(video, originalVideo);
    recordHelper.restoreLogState(reportLog, originalReportLog);
    //合拍切换
    setupDuetViews();
    //音频
    recordController.applyOriginSize();
    recordController.setupDuet();
    //背景音乐模块
    musicHelper.clearMusic();
    musicHelper.replaceMusic(video.getMusic());
    //滤镜模块
    filterController.selectFilter(video.getFilter());
    //美颜等级恢复
    makeupController.setBeautyLevel(video.getRecord().getBeautyLevel());
    //魔漫妆切换
    if (video.getMagic() != null) {
      magicController.selectMagic(video.getMagic());
    } else if (video.getMakeup() != null) {
      makeupController.applyMakeup(video.getMakeup());
    } else {
      magicController.selectMagic(null);
      makeupController.applyMakeup(null);
    }
  }

  private void applyNewRecreateMode() {
    // The third snapshot saved here holds the duet state, and the second one restored is what
    // applyNewDuetMode saved on leaving this mode. Example: start in mode 1, tap 0 (second saved),
    // tap 1 (third saved, second restored).
    video.setResType(4);
    Recreate recreate = new Recreate();
    recreate.setOwnerId(video.getOrigin().getUid());
    recreate.setVideoId(video.getOrigin().getVid());
    recreate.setVideoPath(StoragePaths.getVideoDir() + video.getOrigin().getVid());
    video.setRecreate(recreate);
    recordHelper.saveThirdState(video, reportLog);
    recordHelper.restoreSecondState(video, reportLog);
    setupRecordViews();
    setupRecreateViews();
    //录音模块
    recordController.restorePreview();
    recordController.resumeRecord();
    //背景音乐模块
    musicHelper.updateMusicCover();
    musicHelper.refreshLyrics();
    musicHelper.replaceMusic(video.getMusic());
    magicController.clearMagic();
    //滤镜模块
    filterController.selectFilter(video.getFilter());
    //美颜等级恢复
    makeupController.setBeautyLevel(video.getRecord().getBeautyLevel());
    //魔漫妆切换
    if (video.getMagic() != null) {
      magicController.selectMagic(video.getMagic());
    } else if (video.getMakeup() != null) {
      makeupController.applyMakeup(video.getMakeup());
    } else {
      magicController.selectMagic(null);
      makeupController.applyMakeup(null);
    }
  }

  /**
   * Used by the duet setups and resetState. The source thumbnail and title appear only with an
   * origin and forRecreate off, and an empty title leaves the old text; the speed board follows
   * "pre_key_duet_last_speed", off by default.
   */
  private void setupDuetViews() {
    views.musicCoverLayout.setVisibility(View.GONE);
    views.speedButton.setVisibility(View.VISIBLE);
    views.beautyButton.setVisibility(View.VISIBLE);
    views.magicLayout.setVisibility(View.VISIBLE);
    views.countDownButton.setVisibility(View.VISIBLE);
    views.filterScrollView.setVisibility(View.VISIBLE);
    views.lightningButton.setVisibility(View.GONE);
    views.completeText.setText(R.string.ugc_record_next);

    Origin duetOrigin = video.getOrigin();
    if (duetOrigin != null && !forRecreate) {
      views.duetResLayout.setVisibility(View.VISIBLE);

      //视频图片
      String duetImgUrl = ImageUrlBuilder.buildSquareUrl(duetOrigin.getVideoImg(), 102);
      ImageBinder.bindUrlWithPlaceholder(views.duetResImage, duetImgUrl, R.drawable.ugc_icon_duet_res_default);

      //视频标题
      if (!CollectionUtils.isEmpty(duetOrigin.getVideoTitle())) {
        views.duetResTitle.setText(duetOrigin.getVideoTitle());
      }
    }

    //恢复上次合拍的变速状态
    if (SpUtil.getBoolean("pre_key_duet_last_speed", false)) {
      views.speedButton.setSelected(true);
      recordController.showSpeedBoard();
    } else {
      views.speedButton.setSelected(false);
      recordController.hideSpeedBoard();
    }
  }

  /**
   * Layout for mode 3: capture controls, duet info and the complete button are hidden; the light
   * button is hidden only when the record's camera value is 1.
   */
  private void setupPostViews() {
    views.musicCoverLayout.setVisibility(View.GONE);
    views.beautyButton.setVisibility(View.GONE);
    views.filterScrollView.setVisibility(View.GONE);
    views.magicLayout.setVisibility(View.GONE);
    views.countDownButton.setVisibility(View.GONE);
    views.speedButton.setVisibility(View.GONE);
    views.completeButton.setVisibility(View.GONE);
    views.duetResLayout.setVisibility(View.GONE);
    views.completeText.setText(R.string.ugc_record_post);
    views.openLightButton.setVisibility(video.getRecord().getCamera() == 1 ? View.GONE : View.VISIBLE);
    views.filterTitle.setVisibility(View.GONE);
    views.filterUnderline.setVisibility(View.GONE);
    views.lightningButton.setVisibility(View.VISIBLE);
  }

  private void setupRecordViews() {
    video.getRecord().setCountDown(views.countDownButton.isSelected()
        ? 3
        : 0);

    if (video.getMusic() != null && video.getMusic().getSubtitlePath() != null) {
      musicHelper.showLyrics();
    }

    views.lightningButton.setVisibility(View.GONE);
    views.recordTimeBar.setVisibility(View.VISIBLE);
    views.closeButton.setVisibility(View.VISIBLE);
    views.openLightButton.setVisibility(video.getRecord().getCamera()
        == 1 ? View.GONE : View.VISIBLE);
    views.switchCameraButton.setVisibility(View.VISIBLE);

    views.beautyButton.setVisibility(View.VISIBLE);
    views.filterScrollView.setVisibility(View.VISIBLE);
    views.countDownButton.setVisibility(View.VISIBLE);
    views.magicLayout.setVisibility(View.VISIBLE);

    views.duetResLayout.setVisibility(View.GONE);
    views.musicCoverLayout.setVisibility(View.VISIBLE);

    views.completeButton.setVisibility(View.GONE);
    views.deleteButton.setVisibility(View.GONE);
    views.completeText.setText(R.string.ugc_record_next);

    //Android 6.0 以下该类型不允许快慢速
    views.speedButton.setVisibility(View.VISIBLE);
    if (VideoTypeUtil.isResType4(video) && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      views.speedButton.setVisibility(View.GONE);
    }
  }

  private void setupRecreateViews() {
    // Each speed setup only reads its own preference; the button's selected state and the board's
    // visibility follow the same flag.
    if (SpUtil.getBoolean("pre_key_recreate_last_speed", false)) {
      views.speedButton.setSelected(true);
      recordController.showSpeedBoard();
    } else {
      views.speedButton.setSelected(false);
      recordController.hideSpeedBoard();
    }
  }

  private void setupSpeedViews() {
    if (SpUtil.getBoolean("pre_key_last_speed", false)) {
      views.speedButton.setSelected(true);
      recordController.showSpeedBoard();
    } else {
      views.speedButton.setSelected(false);
      recordController.hideSpeedBoard();
    }
  }
}
