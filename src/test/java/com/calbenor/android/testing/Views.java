/*
 * Static helpers over a view tree. findText searches depth first, parent before children, and
 * returns the first TextView whose text equals the string exactly, or null. inWindow gives a
 * view's bounds in window coordinates.
 */
package com.calbenor.android.testing;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Finds a shown text in a view tree; where a view lies in its window.
 */
public class Views {

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Width and height are added to the top-left corner, so a 100 by 40 view at (10, 20) gives
        // Rect(10, 20, 110, 60).
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
