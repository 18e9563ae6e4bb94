/*
 * Runs the save and more-panel buttons of the edit screen. Saving needs a logged-in user; it then
 * shows progress, hides the more panel, fills the video's music from the music log when the video
 * has none, and saves a draft whose completion opens the draft screen. The more button toggles the
 * more panel through UI states and is hidden up front for short videos of wallet type 1.
 * setUiStateManager must be called before the buttons are used.
 */
package com.ali.android.record.controller.edit;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ali.android.R;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.nier.model.Music;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.ui.fragment.edit.EditUiStateViewModel;
import com.ali.android.record.ui.fragment.edit.UiState;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.RecordNav;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.manager.LoginDialog;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.buce.BuceImageView;
import com.calbenor.base.widget.loading.MageLoadingView;

public class SavePanelController {

  private ViewGroup container;

  private View savePanel;
  private MageLoadingView saveProgress;
  private BuceImageView morePanelButton;

  private Video video;
  private ReportLog reportLog;

  private PlayerController callback;
  private StateManager<UiState, EditUiStateViewModel> uiStateManager;

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if (view.getId() == R.id.btnSavePanel) {
        save();
        // The save event is reported after save returns, even when save stopped at the login
        // check. The duration is 0 when there is no callback.
        RecordAnalytics.reportStatusEvent("save", video, reportLog,
            String.valueOf(callback != null ? callback.getDuration() : 0));
      } else if (view.getId() == R.id.edit_btn_more_panel) {
        // The button's selected state decides the direction. Each toggle pushes two UI states in
        // order and flips the selection.
        if (!morePanelButton.isSelectedState()) {
          uiStateManager.setState(UiState.SHOW_MORE);
          uiStateManager.setState(UiState.EDIT_MORE_SHOWN);
          morePanelButton.setVisibility(View.VISIBLE);
          morePanelButton.setSelected(true);
          RecordAnalytics.reportThreeOpen(video);
        } else {
          uiStateManager.setState(UiState.HIDE_MORE);
          uiStateManager.setState(UiState.EDIT_MORE_HIDDEN);
          morePanelButton.setSelected(false);
        }
      }
    }
  };

  public SavePanelController(ViewGroup container, Video video,
      ReportLog reportLog,
      PlayerController callback) {
    this.container = container;

    this.video = video;
    this.reportLog = reportLog;

    this.callback = callback;

    initViews();
    hideMoreForShortVideo();
    bindClicks();
  }

  public void setUiStateManager(
      StateManager<UiState, EditUiStateViewModel> stateManager) {
    this.uiStateManager = stateManager;
  }

  private void initViews() {
    savePanel = container.findViewById(R.id.btnSavePanel);
    saveProgress = container.findViewById(R.id.progressSave);
    morePanelButton = container.findViewById(R.id.edit_btn_more_panel);
  }

  private void hideMoreForShortVideo() {
    // callback must be non-null when the wallet type is 1, since getDuration is called then. For
    // example, a 2000 ms video of that type loses the more button.
    if (video.getWallet() != null && video.getWallet().getVideoType() == 1 &&
        callback.getDuration() < 3000L) {
      morePanelButton.setVisibility(View.GONE);
    }
  }

  private void bindClicks() {
    savePanel.setOnClickListener(clickListener);
    morePanelButton.setOnClickListener(clickListener);
  }

  private void save() {
    if (checkLoginRequired()) {
      return;
    }
    // Progress stays visible until the draft save reports back through onSaveFinished.
    saveProgress.setVisibility(View.VISIBLE);
    uiStateManager.setState(UiState.HIDE_MORE);
    fillMusicFromLog();
    DraftManager.saveDraft(video, this::onSaveFinished);
  }

  private void fillMusicFromLog() {
    // 检测当前是否需要处理选择的音乐
    if (video.getMusic() == null &&
        reportLog != null && reportLog.getMusicLog() != null) {
      // A Music is built only when the video has no music and the log carries music info; its id,
      // type, title and poster come from the log.
      Music music = new Music();
      music.setId(reportLog.getMusicLog().getMusicId());
      music.setType(reportLog.getMusicLog().getMusicType());
      music.setTitle(reportLog.getMusicLog().getMusicTitle());
      music.setPoster(reportLog.getMusicLog().getMusicPoster());
      video.setMusic(music);
    }
  }

  private boolean checkLoginRequired() {
    // Returns true when the user is not logged in, after showing a login dialog that is made full
    // screen when it is a Dialog. A successful login calls save again, which repeats this check.
    if (!ServiceRegistry.getUserManager().isLoggedIn()) {
      LoginDialog loginDialog =
          ServiceRegistry.getUserManager().createLoginDialog(
              (FragmentActivity) container.getContext(), new IUserManager.LoginCallback() {
                @Override
                public void onSuccess() {
                  save();
                }
              }, IUserManager.LoginSource.RECORD);
      if (loginDialog instanceof Dialog) {
        ScreenUtils.setDialogFullScreen((Dialog) loginDialog);
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Navigates to the draft screen, then hides the progress view.
   */
  private void onSaveFinished() {
    RecordNav.navigateToDraft(container.getContext());
    saveProgress.setVisibility(View.GONE);
  }
}
