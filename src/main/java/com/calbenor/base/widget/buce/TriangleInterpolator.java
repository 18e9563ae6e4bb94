package com.calbenor.base.widget.buce;

import android.util.Log;
import android.view.animation.Interpolator;

public class TriangleInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float progress) {
        // rises until the midpoint, then falls back to zero
        if (!(progress <= 0.5f)) {
            // Peaks at 0.5 at the midpoint and ends at 0, so the animated value finishes where it
            // started.
            progress = 1 - progress;
        }
        Log.d("BUCE", "out -> " + progress);
        return (progress);
    }
}
