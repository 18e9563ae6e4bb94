/*
 * Answers JavaScript's question of whether an app is installed. checkAPK reads the "pkg" field
 * from the JSON argument and asks the PackageManager of the constructor's Context for that
 * package. It then returns {"isInstalled":true} or {"isInstalled":false}, built with fastjson.
 */
package com.calbenor.android.webview.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;

public class PackageCheckBridge extends BaseJsBridge {

  private static final String TAG = PackageCheckBridge.class.getSimpleName();
  private Context context;

  public PackageCheckBridge(Context context) {
    this.context = context;
  }

  @Override
  @JavascriptInterface
  public String checkAPK(String params) {
    String packageName = parseJson(params).optString("pkg");
    com.alibaba.fastjson.JSONObject resultObj = new com.alibaba.fastjson.JSONObject();
    boolean isPackageInstalled = false;

    // An empty or missing pkg skips the lookup and reports false.
    if (!TextUtils.isEmpty(packageName)) {
      try {
        PackageManager packageManager = context.getPackageManager();
        // getPackageInfo throws NameNotFoundException for an unknown package, which leaves the
        // flag false.
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        if (packageInfo != null) {
          isPackageInstalled = true;
        }

      } catch (PackageManager.NameNotFoundException e) {
        // Package is not installed
      }
    }

    resultObj.put("isInstalled", isPackageInstalled);
    return resultObj.toJSONString();
  }
}
