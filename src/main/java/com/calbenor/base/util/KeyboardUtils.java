/*
 * Shows or hides the soft keyboard through InputMethodManager; every method does nothing when its
 * view, context or activity is null.
 */
package com.calbenor.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void showKeyboard(View view, Context context) {
        if (view != null && context != null) {
            // The view takes focus first, since the input method shows for the focused view.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view, Context context) {
        if (view != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboardFromActivity(Activity activity) {
        if (activity != null) {
            View focus = activity.getCurrentFocus();
            // The decor view stands in when nothing has focus, so there is still a window token to
            // hide from.
            hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView(), activity);
        }
    }
}
