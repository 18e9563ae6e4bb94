/*
 * A Runnable that dismisses its dialog when run. CoverUtil posts it to the main thread when the
 * frame exporter delivers a frame.
 */
package com.ali.android.record.utils;

import android.app.Dialog;

final class DismissAfterFrameTask implements Runnable {

    private final Dialog dialog;

    private DismissAfterFrameTask(Dialog dialog) {
        this.dialog = dialog;
    }

    static Runnable create(Dialog dialog) {
        return new DismissAfterFrameTask(dialog);
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
