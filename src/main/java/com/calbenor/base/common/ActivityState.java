/*
 * Names the six lifecycle callbacks that BaseLifeCycleActivity records as its last state.
 */
package com.calbenor.base.common;

public enum ActivityState {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
