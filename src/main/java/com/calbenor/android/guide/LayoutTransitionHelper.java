/*
 * Static pass-through to ViewGroup.setLayoutTransition. apply and setLayoutTransition do the same
 * thing, and the container must not be null.
 */
package com.calbenor.android.guide;

import android.animation.LayoutTransition;
import android.view.ViewGroup;

/**
 * Sets the layout transition a container animates its child changes with; null turns it off.
 */
public class LayoutTransitionHelper {

    public static void setLayoutTransition(ViewGroup container, LayoutTransition transition) {
        container.setLayoutTransition(transition);
    }

    public static void apply(ViewGroup container, LayoutTransition transition) {
        setLayoutTransition(container, transition);
    }
}
