/*
 * Manages the music button, a lazily inflated music panel and a voice recording panel, keeping the
 * Video's music and volume, the report log and the player in step. Panel callbacks change the
 * player first, then write the result onto the video and push the video to the video state
 * manager. Slider drags only adjust the player until the drag ends. ResType5 videos follow a
 * separate path throughout: the original-sound control is disabled and music is set with a 0 to 0
 * range. setStateManagers must be called before the music button is used.
 */
package com.ali.android.record.controller.edit;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.ali.android.R;
import com.ali.android.record.nier.component.MusicPicker;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.Volume;
import com.ali.android.record.nier.model.log.MusicLog;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.ui.fragment.edit.EditUiStateViewModel;
import com.ali.android.record.ui.fragment.edit.EditVideoStateViewModel;
import com.ali.android.record.ui.fragment.edit.UiState;
import com.ali.android.record.ui.widget.MusicCoverLayout;
import com.ali.android.record.ui.widget.MusicPanel;
import com.ali.android.record.ui.widget.VoiceRecordPanel;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.app.AppContext;

public class MusicController {

  private ViewGroup container;

  private MusicCoverLayout musicButton;

  private MusicPanel musicPanel;
  private VoiceRecordPanel voicePanel;

  private PlayerController callback;

  private Video video;
  private ReportLog reportLog;

  private StateManager<UiState, EditUiStateViewModel> uiStateManager;
  private StateManager<Video, EditVideoStateViewModel> videoStateManager;

  /**
   * The same listener serves the music button and the panel's confirm button, which is bound when
   * the panel is inflated.
   */
  private View.OnClickListener clickListener = view -> {
    if (view.getId() == R.id.edit_btn_music) {
      showMusicDialog();
    } else if (view.getId() == R.id.ugc_edit_music_down) {
      hideMusicPanel();
    }
  };

  /**
   * Voice panel callbacks. onCancel restores playback from the music and volumes stored on the
   * video.
   */
  private VoiceRecordPanel.VoiceEditListener musicPanelListener = new VoiceRecordPanel.VoiceEditListener() {
    @Override
    public void onCancel() {
      // ensureMusicPanel also shows the panel, so cancelling a recording returns to the music
      // panel. The player is then restored from the video. ResType5 videos play their music, or
      // none, with a 0 to 0 range. Other videos get the stored audio and music volumes, and only
      // when music is set do they get its path, start and end, after which playback resumes.
      ensureMusicPanel();
      if (VideoTypeUtil.isResType5Video(video)) {
        musicPanel.setOriginalEnabled(false);
        callback.setMusic(
            video.getMusic() != null ? video.getMusic().getPath() : null, 0, 0);
      } else {
        callback.setVolume(video.getVolume().getAudio());
        callback.setMusicVolume(video.getVolume().getMusic());
        Music music = video.getMusic();
        if (music != null) {
          callback.setMusic(music.getPath(), music.getStartTime(), music.getEndTime());
          callback.resumePlayer();
        }
      }
    }

    @Override
    public void onVoiceRecorded(String filePath, int startPos, int endPos) {
      // musicPanel is non-null here, because the voice panel is opened only from the music panel's
      // onRecordClicked. The recording becomes a type 2 Music spanning startPos to endPos, the
      // music volume is set to 1, and a type 2 music log replaces the old one.
      AppContext.postToMain(() -> {
        musicPanel.setMode(2);
        ensureMusicPanel();
        Music music = new Music();
        music.setPath(filePath);
        music.setStartTime(startPos);
        music.setEndTime(endPos);
        music.setType(2);
        video.setMusic(music);
        video.setVolume(Volume.updateMusic(video.getVolume(), 1));
        reportLog.setMusicLog(MusicLog.builder().musicType(2).build());
        if (VideoTypeUtil.isResType5Video(video)) {
          musicPanel.setOriginalEnabled(false);
          callback.setMusic(video.getMusic().getPath(), 0, 0);
          videoStateManager.setState(video);
        } else {
          refreshMusicPanel();
          if (VideoTypeUtil.isResType7(video)) {
            musicPanel.setNormalSelected(false);
          }
          // applyMusic pushes the state. When a callback exists, the volumes are then sent to the
          // player and playback resumes.
          applyMusic(false);
          if (callback != null) {
            callback.setVolume(video.getVolume().getAudio());
            callback.setMusicVolume(video.getVolume().getMusic());
            callback.resumePlayer();
          }
        }
      });
    }
  };
  /**
   * During a drag, the volume callbacks touch only the player. The matching ChangeEnd callback
   * writes the final value into the video's Volume, reports it and pushes the state.
   */
  private MusicPanel.MusicPanelListener volumeListener = new MusicPanel.MusicPanelListener() {
    @Override
    public void onMusicVolumeChanged(float volume) {
      if (callback != null) {
        // When music is set, the stored original volume is reapplied along with the new music
        // volume.
        if (video.getMusic() != null) {
          callback.setMusicVolume(volume);
          callback.setVolume(video.getVolume().getAudio());
        } else {
          callback.setMusicVolume(volume);
        }
      }
    }

    @Override
    public void onMusicVolumeChangeEnd(float volume) {
      video.setVolume(Volume.updateMusic(video.getVolume(), volume));
      RecordAnalytics.reportVolumeEvent("music", video);
      videoStateManager.setState(video);
    }

    @Override
    public void onOriginalVolumeChanged(float volume) {
      if (callback != null) {
        callback.setVolume(volume);
      }
    }

    @Override
    public void onOriginalVolumeChangeEnd(float volume) {
      video.setVolume(Volume.updateAudio(video.getVolume(), volume));
      RecordAnalytics.reportVolumeEvent("sound", video);
      videoStateManager.setState(video);
    }

    @Override
    public void onPanelHidden() {
      RecordAnalytics.reportVolumeEvent("confirm", video);
    }

    @Override
    public void onNormalClicked() {
      // Normal means no music. ResType5 videos clear it and push the state here; other videos do
      // so through applyMusic(true).
      if (VideoTypeUtil.isResType5Video(video)) {
        video.setMusic(null);
        callback.setMusic(null, 0, 0);
        videoStateManager.setState(video);
      } else {
        applyMusic(true);
      }
      RecordAnalytics.reportMusicDetail("normal", video, null);
    }

    @Override
    public void onMusicClicked() {
      openMusicSelector();
    }

    @Override
    public void onRecordClicked() {
      // Draft videos mute the original sound before recording. The music is cleared from the
      // player for every video but stays on the video, so onCancel can restore it.
      if (VideoTypeUtil.isDraftVideo(video)) {
        callback.setVolume(0);
      }
      callback.setMusic(null, 0, 0);
      showVoicePanel();
      RecordAnalytics.reportMusicDetail("record", video, null);
    }
  };

  public MusicController(ViewGroup container, Video video,
      ReportLog reportLog, PlayerController callback) {
    this.container = container;
    this.video = video;
    this.reportLog = reportLog;
    this.callback = callback;

    initViews();
    bindClicks();
  }

  public void setStateManagers(
      StateManager<UiState, EditUiStateViewModel> uiStateManager,
      StateManager<Video, EditVideoStateViewModel> videoStateManager) {
    this.uiStateManager = uiStateManager;
    this.videoStateManager = videoStateManager;
  }

  private void initViews() {
    musicButton = container.findViewById(R.id.edit_btn_music);
  }

  private void bindClicks() {
    musicButton.setOnClickListener(clickListener);
  }

  private void openMusicSelector() {
    RecordAnalytics.reportMusicDetail("open", video, null);
    // The picker gets a fixed 15000 ms for ResType5 videos and the player's duration for all
    // others.
    long duration = VideoTypeUtil.isResType5Video(video) ? 15000L : callback.getDuration();
    MusicPicker.launch((FragmentActivity) container.getContext(), duration, video, this::onMusicSelected);
  }

  /**
   * musicPanel must already exist when this is called; the path through openMusicSelector starts
   * from the panel's own listener. The music and log are stored before any branch, so they remain
   * if the later panel update throws. Such an exception is printed and dropped.
   */
  public void onMusicSelected(Music music, MusicLog log) {
    musicPanel.setMode(4);
    video.setMusic(music);
    reportLog.setMusicLog(log);
    // ResType5 disables both volume controls and plays the music with a 0 to 0 range.
    if (VideoTypeUtil.isResType5Video(video)) {
      musicPanel.setOriginalEnabled(false);
      musicPanel.setMusicEnabled(false);
      callback.setMusic(music.getPath(), 0, 0);
      videoStateManager.setState(video);
    } else {
      // A null music skips the volume updates, and applyMusic then returns without pushing state.
      if (music != null) {
        if (callback != null) {
          callback.setMusicVolume(video.getVolume().getMusic());
        }
        video.setVolume(Volume.updateAudio(video.getVolume(), video.getVolume().getAudio()));
      }
      try {
        refreshMusicPanel();
        if (VideoTypeUtil.isResType7(video)) {
          musicPanel.setNormalSelected(false);
        }
        applyMusic(false);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }

  }

  private void showMusicDialog() {
    ensureMusicPanel();
    uiStateManager.setState(UiState.MUSIC_DIALOG_SHOWN);
    // Mode 1 is used when there is no music; otherwise the music's own type is passed as the mode.
    if (video.getMusic() == null) {
      musicPanel.setMode(1);
    } else {
      musicPanel.setMode(video.getMusic().getType());
    }
    if (VideoTypeUtil.isResType5Video(video)) {
      musicPanel.setOriginalEnabled(false);
      musicPanel.setBarsVisibility(View.GONE);
      // For ResType5 the volume bars are hidden, and Normal is selected when there is no music or
      // its path is empty.
      musicPanel.setNormalSelected(video.getMusic() == null || TextUtils.isEmpty(video.getMusic().getPath()));
    }
    RecordAnalytics.reportMusicDetail("dialog", video, null);
  }

  private void ensureMusicPanel() {
    // A ViewStub inflates only once, so the panel is built on first use and reused after that,
    // with its initial volumes taken from the video. The panel is shown on every call.
    if (musicPanel == null) {
      View contentView = ((ViewStub) container.findViewById(
          R.id.edit_stub_music)).inflate();
      View confirmButton = contentView.findViewById(R.id.ugc_edit_music_down);
      musicPanel = new MusicPanel(contentView, video.getMusic());
      confirmButton.setOnClickListener(clickListener);
      musicPanel.setListener(volumeListener);
      float audioVolume = video.getVolume().getAudio();
      float musicVolume = video.getVolume().getMusic();
      musicPanel.setVolumes(audioVolume, musicVolume);
    }
    musicPanel.show();
  }

  private void showVoicePanel() {
    // Built once from its stub like the music panel, with this controller's listener; later calls
    // only show it again.
    if (voicePanel == null) {
      View voiceContent = ((ViewStub) container.findViewById(R.id.edit_stub_voice)).inflate();
      voicePanel = new VoiceRecordPanel(voiceContent, video, callback);
      voicePanel.setCallback(musicPanelListener);
    }
    voicePanel.show();
  }

  /**
   * Does nothing until the music panel has been built.
   */
  public void setVisible(boolean visible) {
    if (musicPanel != null) {
      if (visible) {
        musicPanel.show();
      } else {
        hideMusicPanel();
      }
    }
  }

  private void hideMusicPanel() {
    // The hidden state is pushed only when the panel was showing, so repeated hides send no extra
    // state.
    if (musicPanel.isShowing()) {
      musicPanel.hide();
      uiStateManager.setState(UiState.MUSIC_DIALOG_HIDDEN);
    }
  }

  private void refreshMusicPanel() {
    // Volumes are refreshed only when music is set.
    if (video.getMusic() == null) {
      musicPanel.setMode(1);
    } else {
      musicPanel.setMode(video.getMusic().getType());
      musicPanel.setVolumes(video.getVolume().getAudio(), video.getVolume().getMusic());
    }
  }

  /**
   * With clearMusic true, the music is removed from both video and player. With false, the video's
   * music is played from its start to its end time, and a video without music returns early
   * without pushing state; for example, applyMusic(false) with no music changes nothing.
   */
  public void applyMusic(boolean clearMusic) {
    if (clearMusic) {
      video.setMusic(null);
      callback.setMusic(null, 0, 0);
    } else {
      Music music = video.getMusic();
      if (music == null) {
        return;
      }
      callback.setMusic(music.getPath(), music.getStartTime(), music.getEndTime());
    }
    videoStateManager.setState(video);
  }

  public void setVolumes(float audioVolume, float musicVolume) {
    if (musicPanel != null) {
      musicPanel.setVolumes(audioVolume, musicVolume);
    }
  }

  /**
   * Returns true when back was consumed. An open music panel is hidden first; otherwise an open
   * voice panel is cancelled. Returns false when neither panel is showing.
   */
  public boolean handleBackPressed() {
    if (musicPanel != null && musicPanel.isShowing()) {
      hideMusicPanel();
    } else if (voicePanel != null && voicePanel.isShowing()) {
      voicePanel.cancel();
    } else {
      return false;
    }
    return true;
  }
}
