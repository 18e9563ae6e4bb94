/*
 * Passes its constructors through to android.widget.TextView and adds two named setters.
 * setTextById resolves the id against the current resources, so the string appears in the language
 * last applied. setTextWithString shows the text exactly as given.
 */
package com.calbenor.base.language.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The TextView of localised screens; its text comes from the resources of the chosen language.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextById(int resId) {
        setText(resId);
    }

    public void setTextWithString(String text) {
        setText(text);
    }
}
