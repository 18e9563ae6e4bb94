/*
 * Reads the private mInstrumentation field of the current ActivityThread by reflection and keeps
 * its runtime class name in k2. k3 is 1 when the class is exactly android.app.Instrumentation, 2
 * for any other class including a subclass, and 3 when any reflective step throws.
 */
package com.calbenor.base.manager.hawk;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InstrumentationCheck implements HawkChecker {
  @Override
  public Item check() {
    Item item = new Item();
    item.k1 = "InstrumentCheck";
    try {
      Class<?> activityThread = Class.forName("android.app.ActivityThread");
      Method currentActivityThread = activityThread.getMethod("currentActivityThread");
      Object obj = currentActivityThread.invoke(null);
      Field mInstrumentationField = obj.getClass().getDeclaredField("mInstrumentation");
      // The field is private, so access checks must be lifted before it can be read.
      mInstrumentationField.setAccessible(true);
      Object mInstrumentation = mInstrumentationField.get(obj);
      item.k2 = mInstrumentation.getClass().getName();
      if (mInstrumentation.getClass().getName().equals("android.app.Instrumentation")) {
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
