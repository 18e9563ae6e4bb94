/*
 * Bottom-anchored text entry dialog with an OK button that reports the typed text to
 * DismissListener whenever it is dismissed. Each edit toggles the OK button and goes to
 * TextChangeListener, and a newly typed trailing "@" goes to MentionListener and closes the
 * dialog. After show, a layout watcher dismisses the dialog once the soft keyboard is no longer
 * up, so hiding the keyboard also ends the input.
 */
package com.calbenor.base.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.calbenor.base.R;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;

public class EditTextDialog extends Dialog {
    public interface DismissListener {
        void onDismiss(String input);
    }

    public interface TextChangeListener {
        void onTextChanged(String input);
    }

    public interface MentionListener {
        void onMention(String input);
    }

    /**
     * Static, so the last seen text is shared by every instance; applyInitialState resets it on
     * each show.
     */
    private static String lastText;

    private EditText editText;
    private ImageView okButton;
    private Context context;
    /**
     * Starts at -1 so the first layout pass always counts as a change.
     */
    private int keyboardHeight = -1;
    private Rect visibleFrame = new Rect();
    private String initialText = "";
    private String hintText = "";

    private DismissListener dismissListener;
    private TextChangeListener textChangedListener;
    private MentionListener mentionListener;

    public EditTextDialog(Context context) {
        super(context, R.style.ReportEditDialog);
        setContentView(R.layout.ugc_edit_layout);
        this.context = context;
        bindViews();
    }

    public void setInitialText(String text) {
        initialText = CollectionUtils.isEmpty(text) ? "" : text;
    }

    public void setHintRes(int res) {
        hintText = getContext().getString(res);
    }

    public void setMaxLength(int length) {
        editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(length)
        });
    }

    public void setMaxLines(int lines) {
        if (lines == 1) {
            editText.setSingleLine();
        } else {
            editText.setMaxLines(lines);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and size are set before the base onCreate builds the dialog.
        applyWindowStyle();
        super.onCreate(savedInstanceState);
    }

    private void bindViews() {
        View rootView = findViewById(R.id.root);
        // Tapping the root area outside the field closes the dialog, which still reports the
        // current text.
        rootView.setOnClickListener(v -> dismiss());
        editText = findViewById(R.id.edit_dialog_edit_text);
        okButton = findViewById(R.id.btn_ok);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // OK stays disabled while the field is empty.
                if (value.length() == 0) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(value);
                }

                // A newly typed "@" hands the text over to the mention picker
                if (value.endsWith("@") && ! value.equals(lastText) && mentionListener != null) {
                    // Comparing with lastText means that setting text equal to the last seen
                    // value, as applyInitialState does, does not open the mention picker again.
                    mentionListener.onMention(value);
                    dismiss();
                }
                // Recorded after the check so the next change is compared with this one.
                lastText = value;
            }
        });
        okButton.setOnClickListener(v -> dismiss());
    }

    // Dismisses the dialog once the soft keyboard has been hidden
    private void watchKeyboard() {
        // The watcher only runs when the dialog was built with an Activity context.
        if (context instanceof Activity) {
            View decorView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = ScreenUtils.getScreenHeight();
                // heightDiff is how much of the screen bottom lies outside the visible frame. For
                // example, a 2000 px screen with the frame ending at 1200 gives 800, which is
                // above 2000 / 5 = 400, so the keyboard counts as shown. A diff of 0 counts as
                // hidden and dismisses a showing dialog.
                int heightDiff = screenHeight - visibleFrame.bottom;
                // Only a change in the difference is acted on, so repeated layout passes with the
                // same frame do nothing.
                if (keyboardHeight != heightDiff) {
                    keyboardHeight = heightDiff;
                    boolean visible = Math.abs(heightDiff) > screenHeight / 5;
                    if (! visible && isShowing()) {
                        dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        applyInitialState();
    }

    private void applyInitialState() {
        // Set before setText so the initial text, even one ending in "@", does not open the
        // mention picker.
        lastText = initialText;
        editText.setText(initialText);
        editText.setHint(hintText);
        int position = editText.getText().length();
        editText.setSelection(position);
        // The keyboard watcher starts 300 ms after showing, so the keyboard has time to appear
        // before a missing keyboard is read as a reason to dismiss.
        editText.postDelayed(() -> watchKeyboard(), 300);
    }

    @Override
    public void dismiss() {
        // The listener gets the text after the base dismiss. This covers every dismissal routed
        // through this method: OK, root tap, mention and keyboard hide.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss(editText.getText().toString());
        }
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        if (window != null) {
            // Clearing this flag lets the window use the input method, so the keyboard can open
            // for the field. The soft input mode resizes the window and asks for the keyboard to
            // stay visible.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void setTextChangedListener(TextChangeListener listener) {
        textChangedListener = listener;
    }

    public void setMentionListener(MentionListener listener) {
        mentionListener = listener;
    }

}
