// Stand-in for the UTDID device-id SDK (not served by any registry): makes a device id once and keeps it, so every caller gets the same id.
package com.c.a;

import android.content.Context;
import android.util.Base64;

import com.ta.utdid2.b.a.c;

import java.security.SecureRandom;

public final class a_2 {
    private static final String KEY = "utdid";
    private static String id;

    private a_2() {
    }

    public static synchronized String a(Context context) {
        if (id == null) {
            c settings = new c(context, ".utdid", "utdid_settings", false, false);
            id = settings.b(KEY);
            if (id.length() == 0) {
                byte[] bytes = new byte[18];
                new SecureRandom().nextBytes(bytes);
                id = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
                settings.a(KEY, id);
                settings.a();
            }
        }
        return id;
    }
}
