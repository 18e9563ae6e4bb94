/*
 * Thin typed wrappers over one SharedPreferences file, "sp_mage", obtained through
 * SharedPrefsCache with the application context. Writes use commit, so they finish before
 * returning and report success as a boolean. Every read and write catches any exception, prints
 * it, and falls back to false or a default instead of throwing.
 */
package com.calbenor.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.prefs.SharedPrefsCache;

public class SpUtil {

    public static SharedPreferences getPrefs() {
        Context context = AppContext.getAppContext();
        return SharedPrefsCache.getSharedPreferences(context, "sp_mage");
    }

    /**
     * @return 如抛出异常, 返回的结果等同失败, 因为本地序列化失败也是失败的一种
     */
    public static boolean putString(String key, String value) {
        boolean result;
        try {
            Editor editor = getPrefs().edit();
            editor.putString(key, value);
            // commit blocks the calling thread until the write is stored, and returns false if it
            // failed.
            result = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public static String getString(String key, String defaultValue) {
        try {
            defaultValue = getPrefs().getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static boolean putLong(String key, long value) {
        boolean result;
        try {
            Editor editor = getPrefs().edit();
            editor.putLong(key, value);
            result = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Takes no default: a missing key and a failed read both give 0.
     */
    public static long getLong(String key) {
        try {
            return getPrefs().getLong(key, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static boolean putInt(String key, int value) {
        boolean result;
        try {
            Editor editor = getPrefs().edit();
            editor.putInt(key, value);
            result = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static int getInt(String key, int defaultValue) {
        try {
            return getPrefs().getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Boolean putBoolean(String key, Boolean value) {
        Boolean result;
        try {
            Editor editor = getPrefs().edit();
            // A null value fails unboxing here; the exception is caught and false is returned.
            editor.putBoolean(key, value);
            result = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static Boolean getBoolean(String key, Boolean defaultValue) {
        try {
            // With a null defaultValue the unboxing throws before the lookup, so null is returned
            // for any key.
            defaultValue = getPrefs().getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
