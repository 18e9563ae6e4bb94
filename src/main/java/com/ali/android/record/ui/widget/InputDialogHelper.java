/*
 * Opens the shared text-input dialog for a title, pre-filled with the given text and limited to
 * one line of 100 characters, and passes dismiss and mention events to the caller's listeners.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;

import com.ali.android.R;
import com.calbenor.base.widget.dialog.EditTextDialog;

public class InputDialogHelper {

    public static void showTitleInputDialog(Context context,
            String title,
            EditTextDialog.DismissListener dismissListener,
            EditTextDialog.MentionListener mentionListener) {
        EditTextDialog dialog = new EditTextDialog(context);
        dialog.setHintRes(R.string.ugc_release_input_title_hint);
        dialog.setMaxLength(100);
        dialog.setMaxLines(1);
        dialog.setInitialText(title);
        dialog.setDismissListener(dismissListener);
        dialog.setMentionListener(mentionListener);
        dialog.show();
    }
}
