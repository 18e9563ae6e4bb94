/*
 * Default JavaScript bridge: checkAPK answers an empty JSON object, and parseJson yields an empty
 * object for malformed input rather than throwing.
 */
package com.calbenor.android.webview.a;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsBridge implements JsBridge {

  private static final String TAG = BaseJsBridge.class.getSimpleName();

  protected JSONObject parseJson(String str){
    JSONObject object = null;
    try{
      object = new JSONObject(str);
    } catch (JSONException e) {
      object = new JSONObject();
    }
    return object;
  }

  @Override
  public String checkAPK(String params){
    return "{}";
  }
}
