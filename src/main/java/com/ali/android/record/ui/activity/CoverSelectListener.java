/*
 * Adapts an EditTextDialog dismiss callback into a VideoCoverActivity.ResultCallback: create wraps
 * the given callback, and every onDismiss passes the dialog's text unchanged to that callback's
 * onResult.
 */
package com.ali.android.record.ui.activity;

import com.calbenor.base.widget.dialog.EditTextDialog;

/**
 * 封面选择
 */
final class CoverSelectListener implements EditTextDialog.DismissListener {

    private final VideoCoverActivity.ResultCallback resultOwner;

    private CoverSelectListener(VideoCoverActivity.ResultCallback owner) {
        resultOwner = owner;
    }

    static EditTextDialog.DismissListener create(VideoCoverActivity.ResultCallback result) {
        return new CoverSelectListener(result);
    }

    @Override
    public void onDismiss(String result) {
        resultOwner.onResult(result);
    }
}
