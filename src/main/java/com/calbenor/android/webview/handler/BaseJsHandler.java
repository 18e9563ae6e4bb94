/*
 * Base for handlers that act on a Uri from a WebView; each subclass supplies a name and the
 * handling, and matchesName compares names by exact string.
 */
package com.calbenor.android.webview.handler;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

public abstract class BaseJsHandler {
    private static final String TAG = BaseJsHandler.class.getSimpleName();

    public abstract String getName();

    public abstract void handle(Uri data, Context context, WebView webView);

    /**
     * Returns false when either name is null or empty; otherwise it is a case-sensitive equality
     * test.
     */
    public boolean matchesName(String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(getName())) {
            return false;
        }

        return getName().equals(name);
    }
}
