/*
 * Hosts the record fragment plus duet and album pages that are created on first use, then only
 * shown or hidden in the same container, pausing recording while one of them covers it.
 * setTabType, onResume, onPause and onBackPressed share tabType to decide which page's tracking or
 * reporting to start or stop, and page closes and duet picks flow out through PageCallback.
 * initPages must run first, since several methods dereference recordFragment.
 */
package com.ali.android.record.ui.fragment.tab;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.fragment.DuetFragment;
import com.ali.android.record.ui.fragment.VideoAlbumFragment;
import com.ali.android.record.ui.fragment.VideoRecordFragment;
import com.ali.android.record.utils.RecordAnalytics;

/**
 * 拍摄页面切换，切换不同拍摄页面
 */
public class RecordPageSwitcher {

  private PageCallback callback;
  private VideoRecordFragment recordFragment;
  private VideoAlbumFragment albumFragment;
  private DuetFragment duetFragment;
  /**
   * Lets onResume skip the shoot report on its first call; it is cleared after the first onResume
   * whatever the tab.
   */
  private boolean firstRun = true;

  /**
   * Starts at 2, so an initial setTabType(2) does nothing.
   */
  private int tabType = 2;

  private FragmentManager fragmentManager;

  private String duetId;  //要合拍的 VideoID，有可能为 null
  private Video video;
  private String shootId;  //拍摄上报参数
  private String shootType;  //拍摄上报参数

  RecordPageSwitcher(FragmentActivity activity, Video video, String duetId) {
    this.fragmentManager = activity.getSupportFragmentManager();
    this.video = video;
    this.duetId = duetId;
  }

  VideoRecordFragment getRecordFragment() {
    return recordFragment;
  }

  void dispatchIntent(Intent intent) {
    recordFragment.handleIntent(intent);
  }

  void setReportParams(String shootId, String shootType) {
    this.shootId = shootId;
    this.shootType = shootType;
  }

  void setPageCallback(PageCallback callback) {
    this.callback = callback;
  }

  /**
   * Tab 0 opens the duet page, 1 the album page, and any other value hides both pages and resumes
   * recording. Passing the current value again is ignored.
   */
  void setTabType(int orderedTabType) {
    if (this.tabType != orderedTabType) {
      this.tabType = orderedTabType;
      if (orderedTabType == 0) {
        // With a duet already chosen, tab 0 behaves like the record tab, but tabType is still
        // stored as 0.
        if (video.getDuet() == null) {
          showDuetPage();
          recordFragment.pauseRecording();
        } else {
          //合拍的作品，无法继续合拍
          hideAllPages();
          recordFragment.resumeRecording();
        }
      } else if (orderedTabType == 1) {
        showAlbumPage();
        recordFragment.pauseRecording();
      } else {
        hideAllPages();
        recordFragment.resumeRecording();
      }
    }
  }

  /**
   * Hides any open page first so at most one overlay is visible, then creates or re-shows the duet
   * page; tracking starts on both paths and is stopped in hideDuetFragmentIfShown.
   */
  void showDuetPage() {
    hideAllPages();
    if (duetFragment == null) {
      showDuetFragment();
    } else {
      reshowDuetFragment();
    }
    duetFragment.startTracking();
  }

  void initPages() {
    showRecordFragment();
    // A non-empty duetId opens the duet page at start without changing tabType, which stays 2.
    if (!TextUtils.isEmpty(duetId)) {
      showDuetPage();
    }
  }

  /**
   * When tabType is 1, the album page must already exist. Tab 0 restarts tracking only where
   * onPause stopped it: a created duet page while the video has no duet.
   */
  public void onResume() {
    recordFragment.resumeRecording();
    if (tabType == 1) {
      albumFragment.reportPageShown();
    } else if (tabType == 0) {
      if (duetFragment != null && video.getDuet() == null) {
        duetFragment.startTracking();
      }
    } else if (!firstRun) {
      //第一次进入不算
      RecordAnalytics.reportShootEvent(video, shootId, shootType);
    }
    firstRun = false;
  }

  /**
   * Mirrors onResume: tab 1 reports the album hidden, tab 0 stops duet tracking only while no duet
   * is chosen, and any other tab reports the record page.
   */
  public void onPause() {
    recordFragment.pauseRecording();
    if (tabType == 1) {
      if (albumFragment != null) {
        albumFragment.reportPageHidden();
      }
    } else if (tabType == 0) {
      if (duetFragment != null && video.getDuet() == null) {
        //如果 duet 不为空，说明已经选择合拍了
        duetFragment.stopTracking();
      }
    } else {
      RecordAnalytics.reportRecordPage(video);
    }
  }

  /**
   * The album page is checked before the duet page. Closing either one reports tab 2; the record
   * fragment sees the back press only when neither branch applies.
   */
  void onBackPressed() {
    if (albumFragment != null && albumFragment.isVisible()) {
      hideAlbumIfShown();
      if (callback != null) {
        callback.onTabChanged(2);
      }
    } else if (duetFragment != null && duetFragment.isVisible()) {
      hideDuetFragmentIfShown();
      if (callback != null) {
        callback.onTabChanged(2);
      }
    } else if (recordFragment != null) {
      recordFragment.handleBackPress();
    }
  }

  // ---------------------------------------------------//-------------私有方法-------------------//-------------------------------------------------------

  private void showRecordFragment() {
    // Added once and never replaced; the other pages are added over it in the same container.
    recordFragment = VideoRecordFragment.newInstance(video);
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.add(R.id.record_fragment_content, recordFragment);
    transaction.commit();
  }

  private void showDuetFragment() {
    // Created once; the listener set below stays on this instance across later hide and show
    // calls.
    duetFragment = DuetFragment.newInstance("duet", duetId);
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.ugc_alpha_hide);
    transaction.add(R.id.record_fragment_content, duetFragment);
    transaction.commit();
    duetFragment.setListener(new DuetFragment.DuetListener() {
      @Override
      public void onBack() {
        hideDuetFragmentIfShown();
        if (callback != null) {
          callback.onTabChanged(2);
        }
        RecordAnalytics.reportShootEvent(video, shootId, shootType);
      }

      @Override
      public void onVideoSelected(Video duet) {
        hideDuetFragmentIfShown();
        // Only the picked video's origin is copied into the shared video; onDuetDone then lets the
        // tab controller rebuild the mode state.
        video.setOrigin(duet.getOrigin());
        if (callback != null) {
          callback.onDuetDone();
        }
        RecordAnalytics.reportShootEvent(video, shootId, shootType);
      }
    });
  }

  private void showAlbumFragment() {
    albumFragment = VideoAlbumFragment.newInstance(video);
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.ugc_alpha_hide);
    transaction.add(R.id.record_fragment_content, albumFragment);
    transaction.commit();
    // Closes the page, returns the tab bar to 2 and reports the shoot event, as the duet page's
    // onBack does.
    albumFragment.setBackClickListener(() -> {
      hideAlbumIfShown();
      if (callback != null) {
        callback.onTabChanged(2);
      }
      RecordAnalytics.reportShootEvent(video, shootId, shootType);
    });
  }

  /**
   * Shows the existing fragment instead of adding a new one, so its state is kept between visits.
   */
  private void reshowDuetFragment() {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.ugc_alpha_hide);
    transaction.show(duetFragment);
    transaction.commit();
  }

  private void reshowAlbumFragment() {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.ugc_alpha_hide);
    transaction.show(albumFragment);
    transaction.commit();
  }

  private void hideDuetFragmentIfShown() {
    // The visibility check keeps stopTracking from running when the page is already hidden or was
    // never created.
    if (duetFragment != null && duetFragment.isVisible()) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.setCustomAnimations(R.anim.ugc_alpha_show, R.anim.out_to_bottom);
      transaction.hide(duetFragment);
      transaction.commit();
      duetFragment.stopTracking();
    }
  }

  private void showAlbumPage() {
    hideAllPages();
    if (albumFragment == null) {
      showAlbumFragment();
    } else {
      reshowAlbumFragment();
    }
    // Sent on both paths and balanced by reportPageHidden in hideAlbumIfShown or onPause.
    albumFragment.reportPageShown();
  }

  private void hideAlbumIfShown() {
    if (albumFragment != null && albumFragment.isVisible()) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.setCustomAnimations(R.anim.ugc_alpha_show, R.anim.out_to_bottom);
      transaction.hide(albumFragment);
      transaction.commit();
      albumFragment.reportPageHidden();
    }
  }

  private void hideAllPages() {
    hideDuetFragmentIfShown();
    hideAlbumIfShown();
  }

  /**
   * Lets the owner keep its tab bar in step with page closes and react to a duet pick.
   */
  public interface PageCallback {

    void onTabChanged(int orderedType);

    void onDuetDone();
  }
}
