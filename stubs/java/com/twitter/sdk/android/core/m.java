// Stand-in for Twitter Kit's set-up entry (not served by any registry): it takes the set-up call; there is no Twitter service to reach.
package com.twitter.sdk.android.core;

import android.content.Context;

public final class m {
    private m() {
    }

    /**
     * Does nothing here, unlike Twitter Kit's set-up call, which initializes the kit.
     */
    public static void a(Context context) {
    }
}
