/*
 * Fixes this curve's control points at (0.950, 0.050) and (0.795, 0.035).
 */
package com.calbenor.base.widget.easing;

public class EaseInQuint extends CubicBezier {

    public EaseInQuint() {
        super();
        setControlPoints(0.950, 0.050, 0.795, 0.035);
    }
}
