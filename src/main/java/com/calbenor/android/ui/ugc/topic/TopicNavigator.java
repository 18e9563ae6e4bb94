/*
 * Opens TopicActivity with "refer" and "id" extras, the keys that TopicActivity.parseIntent reads.
 * launch also passes vid and starts the activity, while buildIntent returns the intent for the
 * caller to use.
 */
package com.calbenor.android.ui.ugc.topic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class TopicNavigator {
    public static void launch(final Context context, final String id, String refer, String vid) {
        // A null context or an empty id does nothing.
        if (context == null || TextUtils.isEmpty(id)) {
            return;
        }
        final Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra("refer", refer);
        intent.putExtra("id", id);
        intent.putExtra("vid", vid);
        context.startActivity(intent);
    }

    public static Intent buildIntent(Context context, String id, String refer) {
        // Returns null in the same cases, so callers must check.
        Intent intent = null;
        if (context != null && !TextUtils.isEmpty(id)) {
            intent = new Intent(context, TopicActivity.class);
            intent.putExtra("refer", refer);
            intent.putExtra("id", id);
        }
        return intent;
    }
}
