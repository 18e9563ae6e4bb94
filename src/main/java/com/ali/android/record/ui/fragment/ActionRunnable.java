package com.ali.android.record.ui.fragment;

import com.ali.android.record.controller.panel.task.VideoTaskDispatcher;

/**
 * Lets a dispatcher be posted as a Runnable. Each run advances it by exactly one item, so each
 * posting runs one item.
 */
final class ActionRunnable implements Runnable {
    private final VideoTaskDispatcher action;

    private ActionRunnable(final VideoTaskDispatcher action) {
        this.action = action;
    }

    /**
     * Wraps a {@link VideoTaskDispatcher} into a {@link Runnable} that runs its next item.
     *
     * @param action the dispatcher to wrap
     * @return the new {@link Runnable} instance
     */
    static Runnable of(final VideoTaskDispatcher action) {
        return new ActionRunnable(action);
    }

    @Override
    public void run() {
        action.runNextItem();
    }
}
