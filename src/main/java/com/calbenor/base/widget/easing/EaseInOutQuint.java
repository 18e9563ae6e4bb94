/*
 * Fixes this curve's control points at (0.785, 0.135) and (0.150, 0.860).
 */
package com.calbenor.base.widget.easing;

public class EaseInOutQuint extends CubicBezier {

    public EaseInOutQuint() {
        super();
        setControlPoints(0.785, 0.135, 0.150, 0.860);
    }
}
