/*
 * Control points (0.175, 0.885) and (0.320, 1.275); output rises above 1 before the end.
 */
package com.calbenor.base.widget.easing;

public class EaseOutBack extends CubicBezier {

    public EaseOutBack() {
        super();
        setControlPoints(0.175, 0.885, 0.320, 1.275);
    }
}
