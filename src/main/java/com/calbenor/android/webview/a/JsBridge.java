/*
 * Declares the bridge methods JavaScript may call, plus a proxy that routes each call by method
 * name to a registered object. The constructor maps every interface method name to a shared
 * placeholder, and register overwrites those entries. Each proxy method goes through invoke2,
 * which answers "{}" when no object was registered or the reflective call fails.
 */
package com.calbenor.android.webview.a;

import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public interface JsBridge {

  @JavascriptInterface
  String checkAPK(String params);


  /**
   * 默认行为为proxy模式，PLACEHOLDER实现了所有JsBridge interface的方法，可在子类中去实现子类JsBridge
   * 接着 register(obj) 即可 取代默认的方法。
   */
  final class JsBridgeProxy implements JsBridge {

    private Map<String, Object> targets;
    private static final Object PLACEHOLDER = new BaseJsBridge();

    public JsBridgeProxy() {
      this.targets = new HashMap<>();
      for (Method m : JsBridge.class.getDeclaredMethods()) {
        this.targets.put(m.getName(), PLACEHOLDER);
      }
    }

    public void register(Object[] objects) {
      for (Object obj : objects) {
        for (Method m : obj.getClass().getDeclaredMethods()) {
          String name = m.getName();
          // Names absent from the interface are skipped; when several objects declare the same
          // name, the last one wins.
          if (this.targets.get(name) != null) {
            this.targets.put(name, obj);
          }
        }
      }
    }

    private String invoke2(String method, String param) {
      Object target = this.targets.get(method);
      if (target == null || target == PLACEHOLDER) {
        return "{}";
      }
      try {
        // Only the target's own class is searched, and only for a method taking one String
        // parameter.
        java.lang.reflect.Method m = target.getClass().getDeclaredMethod(method, String.class);
        Object result = m.invoke(target, param);
        return (String) result;
      } catch (Exception e) {
        e.printStackTrace();
        return "{}";
      }
    }

    @Override
    @JavascriptInterface
    public String checkAPK(String params) {
      return invoke2("checkAPK", params);
    }
  }

}
