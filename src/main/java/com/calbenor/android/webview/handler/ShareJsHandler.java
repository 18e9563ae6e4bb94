package com.calbenor.android.webview.handler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Handler for the name "jsbshare"; matching compares this exact string.
 */
public class ShareJsHandler extends BaseJsHandler {
    private static final String TAG = ShareJsHandler.class.getSimpleName();

    @Override
    public String getName() {
        return "jsbshare";
    }

    @Override
    public void handle(Uri data, Context context, WebView webView) {

    }
}
