/*
 * Fixes this curve's control points at (0.215, 0.610) and (0.355, 1.000).
 */
package com.calbenor.base.widget.easing;

public class EaseOutCubic extends CubicBezier {

    public EaseOutCubic() {
        super();
        setControlPoints(0.215, 0.610, 0.355, 1.000);
    }
}
