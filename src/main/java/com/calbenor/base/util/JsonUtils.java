/*
 * Null-returning wrappers around org.json parsing and lookup: a missing key, an index out of
 * range, a null source or a wrong value type gives null instead of an exception. Type errors are
 * printed.
 */
package com.calbenor.base.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
  public static JSONObject parseObject(String src) {
    JSONObject ret = null;
    try {
      ret = new JSONObject(src);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  public static JSONObject getObject(JSONObject src, String key) {
    // The has check skips the JSONException for an absent key. Only a present key with a
    // non-object value reaches the catch.
    if (src != null && src.has(key)) {
      try {
        return src.getJSONObject(key);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public static JSONArray getArray(JSONObject src, String key) {
    if (src != null && src.has(key)) {
      try {
        return src.getJSONArray(key);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public static JSONObject getObjectAt(JSONArray src, int index) {
    // The bounds check returns null for a negative index or one at or past the end, for example
    // index 3 in a 3-element array.
    if (src != null && index >= 0 && index < src.length()) {
      try {
        return src.getJSONObject(index);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public static String getString(JSONObject src, String key) {
    if (src != null && src.has(key)) {
      try {
        return src.getString(key);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  public static String getNestedString(JSONObject src, String parent, String key) {
    // Combines getObject with a key lookup, so a missing parent object and a missing key both give
    // null.
    JSONObject object = getObject(src, parent);
    if (object != null && object.has(key)) {
      try {
        return object.getString(key);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }
}
