/*
 * Maps an integer style code to one of the CubicBezier presets and exposes it as an Android
 * Interpolator. Animators then receive y = curve(x) for each elapsed fraction.
 */
package com.calbenor.base.widget.easing;

import android.view.animation.Interpolator;

public class Easings {

    /**
     * Builds a new interpolator, with its own curve instance, on each call.
     */
    public static EasingInterpolator create(int type) {
        return new EasingInterpolator(type);
    }

    /**
     * 根据风格选择动画效果
     */
    public static class EasingInterpolator implements Interpolator {
        private CubicBezier curve;

        /**
         * @param style easing风格
         */
        public EasingInterpolator(int style) {

            // Codes 0 to 9 each pick a preset; code 4 and any other value, negatives included,
            // fall back to Linear.
            switch (style) {
                case 0:
                    curve = new EaseInBack();
                    break;
                case 1:
                    curve = new EaseOutBack();
                    break;
                case 2:
                    curve = new EaseInOutBack();
                    break;
                case 3:
                    curve = new EaseInOutQuint();
                    break;
                case 4:
                    curve = new Linear();
                    break;
                case 5:
                    curve = new EaseOutExpo();
                    break;
                case 6:
                    curve = new EaseInQuint();
                    break;
                case 7:
                    curve = new EaseInQuart();
                    break;
                case 8:
                    curve = new EaseOutCubic();
                    break;
                case 9:
                    curve = new EaseInOutExpo();
                    break;

                default:
                    curve = new Linear();
                    break;
            }
        }

        @Override
        public float getInterpolation(float input) {
            // Re-solves the curve for every frame, running up to 13 Newton steps each time.
            return curve.solve(input);
        }
    }

}
