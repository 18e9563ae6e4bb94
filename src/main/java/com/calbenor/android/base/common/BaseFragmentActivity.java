/*
 * Base activity for fragment hosts: on creation it attaches a swipe-back layout and a volume key
 * controller, darkens the status bar and applies the locale. When the debug view is on, it also
 * overlays a log list fed by Logger. Each start reports foreground to the crash reporter. If the
 * activity is not full screen and holds no fragments, each start also makes the first content
 * child fit system windows. Key presses pass the swipe-back check, then the volume controller,
 * then default handling.
 */
package com.calbenor.android.base.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.CrashReporter;
import com.calbenor.android.test.activity.EggActivity;
import com.calbenor.android.ui.widgets.PrefixedLogList;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.hardware.VolumeController;
import com.calbenor.base.language.LanguageManager;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.NetworkLogUtil;
import com.calbenor.base.util.StatusBarUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;

import java.util.List;

public class BaseFragmentActivity extends BaseLifeCycleActivity {

  private VolumeController volumeController;
  private SwipeBackLayout swipeBackLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    swipeBackLayout = new SwipeBackLayout(this);
    swipeBackLayout.attachToActivity(this);
    volumeController = new VolumeController(this);
    StatusBarUtils.setStatusBarDarkMode(this);
    LanguageManager.getInstance().applyLocale(this);
    if (AppContext.isDebugViewOpen()) {
      setupPerformanceView();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    CrashReporter.getInstance().setForeground(true);
    // This runs on every start, so it is re-checked each time; a child already set to fit system
    // windows is never reset here.
    applyWindowInsetsIfNoFragments();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Logger keeps the listener, and the anonymous listener refers back to this activity, so
    // removing it here ends that reference.
    Logger.removeListener(logListener);
  }


  @Override
  protected void onResume() {
    super.onResume();
    CrashReporter.getInstance().setForeground(true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    CrashReporter.getInstance().setForeground(false);
  }

  /**
   * 安全地应用 WindowInsets — 只在无 Fragment 时执行。
   */
  private void applyWindowInsetsIfNoFragments() {
    if (!AndroidUtil.isFullScreen(this)) {
      List<Fragment> fragments = getSupportFragmentManager().getFragments();
      if (fragments == null || fragments.isEmpty()) {
        View view = findViewById(android.R.id.content);
        if (view != null) {
          ViewGroup contentView = (ViewGroup) view;
          if (contentView.getChildAt(0) != null) {
            contentView.getChildAt(0).setFitsSystemWindows(true);
          }
        }
      }
    }
  }

  private ListView listView;
  private PrefixedLogList logList = new PrefixedLogList();
  private Logger.LogListener logListener = new Logger.LogListener() {
    @Override
    public void onLog(String log) {
      // Logs that arrive before the posted setup has assigned listView are dropped, not buffered.
      // Empty strings are ignored, and the debug switch is checked again for each log.
      if (AppContext.isDebugViewOpen() && !TextUtils.isEmpty(log)) {
        if (listView != null) {
          logList.append(log);
        }
      }
    }
  };

  private void setupPerformanceView() {
    Logger.addListener(logListener);
    // The overlay is built in a task posted to the main thread rather than inline; addView makes
    // it the topmost child of the content root at the moment the task runs.
    AppContext.postToMain(
        () -> {
          View view = NetworkLogUtil.createPerformanceView(this);

          listView = view.findViewById(R.id.net_net_performance);
          // Tapping any log row opens the developer mode screen with the application context.
          listView.setOnItemClickListener(
              (parent, view1, position, id1) -> EggActivity.startDevMode(getApplicationContext()));
          logList.setStyled(true);
          logList.attachList(listView);

          FrameLayout rootView = findViewById(android.R.id.content);
          rootView.addView(view);
        }
    );
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // While a swipe-back gesture is active, every key is reported as unhandled, and neither the
    // volume controller nor the default handler sees it.
    if (swipeBackLayout.isSwipeBackActive()) {
      return false;
    }
    // The volume controller gets first claim; only keys it does not consume reach the default
    // handling.
    return volumeController.handleKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  public VolumeController getVolumeController() {
    return volumeController;
  }

  public SwipeBackLayout getSwipeBackLayout() {
    return swipeBackLayout;
  }
}
