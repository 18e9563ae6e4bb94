// Stand-in for the LeakChecker debugging SDK (not served by any registry): it keeps the on/off switch and checks nothing.
package com.leak.check;

public final class LeakChecker {
    private static boolean enabled;

    private LeakChecker() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void toggle() {
        enabled = !enabled;
    }
}
