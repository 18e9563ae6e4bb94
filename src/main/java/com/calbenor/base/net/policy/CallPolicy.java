/*
 * Adjusts a Throttle in response to network-type changes and to call events. The constructor
 * starts a handler thread and registers a listener with NetStateChangeReceiver. That listener maps
 * "2G" to level 3, "3G" to level 2 and any other name to level 1. setThrottle must be called
 * first, since applyThrottle does nothing while the throttle is null. The CallListener callbacks
 * are empty, and a message with what 1000 on the handler thread unpauses the throttle when the
 * given call is still queued.
 */
package com.calbenor.base.net.policy;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calbenor.base.net.detect.NetStateChangeReceiver;

import okhttp3.Call;

public class CallPolicy implements CallListener {

    private Throttle throttle;
    private CallQueue queue;
    private PolicyHandler handler;
    // The receiver holds its listeners weakly.
    private NetStateChangeReceiver.StateListener netStateListener;

    CallPolicy(CallQueue queue) {
        this.queue = queue;

        // 10 is Android's background thread priority, passed as the thread's process priority.
        HandlerThread thread = new HandlerThread("", 10);
        thread.start();
        handler = new PolicyHandler(thread.getLooper());

        NetStateChangeReceiver.addListener(netStateListener = netStateName -> {
            switch (netStateName) {
                case "2G":
                    applyThrottle(3);
                    break;
                case "3G":
                    applyThrottle(2);
                    break;
                case "4G":
                case "wifi":
                default:
                    applyThrottle(1);
                    break;
            }
        });
    }

    void setThrottle(Throttle throttle) {
        this.throttle = throttle;
    }

    private void applyThrottle(int level) {
        if (throttle != null) {
            throttle.setLevel(level);
        }
    }

    @Override
    public void onPending(Call call) {

    }

    @Override
    public void onStart(Call call) {
    }

    @Override
    public void onExecuted(Call call) {
    }

    @Override
    public void onEnded(Call call) {
    }

    @Override
    public void onFailed(Call call) {
    }

    private void onCallCancelled(Call call) {
        // Unpauses only when the cancelled call is still in the queue's waiting list, not when it
        // is already running.
        if (this.queue != null && this.queue.getQueued().contains(call)) {
            if (throttle != null) {
                throttle.setPaused(false);
            }
        }
    }


    class PolicyHandler extends Handler {
        PolicyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    onCallCancelled((Call) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
