/*
 * Subclasses register states with addState and setInitialState, then call start(). All state code
 * runs on the HandlerThread created in the constructor, so states need no locking; only
 * currentState is read from other threads. Messages that arrive before start() are parked and
 * replayed once the initial state has been entered. quit() stops the looper after the messages
 * queued before it.
 */
package com.garbeto.media.nier.statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Runs its states on a thread of its own: messages go to the current state, a transition asked
 * for while handling one takes effect when the handler returns (exit old, enter new), and
 * messages deferred in the old state are handled again, first, in the new one.
 */
public class StateMachine {
    private final String name;
    private final HandlerThread thread;
    private final Handler handler;
    /**
     * Used only for the warning in transitionTo; a state never added is still transitioned to.
     */
    private final Set<IState> states = new HashSet<>();
    /**
     * Messages waiting for the next transition or for start(); touched only on the machine's
     * thread.
     */
    private final ArrayList<Message> deferred = new ArrayList<>();
    private IState initialState;
    /**
     * Volatile because getCurrentState() may be called from any thread.
     */
    private volatile IState currentState;
    /**
     * Set while a message is handled and consumed by performTransitions; a second transitionTo
     * before then replaces the first.
     */
    private IState destState;
    private boolean started;

    protected StateMachine(String name) {
        this.name = name;
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                StateMachine.this.handle(msg);
            }
        };
    }

    public final String getName() {
        return name;
    }

    protected final void addState(State state) {
        states.add(state);
    }

    protected final void setInitialState(State state) {
        initialState = state;
    }

    public final IState getCurrentState() {
        return currentState;
    }

    /**
     * Enters the initial state; messages sent before are handled after it.
     */
    public void start() {
        // Put at the front so the initial state is entered before any message already in the
        // queue.
        handler.sendMessageAtFrontOfQueue(Message.obtain(handler, new Runnable() {
            @Override
            public void run() {
                started = true;
                currentState = initialState;
                if (currentState != null) {
                    currentState.enter();
                }
                // Walking backwards while pushing each to the front keeps the original order: for
                // deferred [A, B], B is pushed first, then A, so A runs first.
                for (int i = deferred.size() - 1; i >= 0; i--) {
                    Message msg = deferred.get(i);
                    msg.setTarget(handler);
                    handler.sendMessageAtFrontOfQueue(msg);
                }
                deferred.clear();
                // Applies a transition asked for inside the initial state's enter().
                performTransitions();
            }
        }));
    }

    protected final void transitionTo(IState state) {
        if (!states.contains(state)) {
            // Only a warning: destState is still set.
            Log.w(name, "transition to unknown state " + (state == null ? null : state.getName()));
        }
        destState = state;
    }

    protected final void deferMessage(Message msg) {
        // A copy is kept because the looper recycles the original message once handleMessage
        // returns.
        Message copy = Message.obtain();
        copy.copyFrom(msg);
        deferred.add(copy);
    }

    public final Message obtainMessage(int what) {
        return Message.obtain(handler, what);
    }

    public void sendMessage(int what) {
        handler.sendMessage(obtainMessage(what));
    }

    public void sendMessage(Message msg) {
        msg.setTarget(handler);
        handler.sendMessage(msg);
    }

    /**
     * Stops after the messages already sent; the current state is exited.
     */
    public void quit() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentState != null) {
                    currentState.exit();
                }
                // The Runnable runs on the machine's thread, so myLooper() is its looper; messages
                // queued after quit() are never handled.
                Looper.myLooper().quit();
            }
        });
    }

    protected void unhandledMessage(Message msg) {
        Log.w(name, "unhandled message " + msg.what + " in " + (currentState == null ? null : currentState.getName()));
    }

    private void handle(Message msg) {
        if (!started) {
            // Before start() every message is parked for replay after the initial state is
            // entered.
            deferMessage(msg);
            return;
        }
        // With no initial state set, messages are dropped without a warning.
        if (currentState == null) {
            return;
        }
        if (!currentState.processMessage(msg)) {
            unhandledMessage(msg);
        }
        performTransitions();
    }

    private void performTransitions() {
        // Loops so that a transitionTo made inside enter() leads straight to the next transition.
        while (destState != null) {
            IState next = destState;
            destState = null;
            if (currentState != null) {
                currentState.exit();
            }
            currentState = next;
            next.enter();
            // Deferred messages are replayed after each enter, ahead of anything already queued,
            // in their original order.
            for (int i = deferred.size() - 1; i >= 0; i--) {
                Message msg = deferred.get(i);
                msg.setTarget(handler);
                handler.sendMessageAtFrontOfQueue(msg);
            }
            deferred.clear();
        }
    }
}
