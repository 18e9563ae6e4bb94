/*
 * Adds nothing to android.widget.Button; the three constructors pass through so that layouts can
 * inflate it. Its text follows the language because LanguageManager updates the shared resources.
 */
package com.calbenor.base.language.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Button of localised screens; its text comes from the resources of the chosen language.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
