/*
 * Null-tolerant helpers for a WebView's lifecycle: resume restarts the view and its JavaScript
 * timers, pause pauses it and briefly takes then releases audio focus, and destroy stops loading
 * before destroying the view.
 */
package com.calbenor.android.webview.b;

import android.content.Context;
import android.media.AudioManager;
import android.webkit.WebView;

public class WebViewUtils {

  public static void resumeWebView(WebView webView) {
    if (webView != null) {
      webView.onResume();
      webView.resumeTimers();
    }
  }

  public static void pauseWebView(WebView webView) {
    if (null != webView) {
      webView.onPause();
      // Requesting AUDIOFOCUS_GAIN sends other focus holders a focus loss; the focus is then
      // abandoned at once.
      AudioManager audioManager =
          (AudioManager) webView.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
      audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN);
      audioManager.abandonAudioFocus(null);
    }
  }

  /**
   * 销毁webview
   */
  public static void destroyWebView(WebView webView) {
    if (null != webView) {
      webView.stopLoading();
      webView.destroy();
    }
  }

}
