package com.calbenor.android.webview.handler;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.calbenor.android.manager.share.ShareLauncher;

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
        // A link with host jsbshare (e.g. mage://jsbshare?url=...&title=...) shares the named page,
        // or the current one.
        String url = data.getQueryParameter("url");
        ShareLauncher.shareWeb(context, TextUtils.isEmpty(url) ? webView.getUrl() : url, data.getQueryParameter("title"));
    }
}
