package com.calbenor.android.manager.share.dialog;

import android.app.Dialog;

public class BaseDialog extends Dialog {
    /**
     * Protected, so only subclasses construct it; Dialog receives no Context.
     */
    protected BaseDialog() {
        super(null);
    }
}
