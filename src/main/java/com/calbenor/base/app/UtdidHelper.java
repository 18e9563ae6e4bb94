/*
 * Keeps the "utdid" value in PrefsStore. When nothing is stored, a value is obtained from
 * com.c.a.a_2.a with the app context and saved only if non-empty. buildRequestId prefixes a
 * numeric ID with it.
 */
package com.calbenor.base.app;

import android.util.Log;

import com.calbenor.base.util.CollectionUtils;

public class UtdidHelper {

    static String getUtdid() {
        String uid = PrefsStore.getString("utdid");

        if (CollectionUtils.isEmpty(uid)) {
            synchronized (UtdidHelper.class) {
                uid = com.c.a.a_2.a(AppContext.getAppContext());
                if (!CollectionUtils.isEmpty(uid)) {
                    PrefsStore.putString("utdid", uid);
                }
            }
        }
        return uid;
    }

    /**
     * Does the same as getUtdid without a lock, and also logs the result.
     */
    public static void initUtdid() {
        String uid = PrefsStore.getString("utdid");
        if (CollectionUtils.isEmpty(uid)) {
            uid = com.c.a.a_2.a(AppContext.getAppContext());
            if (!CollectionUtils.isEmpty(uid)) {
                PrefsStore.putString("utdid", uid);
            }
            Log.e("initUTDID", "utdid:" + uid);
        }
    }

    public static String buildRequestId(long id) {
        // For example, id 42 gives the stored value, an underscore, then 42; id 0 gives the fixed
        // unknown marker.
        return id == 0 ? "UNKNOWN_REQUEST_ID" : getUtdid() + "_" + id;
    }
}
