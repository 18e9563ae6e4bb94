/*
 * Fixes this curve's control points at (0.190, 1.000) and (0.220, 1.000).
 */
package com.calbenor.base.widget.easing;

public class EaseOutExpo extends CubicBezier {

    public EaseOutExpo() {
        super();
        setControlPoints(0.190, 1.000, 0.220, 1.000);
    }
}
