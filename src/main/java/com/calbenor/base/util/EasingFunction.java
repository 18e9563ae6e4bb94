package com.calbenor.base.util;

import android.view.animation.Interpolator;

/**
 * An easing curve of Easing: maps input 0..1 to the eased progress.
 */
public interface EasingFunction extends Interpolator {
}
