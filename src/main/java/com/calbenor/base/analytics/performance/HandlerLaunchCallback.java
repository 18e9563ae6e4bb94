/*
 * Acts as the Handler.Callback for a wrapped Handler, so it sees each message before the Handler's
 * own handleMessage. For messages whose what is 100, it reads the "intent" field of msg.obj by
 * reflection and takes the simple class name of the target component. It then records timestamps
 * in LaunchStatics before and after letting the wrapped handler process the message.
 */
package com.calbenor.base.analytics.performance;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class HandlerLaunchCallback implements Handler.Callback {

    private Handler target;

    HandlerLaunchCallback(Handler target) {
        this.target = target;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // With no target, returning false lets Handler.dispatchMessage fall back to the Handler's
        // own handleMessage.
        if (target == null) {
            return false;
        }

        //只对 what 为 100 的消息统计耗时
        if (msg.what == 100) {
            // Stays "unknown" if reflection fails, the field is missing, or the intent has no
            // component, because every failure is caught below.
            String clsName = "unknown";
            try {
                ReflectHelper reflect = ReflectHelper.of(msg.obj);
                final Intent intent = reflect.getFieldValue("intent");
                String name = intent.getComponent().getClassName();
                if (!TextUtils.isEmpty(name)) {
                    // For example, "com.example.MainActivity" splits on dots and yields
                    // "MainActivity".
                    String[] split = name.split("\\.");
                    clsName = split[split.length - 1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            LaunchStatics.INSTANCE.markActivityStart(clsName, System.currentTimeMillis());
            target.handleMessage(msg);
            LaunchStatics.INSTANCE.markActivityEnd(clsName, System.currentTimeMillis());

            // Returning true tells Handler.dispatchMessage not to call handleMessage again, since
            // the target has already processed the message.
            return true;
        }

        target.handleMessage(msg);

        return true;
    }
}
