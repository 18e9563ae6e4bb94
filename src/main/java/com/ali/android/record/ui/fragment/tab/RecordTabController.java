/*
 * Builds the top tab bar of the record screen from launch extras and forwards each tab click to
 * RecordPageSwitcher, which swaps pages, and RecordModeController, which swaps capture modes,
 * while saving the last tab and sending analytics. init fixes the order: the video type and
 * tabEnabled are settled before tab names are chosen, and the page switcher exists before its
 * callback is set. A key-value store listener keeps the duet tab's red dot in step until
 * unregisterDuetListener.
 */
package com.ali.android.record.ui.fragment.tab;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.shortcut.snapshot.SnapshotShortcut;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.KeyValueStore;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.widget.tab.RecordTab;

/**
 * 拍摄页顶部的 Tab 控制器，和 {@link RecordPageSwitcher} 协同工作，完成随心拍/跟拍/合拍的整个 Tab 逻辑
 *
 */
public class RecordTabController {

  private FragmentActivity activity;
  private RecordPageSwitcher pageSwitcher;
  private RecordModeController modeController;

  private RecordTab tabBar;
  private View tabIndicator;
  /**
   * Both indexes move on every click, even with tabs disabled, and the leave reports compare them.
   */
  private int currentTab = 2;
  private int previousTab = 2;
  private boolean tabEnabled = true;

  /**
   * Array position is the tab index passed to setMode and setTabType; in recreate mode the shorter
   * arrays below are used instead.
   */
  private int[] allTabNames = {
      R.string.duet_list_tab,
      R.string.record_album_title,
      R.string.record_video_title,
      R.string.record_snapshot_title};
  private int[] duetTabNames = {R.string.duet_list_tab, R.string.video_detail_recreate};
  private int[] recreateTabNames = {R.string.video_detail_recreate};

  private boolean forRecreate;
  private String shootId;
  private String shootType;
  private String tabType;
  private String vid;

  private Video video;

  public static RecordTabController create(FragmentActivity activity, Video video) {
    RecordTabController controller = new RecordTabController();
    Intent intent = activity.getIntent();
    controller.activity = activity;
    controller.video = video;
    // Missing extras leave these strings null and forRecreate false; vid becomes the duet id that
    // decides whether the duet page opens at start.
    controller.vid = intent.getStringExtra("key_vid");
    controller.tabType = intent.getStringExtra("key_record_tab_type");
    controller.shootId = intent.getStringExtra("key_record_shoot_id");
    controller.shootType = intent.getStringExtra("key_record_shoot_type");
    controller.forRecreate = intent.getBooleanExtra("key_record_for_recreate", false);
    return controller;
  }

  public void init() {
    adjustVideoType();
    setupTabs();
    setupPageSwitcher();
    setupListeners();
    registerDuetListener();
  }

  private void adjustVideoType() {
    // A "snapshot" launch marks the video as resource type 6, which the first-layout handler turns
    // into tab 3.
    if ("snapshot".equals(tabType)) {
      video.setResType(6);
    }

    //跟拍时需要判断 allowDuet
    if (forRecreate) {
      // In recreate mode the tabs work only if the origin exists and allows duet; outside recreate
      // tabEnabled stays true.
      tabEnabled = video.getOrigin() != null && video.getOrigin().isAllowDuet();
    }
  }

  private void setupTabs() {
    tabBar = (RecordTab) activity.findViewById(R.id.record_tab);
    tabIndicator = activity.findViewById(R.id.record_tab_indicator);

    int[] tabNames = tabEnabled ? duetTabNames : recreateTabNames;
    tabBar.setTabNames(!forRecreate ? allTabNames : tabNames);
    tabBar.setTabColors(ContextCompat.getColor(AppContext.getAppContext(), R.color.C52),
        ContextCompat.getColor(AppContext.getAppContext(), R.color.C51));

    //默认使用上次保存的 Tab，再根据视频类型调整
    activity.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v,
          int left, int top, int right, int bottom,
          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs once on the first layout change, then removes itself. The saved tab, default 2, is
        // overridden: type 6 gives 3, type 4 gives 1 with tabs enabled or 0 without, which is the
        // recreate tab in either recreate layout, and duet music or magic gives 2.
        currentTab = SpUtil.getInt("pre_key_record_last_tab", 2);
        if (VideoTypeUtil.isResType6(video)) {
          currentTab = 3;
        } else if (VideoTypeUtil.isResType4(video)) {
          currentTab = tabEnabled ? 1 : 0;
        } else if (VideoTypeUtil.hasDuetMusicOrMagic(video)) {
          currentTab = 2;
        }
        //刷新
        tabBar.setCurrentTab(currentTab);
        tabIndicator.setVisibility(tabEnabled ? View.VISIBLE : View.GONE);
        activity.getWindow().getDecorView().removeOnLayoutChangeListener(this);
      }
    });
  }

  private void setupPageSwitcher() {
    //创建 Fragment 管理器
    pageSwitcher = new RecordPageSwitcher(activity, video, vid);
    pageSwitcher.setReportParams(shootId, shootType);
    pageSwitcher.initPages();
    // Created after initPages because getRecordFragment returns null until then.
    modeController = new RecordModeController(pageSwitcher.getRecordFragment(), forRecreate);
  }

  private void setupListeners() {
    tabBar.setTabClickListener(index -> {
      // On a disabled tab bar a click only moves these two indexes; nothing is switched or
      // reported.
      previousTab = currentTab;
      currentTab = index;
      if (tabEnabled) {
        reportRecordTabLeave();
        reportDuetTabLeave();
        // In recreate mode pages are not swapped; only the mode controller reacts.
        if (pageSwitcher != null && !forRecreate) {
          pageSwitcher.setTabType(index);
        }
        if (modeController != null) {
          modeController.setMode(index);
        }
        if (!forRecreate) {
          // Saved only outside recreate, though setupTabs reads it in both cases.
          SpUtil.putInt("pre_key_record_last_tab", index);
        }

        // Read before the branches below clear a dot, so the album and duet reports carry whether
        // tab 0's dot was showing.
        boolean needReportRedPoint = tabBar.isRedDotVisible(0);
        if (currentTab == 3) {
          SnapshotShortcut.createSnapshotShortcutOnce(activity);
          RecordAnalytics.reportShootEvent(video, shootId, shootType);
          RecordAnalytics.reportTabHome("snapshot", "snapshot", false);
        } else if (currentTab == 1) {
          if (forRecreate) {
            RecordAnalytics.reportShootEvent(video, shootId, shootType);
            RecordAnalytics.reportTabHome("video", "video", false);
          } else {
            tabBar.setRedDotVisible(1, false);
            //相册Tab用过就没有引导了
            SpUtil.putBoolean("pre_key_album_guide", false);
            RecordAnalytics.reportTabHome("album", "local", needReportRedPoint);
          }
        } else if (currentTab == 0) {
          if (forRecreate) {
            RecordAnalytics.reportShootEvent(video, shootId, shootType);
            RecordAnalytics.reportTabHome("duet", "duet", false);
          } else {
            tabBar.setRedDotVisible(0, false);  //合拍Tab不显示 Dot
            RecordAnalytics.reportTabHome(video.getDuet() == null ?
                    "duet_lib" : "duet",
                "duet",
                needReportRedPoint);
          }
        } else if (currentTab == 2) {
          //点击录制Tab进入录制页
          RecordAnalytics.reportShootEvent(video, shootId, shootType);
          RecordAnalytics.reportTabHome("video", "video", false);
        }
      }
    });

    pageSwitcher.setPageCallback(new RecordPageSwitcher.PageCallback() {
      @Override
      public void onTabChanged(int orderedType) {
        tabBar.setCurrentTab(orderedType);
      }

      @Override
      public void onDuetDone() {
        if (modeController != null) {
          modeController.applyCurrentMode();
        }
      }
    });
  }

  private void reportDuetTabLeave() {
    // In recreate mode any real tab change reports the record page; outside it
    // reportRecordTabLeave covers leaving tab 2 or 3.
    if (previousTab != currentTab && forRecreate) {
      RecordAnalytics.reportRecordPage(video);
    }
  }


  /**
   * 录制Tab退出
   */
  private void reportRecordTabLeave() {
    if (previousTab != currentTab
        && (previousTab == 2 || previousTab == 3)
        && !forRecreate) {
      RecordAnalytics.reportRecordPage(video);
    }
  }


  public void showDuetPage() {
    if (pageSwitcher != null) {
      pageSwitcher.showDuetPage();
    }
  }

  public int getCurrentTab() {
    return currentTab;
  }

  public void onResume() {
    if (pageSwitcher != null) {
      pageSwitcher.onResume();
    }
  }

  public void onPause() {
    if (pageSwitcher != null) {
      pageSwitcher.onPause();
    }
  }

  public void unregisterDuetListener() {
    ServiceRegistry.getService(KeyValueStore.class).removeListener("record_duet", duetListener);
  }

  public void onBackPressed() {
    if (pageSwitcher != null) {
      pageSwitcher.onBackPressed();
    }
  }

  public void dispatchIntent(Intent intent) {
    if (pageSwitcher != null) {
      pageSwitcher.dispatchIntent(intent);
    }
  }

  /**
   * Drops the recreate and duet setup, returning to the full tab list with resource type 1 and tab
   * 2; the mode controller gets the new forRecreate but keeps its current mode.
   */
  public void resetState() {
    tabEnabled = true;
    forRecreate = false;
    video.setOrigin(null);
    video.setFilter(null);
    video.setMagic(null);
    video.setMusic(null);
    video.setDuet(null);
    video.setRecreate(null);
    video.setResType(1);
    tabBar.setTabNames(allTabNames);
    modeController.setForRecreate(forRecreate);
    currentTab = 2;
    AppContext.postToMainDelayed(() -> tabBar.setCurrentTab(currentTab), 300L);
  }

  // ---------------------------------------------------//-------------私有方法-------------------//-------------------------------------------------------

  private void registerDuetListener() {
    // Pairs with unregisterDuetListener through the same duetListener instance; the album dot
    // follows "pre_key_album_guide", true until the album tab is first clicked.
    ServiceRegistry.getService(KeyValueStore.class).addListener("record_duet", duetListener);
    if (!forRecreate) {
      setTabState(1, SpUtil.getBoolean("pre_key_album_guide", true)); //相册引导状态
    }
  }

  /**
   * The red-point report goes out only when the dot is shown outside recreate mode.
   */
  private void setTabState(int index, boolean visible) {
    tabBar.setRedDotImage(index, R.drawable.dot_red);
    tabBar.setRedDotVisible(index, visible);
    if (visible && !forRecreate) {
      reportTabSelected(index);
    }
  }

  /**
   * Ignores the map it receives and asks the store whether "record_duet" is showing.
   */
  private KeyValueStore.MapCallback duetListener = map -> {
    setTabState(0, ServiceRegistry.getKeyValueStore().isShowing("record_duet"));  //合拍回调
  };

  private void reportTabSelected(int index) {
    RecordAnalytics.reportRedPointEvent(index == 0 ? "duet" : "album", video);
  }
}
