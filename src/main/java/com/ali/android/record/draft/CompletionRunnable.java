/*
 * Adapts a DraftCompletionCallback to a Runnable so DraftStore can post completion to the main
 * thread, where run invokes onComplete.
 */
package com.ali.android.record.draft;

final class CompletionRunnable implements Runnable {
    private final DraftManager.DraftCompletionCallback callback;

    private CompletionRunnable(DraftManager.DraftCompletionCallback callback) {
        this.callback = callback;
    }

    static Runnable wrap(DraftManager.DraftCompletionCallback completionCallback) {
        return new CompletionRunnable(completionCallback);
    }

    @Override
    public void run() {
        callback.onComplete();
    }
}
