/*
 * Turns an incoming Intent into a screen. It first reports a push tap if the intent carries one,
 * then picks the target from the data URI's scheme and host. It falls back to the main screen
 * whenever the intent, the URI or the host gives nothing usable. dispatchPush handles the push
 * host by its type query parameter.
 */
package com.calbenor.android.core.manager.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.core.manager.dispatch.action.ActionBuilder;
import com.calbenor.android.core.push.IPushAdapter;
import com.calbenor.android.core.push.analytics.PushTracker;
import com.calbenor.android.ui.activity.MainActivity;

/**
 * Routes a mage:// link to its screen. The host names the screen: main (with an optional action,
 * parsed by ActionBuilder), home, draft, musicianweb, user, topic and push. http(s) links open in
 * the web view; anything else opens the main screen.
 */
public class IntentDispatcher {

    public static void dispatch(Context context, Intent intent) {
        // A notification of PushPresenter carries its push, so the tap is reported.
        if (intent != null && intent.getSerializableExtra("adapter") instanceof IPushAdapter) {
            PushTracker.trackClick((IPushAdapter) intent.getSerializableExtra("adapter"));
        }
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            NavigationUtils.openMain(context);
            return;
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            NavigationUtils.openWebView(context, uri.toString(), "");
            return;
        }
        // Only the mage scheme yields a host. Any other scheme, or a mage link with no host, maps
        // to "" and ends up in the default branch.
        String host = "mage".equalsIgnoreCase(scheme) && uri.getHost() != null ? uri.getHost() : "";
        // source is read once and passed to the draft, user and topic screens; it is null when the
        // link has no source parameter.
        String source = uri.getQueryParameter("source");
        switch (host) {
            case "main":
                NavigationUtils.openMainWithAction(context, ActionBuilder.buildFromUri(uri));
                break;
            case "home":
                Intent main = new Intent(context, MainActivity.class);
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // intent is not null here, because a URI was found in it. Its extras are copied so
                // that MainActivity receives whatever the link's sender attached.
                if (intent.getExtras() != null) {
                    main.putExtras(intent.getExtras());
                }
                context.startActivity(main);
                break;
            case "draft":
                NavigationUtils.openDraft(context, source, false);
                break;
            case "musicianweb":
                NavigationUtils.openWalletWebPage(context);
                break;
            case "user":
                // A missing user_id is passed on as null.
                NavigationUtils.openUserInfo(context, uri.getQueryParameter("user_id"), source, false);
                break;
            case "topic":
                NavigationUtils.openTopicDetail(context, uri.getQueryParameter("id"), source, null);
                break;
            case "push":
                dispatchPush(context, uri);
                break;
            default:
                NavigationUtils.openMain(context);
                break;
        }
    }

    /**
     * type 200 opens a video (vid), type 100 a user (uid).
     */
    private static void dispatchPush(Context context, Uri uri) {
        String type = uri.getQueryParameter("type");
        if ("200".equals(type)) {
            NavigationUtils.openVideoDetailWithComment(context, uri.getQueryParameter("vid"), null, 0, "push", false);
        } else if ("100".equals(type) && !TextUtils.isEmpty(uri.getQueryParameter("uid"))) {
            NavigationUtils.openUserInfo(context, uri.getQueryParameter("uid"), "push", false);
        } else {
            NavigationUtils.openMain(context);
        }
    }
}
