/*
 * Reacts to socket failures on a private background thread: a message of type 24 triggers a
 * disconnect, and an error event whose server reply has code 106 triggers a reconnect attempt.
 * shouldHandle limits this callback to message types 10 and 24. Socket calls are posted to a
 * HandlerThread started in the constructor, so they never run on the caller's thread, and shutdown
 * stops that thread. The reconnect budget is a static counter shared by every instance.
 */
package com.calbenor.base.net.socket.exception;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.calbenor.base.net.socket.ConnectionManager;
import com.calbenor.base.net.socket.SocketMessage;
import com.calbenor.base.net.socket.SocketCallback;
import com.calbenor.base.net.socket.SocketLog;

import java.util.concurrent.atomic.AtomicInteger;

public class ErrorHandler implements SocketCallback {
    /**
     * Starts at 3; getAndDecrement returns the old value, so the first three code-106 events
     * reconnect and later ones return without doing so; this class never resets it.
     */
    private static AtomicInteger retryCount = new AtomicInteger(3);
    private Handler handler;
    private ConnectionManager socket;

    public ErrorHandler(ConnectionManager socket) {
        this.socket = socket;
        HandlerThread ht = new HandlerThread("socket error handle", Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        handler = new Handler(ht.getLooper());
    }

    public void shutdown() {
        // Pending posts are dropped first; quitSafely on API 18 and above lets messages already
        // due finish, while older platforms fall back to quit.
        handler.removeCallbacksAndMessages(null);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handler.getLooper().quitSafely();
            } else {
                handler.getLooper().quit();
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean shouldHandle(int type) {
        return type == 10 || type == 24;
    }

    @Override
    public void onMessage(SocketMessage message) {
        if (message.getType() == 24) {
            handler.post(() -> {
                try {
                    socket.disconnect(2);
                } catch (MGSocketException e) {
                    e.printStackTrace();
                }

                SocketLog.logInfo("server failed, tell user to close!");
            });
        }
    }

    @Override
    public void onError(ErrorEvent event) {
        // Events without a parsed reply are ignored, and codes 100, 101 and 105 are only logged.
        if (event.getResponse() != null) {

            switch (event.getResponse().getCode()) {
                case 100:
                case 101:
                case 105:
                    SocketLog.logDebug("common handler for dispatch error");
                    break;
                case 106:
                    boolean[] ret = new boolean[]{false};
                    int count = retryCount.getAndDecrement();
                    if (count > 0) {
                        handler.post(() -> {
                            try {
                                ret[0] = socket.connect();
                            } catch (MGSocketException e) {
                                e.printStackTrace();
                            }
                        });
                    } else {
                        return;
                    }
            }
        }
    }
}
