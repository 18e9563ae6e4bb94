/*
 * Control points (0.680, −0.550) and (0.265, 1.550), so output overshoots both ends.
 */
package com.calbenor.base.widget.easing;

public class EaseInOutBack extends CubicBezier {

    public EaseInOutBack() {
        super();
        setControlPoints(0.680, -0.550, 0.265, 1.550);
    }
}
