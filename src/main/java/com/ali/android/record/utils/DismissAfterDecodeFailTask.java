/*
 * A Runnable that dismisses its dialog when run. CoverUtil posts it to the main thread when a
 * local image cannot be decoded.
 */
package com.ali.android.record.utils;

import android.app.Dialog;

final class DismissAfterDecodeFailTask implements Runnable {

    private final Dialog dialog;

    private DismissAfterDecodeFailTask(Dialog dialog) {
        this.dialog = dialog;
    }

    static Runnable create(Dialog dialog) {
        return new DismissAfterDecodeFailTask(dialog);
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
