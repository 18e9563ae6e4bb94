package com.calbenor.android.manager.share.dialog;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    /**
     * Protected, so only subclasses construct it; Dialog receives the subclass's Context.
     */
    protected BaseDialog(Context context) {
        super(context);
    }
}
