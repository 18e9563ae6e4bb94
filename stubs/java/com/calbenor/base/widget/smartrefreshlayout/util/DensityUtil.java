// Stand-in for the pull-to-refresh library's density helper (no version is served).
package com.calbenor.base.widget.smartrefreshlayout.util;

import android.content.res.Resources;

public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
