/*
 * Fixes this curve's control points at (0.895, 0.030) and (0.685, 0.220).
 */
package com.calbenor.base.widget.easing;

public class EaseInQuart extends CubicBezier {

    public EaseInQuart() {
        super();
        setControlPoints(0.895, 0.030, 0.685, 0.220);
    }
}
