/*
 * Reports each engine event as one info line under the tag "Falcon", with its type, code,
 * description and data.
 */
package com.uc.falcon.defaults;

import android.util.Log;

import com.uc.falcon.base.IReporter;

public class DefaultReporter implements IReporter {
    @Override
    public void onEvent(int type, int code, String desc, Object data) {
        Log.i("Falcon", "event " + type + " code " + code + ": " + desc + " (" + data + ")");
    }
}
