/*
 * A predicate over classes; ServiceRegistry hands out the registered one.
 */
package com.calbenor.base.manager;

/**
 * Tells whether a class passes, e.g. whether an activity of that class is alive.
 */
public interface ClassFilter {

    boolean accept(Class clazz);
}
