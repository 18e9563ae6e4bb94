/*
 * Small string helpers: a digits-only test, integer parsing with a fallback and a null-or-empty
 * test.
 */
package com.uc.falcon.decode;

import java.util.regex.Pattern;

public class StringUtil {
    public static boolean isNumeric(String str) {
        // "[0-9]*" also matches the empty string, which is why parseIntOrDefault checks length
        // first.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static int parseIntOrDefault(String str,int defaultValue){
        if (str != null && str.length() > 0 && isNumeric(str)){
            // Digit strings beyond int range make Integer.parseInt throw NumberFormatException.
            return Integer.parseInt(str);
        }
        return defaultValue;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
