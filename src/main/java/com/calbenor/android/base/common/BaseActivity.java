/*
 * Base activity that, on creation, attaches a swipe-to-go-back layout, switches the status bar to
 * dark mode and applies the app locale. After each layout is set, it makes the first child of the
 * content root fit system windows. It reports foreground state to the crash reporter: true on
 * start and resume, false on pause.
 */
package com.calbenor.android.base.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calbenor.android.core.manager.CrashReporter;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.language.LanguageManager;
import com.calbenor.base.util.StatusBarUtils;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;

public class BaseActivity extends BaseLifeCycleActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SwipeBackLayout swipeBackLayout = new SwipeBackLayout(this);
    swipeBackLayout.attachToActivity(this);
    StatusBarUtils.setStatusBarDarkMode(this);
    LanguageManager.getInstance().applyLocale(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // The layout must be inflated first, otherwise the content root has no child for
    // applyFitsSystemWindows to adjust.
    applyFitsSystemWindows();
  }

  @Override
  protected void onStart() {
    super.onStart();
    CrashReporter.getInstance().setForeground(true);
  }

  @Override
  protected void onResume() {
    super.onResume();
    CrashReporter.getInstance().setForeground(true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // There is no onStop override, so the flag stays false from pause until the next start or
    // resume.
    CrashReporter.getInstance().setForeground(false);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Call this before setContentView, because Android rejects window feature requests once content
   * has been added.
   */
  protected void setFullScreenWindow() {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * 让内容根视图的第一个子视图适配系统窗口。
   */
  private void applyFitsSystemWindows() {
    View view = findViewById(android.R.id.content);
    if (view != null) {
      ViewGroup contentView = (ViewGroup) view;
      if (contentView.getChildAt(0) != null) {
        contentView.getChildAt(0).setFitsSystemWindows(true);
      }
    }
  }
}
