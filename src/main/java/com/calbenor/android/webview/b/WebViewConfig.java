/*
 * Prepares a WebView for the app's H5 pages through three hooks: bindWebView exposes the bridge
 * proxy to page scripts, initWebView is an empty override point, and configureSettings turns on
 * the settings the pages need.
 */
package com.calbenor.android.webview.b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calbenor.android.webview.a.JsBridge;

/**
 * Setup of the app's web views: the JS bridge proxy under the name MageJsBridge, then the settings
 * the H5 pages need (JavaScript, DOM storage, pages fitted to the view).
 */
public class WebViewConfig {

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void bindWebView(WebView webView, JsBridge.JsBridgeProxy plugins) {
        // Page scripts reach the proxy through the global MageJsBridge object, so renaming it
        // breaks every page that calls the bridge.
        webView.addJavascriptInterface(plugins, "MageJsBridge");
    }

    /**
     * Runs after the wrapper has set its clients; the default keeps them.
     */
    public void initWebView(WebView webView) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureSettings(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
