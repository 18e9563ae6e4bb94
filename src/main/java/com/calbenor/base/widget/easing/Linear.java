/*
 * Identical x and y polynomials make solve return about its input.
 */
package com.calbenor.base.widget.easing;

public class Linear extends CubicBezier {

    public Linear() {
        super();
        setControlPoints(0.0f, 0.0f, 1.0f, 1.0f);
    }
}
