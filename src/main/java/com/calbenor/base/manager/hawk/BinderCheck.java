/*
 * Looks up the "phone" service through the hidden ServiceManager class by reflection and keeps the
 * class name of the returned object in k2. k3 is 1 when that object is an android.os.BinderProxy,
 * 2 for any other class, and 3 when any reflective step throws.
 */
package com.calbenor.base.manager.hawk;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;

public class BinderCheck implements HawkChecker {

  @Override
  public Item check() {
    Item item = new Item();
    item.k1 = "BinderCheck";
    try {
      Class<?> serviceManager = Class.forName("android.os.ServiceManager");
      Method getService = serviceManager.getMethod("getService", String.class);
      Object objServiceManager = serviceManager.newInstance();
      Object objBinder = getService.invoke(objServiceManager, "phone");
      item.k2 = objBinder.getClass().getName();
      if (objBinder.getClass().getName().equals("android.os.BinderProxy")) {
        item.k3 = 1;
      } else {
        item.k3 = 2;
      }
    } catch (Exception exception) {
      ThrowableExtension.printStackTrace(exception);
      item.k3 = 3;
    }
    return item;
  }
}
