/*
 * Plain holder of two ints set once in the constructor; only type can be read from outside.
 */
package com.calbenor.android.core.push.queue;

/**
 * Kind of a push as received: type 1 carries a data payload (only those are queued by
 * GcmPushQueue), type 0 a notification payload, which the system shows itself.
 */
public class PushFlag {
    private int type;
    private int notification;

    public PushFlag(int type, int notification) {
        this.type = type;
        this.notification = notification;
    }

    public int getType() {
        return type;
    }
}
