/*
 * Control points (0.600, −0.280) and (0.735, 0.045); early outputs dip below zero.
 */
package com.calbenor.base.widget.easing;

public class EaseInBack extends CubicBezier {

    public EaseInBack() {
        super();
        setControlPoints(0.600, -0.280, 0.735, 0.045);
    }
}
