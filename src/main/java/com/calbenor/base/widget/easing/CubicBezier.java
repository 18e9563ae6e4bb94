/*
 * Evaluates a cubic Bézier easing curve from (0,0) to (1,1) shaped by two control points. solve
 * uses Newton's method to find the t whose x equals the input, then returns y at that t. Control
 * points must be set before solving, and the coefficient fields are rewritten on each sample.
 */
package com.calbenor.base.widget.easing;

import android.graphics.PointF;

public abstract class CubicBezier {
    private PointF polyA = new PointF();
    private PointF polyB = new PointF();
    private PointF polyC = new PointF();
    private PointF startControl;
    private PointF endControl;

    public void setControlPoints(float startX, float startY,
                                 float endX, float endY) {
        setStart(new PointF(startX, startY));
        setEnd(new PointF(endX, endY));
    }

    public void setControlPoints(double startX, double startY,
                                 double endX, double endY) {
        setControlPoints(
                (float) startX, (float) startY,
                (float) endX, (float) endY);
    }

    public float solve(float x) {
        return sampleY(solveForT(x));
    }

    /**
     * Horner form with c = 3·p1, b = 3·(p2 − p1) − c, a = 1 − c − b; points (0,0),(1,1) give y =
     * −2t³ + 3t².
     */
    private float sampleY(float t) {

        polyA.y = 3.0f * startControl.y;
        polyB.y = 3.0f * (endControl.y - startControl.y) - polyA.y;
        polyC.y = 1.0f - polyA.y - polyB.y;

        return ((polyC.y * t + polyB.y) * t + polyA.y) * t;
    }

    // Newton's method: find the curve parameter t whose x equals the given x
    private float solveForT(float x) {

        // Starts from t = x, takes at most 13 steps and stops once x(t) is within 0.001; t is not
        // clamped.
        float t = x;

        final int ITER = 14;
        final double EPS = 0.001;

        for (int i = 1; i < ITER; i++) {

            float error = sampleX(t) - x;

            if (Math.abs(error) < EPS)
                break;

            t -= error / derivativeX(t);
        }

        return t;
    }

    /**
     * Reads the x coefficients that the sampleX call just before it wrote.
     */
    private float derivativeX(float t) {
        return polyA.x + (2.0f * polyB.x + 3.0f * polyC.x * t) * t;
    }

    private float sampleX(float t) {

        polyA.x = 3.0f * startControl.x;
        polyB.x = 3.0f * (endControl.x - startControl.x) - polyA.x;
        polyC.x = 1.0f - polyA.x - polyB.x;

        return ((polyC.x * t + polyB.x) * t + polyA.x) * t;
    }

    public void setStart(PointF start) {
        startControl = start;
    }

    public void setEnd(PointF end) {
        this.endControl = end;
    }
}
