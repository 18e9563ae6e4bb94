/*
 * Fixes this curve's control points at (0.770, 0.000) and (0.175, 1.000).
 */
package com.calbenor.base.widget.easing;

public class EaseInOutExpo extends CubicBezier {

    public EaseInOutExpo() {
        super();
        setControlPoints(0.770, 0.000, 0.175, 1.000);
    }
}
