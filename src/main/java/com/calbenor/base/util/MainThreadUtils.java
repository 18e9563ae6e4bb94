/*
 * Runs Runnables on the main thread through one shared Handler on the main Looper, created lazily
 * on the first post.
 */
package com.calbenor.base.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtils {
  private static Handler mainHandler;

  public static void post(Runnable runnable) {
    ensureHandler();
    mainHandler.post(runnable);
  }

  public static void postDelayed(Runnable runnable, int delay) {
    ensureHandler();
    mainHandler.postDelayed(runnable, delay);
  }

  /**
   * Does nothing when nothing has been posted yet, since the handler is still null.
   */
  public static void removeCallbacks(Runnable runnable) {
    if (mainHandler != null) {
      mainHandler.removeCallbacks(runnable);
    }
  }

  private static void ensureHandler() {
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
  }
}
