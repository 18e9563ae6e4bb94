/*
 * Fans call-lifecycle events out to registered CallListeners on one dedicated handler thread. Each
 * event method first checks whether it already runs on that thread. If not, it packs the state's
 * ordinal and the call into a Message, and the handler calls the same method again on that thread,
 * which then loops over the listeners. Listeners are also added through a posted task, so the
 * LinkedList is only touched on that one thread.
 */
package com.calbenor.base.net.policy;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

import okhttp3.Call;

class MGCallTracker implements CallListener {

    private HandlerThread callbackThread;
    private Handler handler;
    private LinkedList<CallListener> listeners;

    public MGCallTracker() {
        // 10 is Android's background thread priority.
        callbackThread = new HandlerThread("mg event callback", 10);
        callbackThread.start();
        handler = new CallEventHandler(callbackThread.getLooper());
        listeners = new LinkedList<>();
    }

    public void addListener(CallListener listener) {
        // Going through the same queue means an event sent after addListener returns on the same
        // thread is handled after the listener is in the list.
        handler.post(() -> listeners.add(listener));
    }

    /**
     * Message.what carries the ordinal, so start is 0, pending 1, enqueued 2, executed 3, ended 4
     * and failed 5; dispatch and handleMessage both rely on this order.
     */
    private enum MGCallState {
        start, pending, enqueued, executed, ended, failed
    }

    @Override
    public void onPending(Call call) {
        if (!isCallbackThread()) {
            dispatch(MGCallState.pending, call);
            return;
        }

        for (CallListener listener : listeners) {
            listener.onPending(call);
        }
    }

    @Override
    public void onStart(Call call) {
        if (!isCallbackThread()) {
            dispatch(MGCallState.start, call);
            return;
        }

        for (CallListener listener : listeners) {
            listener.onStart(call);
        }
    }

    @Override
    public void onExecuted(Call call) {
        if (!isCallbackThread()) {
            dispatch(MGCallState.executed, call);
            return;
        }

        for (CallListener listener : listeners) {
            listener.onExecuted(call);
        }
    }

    @Override
    public void onEnded(Call call) {
        if (!isCallbackThread()) {
            dispatch(MGCallState.ended, call);
            return;
        }

        for (CallListener listener : listeners) {
            listener.onEnded(call);
        }
    }

    @Override
    public void onFailed(Call call) {
        if (!isCallbackThread()) {
            dispatch(MGCallState.failed, call);
            return;
        }

        for (CallListener listener : listeners) {
            listener.onFailed(call);
        }
    }

    private void dispatch(MGCallState state, Call call) {
        Message msg = handler.obtainMessage();
        msg.what = state.ordinal();
        msg.obj = call;
        handler.sendMessage(msg);
    }

    private boolean isCallbackThread() {
        // Compares with the HandlerThread object itself, which is the thread the handler's looper
        // runs on.
        return Thread.currentThread() == callbackThread;
    }

    private class CallEventHandler extends Handler {

        CallEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The base Handler.handleMessage does nothing by default, so calling it first does not
            // affect the dispatch below.
            super.handleMessage(msg);

            // Maps what back to a state; a value outside 0 to 5 would throw
            // ArrayIndexOutOfBoundsException.
            switch (MGCallState.values()[msg.what]) {
                case start:
                    onStart((Call) msg.obj);
                    break;
                case pending:
                    onPending((Call) msg.obj);
                    break;
                case enqueued:
                    onEnded((Call) msg.obj);
                    break;
                case executed:
                    onExecuted((Call) msg.obj);
                    break;
                case ended:
                    onEnded((Call) msg.obj);
                    break;
                case failed:
                    onFailed((Call) msg.obj);
                    break;
            }
        }
    }
}
