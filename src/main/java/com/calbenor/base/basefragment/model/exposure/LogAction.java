/*
 * Single-method callback holding a deferred action that takes no arguments and returns nothing.
 */
package com.calbenor.base.basefragment.model.exposure;

public interface LogAction {
  void run();
}
