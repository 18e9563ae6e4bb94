// Stand-in for the Apollo player SDK's entry class (not served by any registry): it takes the library setup calls, since the platform player it hands on to needs no native library.
package com.UCMobile.Apollo;

import android.content.Context;

public final class Apollo {
    private Apollo() {
    }

    public static void setLoadLibraryFromAppLibPath(boolean fromAppLibPath) {
    }

    public static void updateAppLibPath(Context context) {
    }

    public static void initialize(Context context, int mode) {
    }
}
