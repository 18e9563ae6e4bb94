/*
 * Wraps an inflated view that holds a text field and a button, with chained setters for the hint,
 * the text and the button label, and passes the field's current text to a submit callback on each
 * button click. bind must be called first, because every other method uses the views it looks up.
 */
package com.calbenor.android.ui.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calbenor.android.R;

import java.util.ArrayList;
import java.util.List;

public class InputBar {

    private View root;
    private EditText input;
    private Button confirmButton;
    private List<String> history = new ArrayList<>();

    public InputBar bind(View root) {
        this.root = root;
        input = (EditText) this.root.findViewById(R.id.et_input);
        confirmButton = (Button) this.root.findViewById(R.id.btn_set);
        return this;
    }

    public InputBar setHint(String hint) {
        input.setHint(hint);
        return this;
    }

    public InputBar setInputText(String inputText) {
        input.setText(inputText);
        return this;
    }

    public InputBar setButtonText(String buttonText) {
        confirmButton.setText(buttonText);
        return this;
    }

    public InputBar setSubmitListener(final SubmitListener listener) {
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                // The text is read when the click happens, not when the listener is set.
                listener.onSubmit(getInputText());
            }
        });
        return this;
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public interface SubmitListener {
        void onSubmit(String input);
    }
}
