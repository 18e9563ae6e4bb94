// Stand-in for the UTDID SDK's string helper (not served by any registry): the one member the kept-settings class calls.
package com.ta.utdid2.a.a;

public final class e {
    private e() {
    }

    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
