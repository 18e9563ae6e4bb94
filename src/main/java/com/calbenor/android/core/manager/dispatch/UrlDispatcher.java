/*
 * Wraps a URI in an ACTION_VIEW intent and hands it to IntentDispatcher, so in-app links follow
 * the same routing as incoming intents; open makes the same call.
 */
package com.calbenor.android.core.manager.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link tapped inside the app: mage:// links go through IntentDispatcher, web links open in
 * the web view.
 */
public class UrlDispatcher {

    public static void dispatch(Context context, Uri uri) {
        IntentDispatcher.dispatch(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void open(Context context, Uri uri) {
        dispatch(context, uri);
    }
}
