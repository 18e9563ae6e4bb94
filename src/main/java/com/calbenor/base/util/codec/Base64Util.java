/*
 * Base64 through android.util.Base64: decode uses the DEFAULT flags, while encode writes the UTF-8
 * bytes without line breaks.
 */
package com.calbenor.base.util.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * The UTF-8 bytes of text as one line of Base64.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
