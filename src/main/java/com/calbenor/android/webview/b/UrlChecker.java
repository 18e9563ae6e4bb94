/*
 * Treats a URL as external unless, once lowercased, it starts with "http" or "file"; callers use
 * one lazily created shared instance.
 */
package com.calbenor.android.webview.b;

import android.content.Context;

/**
 * 检测url类型工具类
 */
public class UrlChecker {

  private static final String TAG = UrlChecker.class.getSimpleName();

  private static UrlChecker instance = null;

  private UrlChecker() {

  }

  public static UrlChecker getInstance() {
    if (instance == null) {
      instance = new UrlChecker();
    }
    return instance;
  }

  public boolean isExternalUrl(Context context, String url) {
    // A null url throws NullPointerException here, and context is never read.
    url = url.toLowerCase();
    return !isHttpUrl(url);
  }

  private boolean isHttpUrl(String url) {
    return url.startsWith("http") || url.startsWith("https") || url.startsWith("file");
  }
}
