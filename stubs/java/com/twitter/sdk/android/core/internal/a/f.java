// Stand-in for Twitter Kit's URL helper (not served by any registry): percent-encoding as RFC 3986 gives it.
package com.twitter.sdk.android.core.internal.a;

import java.nio.charset.StandardCharsets;

public final class f {
    private f() {
    }

    public static String c(String s) {
        // Null gives null here, while Twitter Kit's percent-encoding returns an empty string.
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            char ch = (char) (b & 0xff);
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
                    || ch == '-' || ch == '.' || ch == '_' || ch == '~') {
                out.append(ch);
            } else {
                out.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        return out.toString();
    }
}
