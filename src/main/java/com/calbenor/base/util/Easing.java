/*
 * Turns an EasingOption choice into a shared easing curve. getInterpolator switches over the enum
 * and returns one of the constant EasingFunction instances held in the private EasingInterpolators
 * class, so callers can reach the curves only through that method. Each curve maps an input
 * progress, expected between 0 and 1, to an eased output that is about 0 at input 0 and about 1 at
 * input 1. The elastic and back curves go outside that range in between. The instances keep no
 * fields, so the same object is handed to every caller.
 */
package com.calbenor.base.util;

public class Easing {

    public enum EasingOption {
        Linear,
        EaseInQuad,
        EaseOutQuad,
        EaseInOutQuad,
        EaseInCubic,
        EaseOutCubic,
        EaseInOutCubic,
        EaseInQuart,
        EaseOutQuart,
        EaseInOutQuart,
        EaseInSine,
        EaseOutSine,
        EaseInOutSine,
        EaseInExpo,
        EaseOutExpo,
        EaseInOutExpo,
        EaseInCirc,
        EaseOutCirc,
        EaseInOutCirc,
        EaseInElastic,
        EaseOutElastic,
        EaseInOutElastic,
        EaseInBack,
        EaseOutBack,
        EaseInOutBack,
        EaseInBounce,
        EaseOutBounce,
        EaseInOutBounce
    }

    /**
     * A null option makes the enum switch throw NullPointerException. Every constant has its own
     * case, so default is reached only by a constant added to EasingOption without a matching case
     * here, which then falls back to the linear curve.
     */
    public static EasingFunction getInterpolator(final EasingOption option) {
        switch (option) {
            case Linear:
                return EasingInterpolators.linear;
            case EaseInQuad:
                return EasingInterpolators.easeInQuad;
            case EaseOutQuad:
                return EasingInterpolators.easeOutQuad;
            case EaseInOutQuad:
                return EasingInterpolators.easeInOutQuad;
            case EaseInCubic:
                return EasingInterpolators.easeInCubic;
            case EaseOutCubic:
                return EasingInterpolators.easeOutCubic;
            case EaseInOutCubic:
                return EasingInterpolators.easeInOutCubic;
            case EaseInQuart:
                return EasingInterpolators.easeInQuart;
            case EaseOutQuart:
                return EasingInterpolators.easeOutQuart;
            case EaseInOutQuart:
                return EasingInterpolators.easeInOutQuart;
            case EaseInSine:
                return EasingInterpolators.easeInSine;
            case EaseOutSine:
                return EasingInterpolators.easeOutSine;
            case EaseInOutSine:
                return EasingInterpolators.easeInOutSine;
            case EaseInExpo:
                return EasingInterpolators.easeInExpo;
            case EaseOutExpo:
                return EasingInterpolators.easeOutExpo;
            case EaseInOutExpo:
                return EasingInterpolators.easeInOutExpo;
            case EaseInCirc:
                return EasingInterpolators.easeInCirc;
            case EaseOutCirc:
                return EasingInterpolators.easeOutCirc;
            case EaseInOutCirc:
                return EasingInterpolators.easeInOutCirc;
            case EaseInElastic:
                return EasingInterpolators.easeInElastic;
            case EaseOutElastic:
                return EasingInterpolators.easeOutElastic;
            case EaseInOutElastic:
                return EasingInterpolators.easeInOutElastic;
            case EaseInBack:
                return EasingInterpolators.easeInBack;
            case EaseOutBack:
                return EasingInterpolators.easeOutBack;
            case EaseInOutBack:
                return EasingInterpolators.easeInOutBack;
            case EaseInBounce:
                return EasingInterpolators.easeInBounce;
            case EaseOutBounce:
                return EasingInterpolators.easeOutBounce;
            case EaseInOutBounce:
                return EasingInterpolators.easeInOutBounce;
            default:
                return EasingInterpolators.linear;
        }
    }

    /**
     * Each field is created once, when this class is first used, and is never replaced, since all
     * of them are final.
     */
    private static class EasingInterpolators {

        public static final EasingFunction linear = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        };

        public static final EasingFunction easeInQuad = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return input * input;
            }
        };

        public static final EasingFunction easeOutQuad = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return -input * (input - 2);
            }
        };

        public static final EasingFunction easeInOutQuad = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Dividing by 0.5 doubles the input, so each half of the curve works on the range
                // 0..2. For example, input 0.25 gives t = 0.5 and output 0.5·0.25 = 0.125. Input
                // 0.5 falls into the second branch with t = 0 and returns 0.5, which joins the two
                // halves.
                float t = input / 0.5f;
                if (t < 1) {
                    return 0.5f * t * t;
                } else {
                    t--;
                    return -0.5f * ((t) * (t - 2) - 1);
                }
            }
        };

        public static final EasingFunction easeInCubic = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return input * input * input;
            }
        };

        public static final EasingFunction easeOutCubic = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Shifting t down by one turns the in-curve around its end point: input 0 gives
                // (−1)³ + 1 = 0, and input 0.5 gives −0.125 + 1 = 0.875.
                float t = input;
                t--;
                return t * t * t + 1;
            }
        };

        public static final EasingFunction easeInOutCubic = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float t = input / 0.5f;
                if (t < 1) {
                    return 0.5f * t * t * t;
                } else {
                    t = t - 2;
                    return 0.5f * (t * t * t + 2);
                }
            }
        };

        public static final EasingFunction easeInQuart = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return input * input * input * input;
            }
        };

        public static final EasingFunction easeOutQuart = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float t = input;
                t--;
                return -(t * t * t * t - 1);
            }
        };

        public static final EasingFunction easeInOutQuart = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float t = input / 0.5f;
                if (t < 1) {
                    return 0.5f * t * t * t * t;
                } else {
                    // Shifting by 2 makes the second half run from −1 to 0, so input 1 gives
                    // −0.5·(0 − 2) = 1.
                    t = t - 2;
                    return -0.5f * (t * t * t * t - 2);
                }
            }
        };

        public static final EasingFunction easeInSine = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // cos of input·π/2 runs from 1 down to 0 over the input range, so negating it and
                // adding 1 rises from 0 to 1.
                return -1.0f * (float) Math.cos((double) input * (Math.PI / 2)) + 1.0f;
            }
        };

        public static final EasingFunction easeOutSine = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return (float) Math.sin((double) input * (Math.PI / 2));
            }
        };

        public static final EasingFunction easeInOutSine = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                return -0.5f * ((float) Math.cos(Math.PI * input) - 1.0f);
            }
        };

        public static final EasingFunction easeInExpo = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Input 0 is special-cased because the formula alone would give 2^−10 ≈ 0.00098
                // there instead of 0.
                return (input != 0) ? (float) Math.pow(2, 10 * (input - 1)) : 0;
            }
        };

        public static final EasingFunction easeOutExpo = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Likewise, input 1 is special-cased, since 1 − 2^−10 would stop just short of 1.
                return (input != 1) ? -(float) Math.pow(2, -10 * input) + 1 : 1;
            }
        };

        public static final EasingFunction easeInOutExpo = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                if (input == 0 || input == 1) {
                    return input;
                } else {
                    float t = input / 0.5f;
                    if (t < 1) {
                        return 0.5f * (float) Math.pow(2, 10 * (t - 1));
                    } else {
                        // --t runs before the power, so the exponent is −10·(t − 1). For example,
                        // input 0.75 gives t = 1.5, then 0.5, and 0.5·(2 − 2^−5) ≈ 0.984.
                        return 0.5f * (-(float) Math.pow(2, -10 * --t) + 2);
                    }
                }
            }
        };

        public static final EasingFunction easeInCirc = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Traces a quarter circle. Inputs with a magnitude above 1 make the square root
                // return NaN.
                return -((float) Math.sqrt(1 - input * input) - 1);
            }
        };

        public static final EasingFunction easeOutCirc = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float t = input;
                t--;
                return (float) Math.sqrt(1 - t * t);
            }
        };

        public static final EasingFunction easeInOutCirc = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float t = input / 0.5f;
                if (t < 1) {
                    return -0.5f * ((float) Math.sqrt(1 - t * t) - 1);
                } else {
                    t -= 2;
                    return 0.5f * ((float) Math.sqrt(1 - t * t) + 1);
                }
            }
        };

        public static final EasingFunction easeInElastic = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float s = 1.70158f;
                float p = 0.3f;
                float a = 1;
                float t = input;
                float b = 0;
                float c = 1;
                float d = 1;

                // The end points return b and c directly, so 0 and 1 come out exactly rather than
                // through the exponential and the sine.
                if (t == 0) return b;
                if (t == d)
                    return c;

                // With a and c both 1, this test is false, so s always works out to
                // 0.3/(2π)·asin(1) = 0.3/4 = 0.075.
                if (a < Math.abs(c)) {
                    a = c;
                    s = p / 4;
                } else {
                    s = p / (2 * (float) Math.PI) * (float) (Math.asin(c / a));
                }

                // The shift makes t run from −1 to 0, so 2^(10t) grows from about 0.001 to 1. For
                // example, input 0.5 gives t = −0.5, and 2^−5 = 0.03125 times a sine of about 0.5
                // returns about −0.016, just below 0.
                t = t - 1;
                return -(a * (float) Math.pow(2, 10 * t) *
                        (float) Math.sin((t * d - s) * (2 * Math.PI) / p));
            }
        };

        public static final EasingFunction easeOutElastic = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float s = 1.70158f;
                float p = 0.3f;
                float a = 1;
                float t = input;
                float b = 0;
                float c = 1;
                float d = 1;

                if (t == 0) return b;
                if (t == d)
                    return c;

                if (a < Math.abs(c)) {
                    a = c;
                    s = p / 4;
                } else {
                    s = p / (2 * (float) Math.PI) * (float) (Math.asin(c / a));
                }

                // The decaying 2^(−10t) factor damps the sine around c + b = 1, so outputs swing
                // above and below 1 before settling.
                return a * (float) Math.pow(2, -10 * t) *
                        (float) Math.sin((t * d - s) * (2 * Math.PI) / p) + c + b;
            }
        };

        public static final EasingFunction easeInOutElastic = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float s = 1.70158f;
                float p = 0.45000002f;
                float a = 1;
                float t = input;
                float b = 0;
                float c = 1;
                float d = 1;

                if (t == 0) return b;
                // t / 0.5 equals 2 only for input 1, which returns c directly.
                if (t / 0.5f == 2)
                    return c;

                if (a < Math.abs(c)) {
                    a = c;
                    s = p / 4;
                } else {
                    // With p = 0.45000002, s works out to p/4 ≈ 0.1125.
                    s = p / (2 * (float) Math.PI) * (float) (Math.asin(c / a));
                }

                // Maps input 0..1 onto t = −1..1. At input 0.5, t = 0 goes to the second branch,
                // where sin(−0.1125·2π/0.45) = sin(−π/2) = −1 gives −0.5 + 1 = 0.5.
                t = 2 * t - 1;

                if (t < 0) {
                    return -0.5f * a * (float) Math.pow(2, 10 * t) *
                            (float) Math.sin((t * d - s) * (2 * Math.PI) / p);
                } else {
                    return a * (float) Math.pow(2, -10 * t) *
                            (float) Math.sin((t * d - s) * (2 * Math.PI) / p) * 0.5f + c;
                }
            }
        };

        public static final EasingFunction easeInBack = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float t = input;
                // 2.70158 is 1.70158 + 1, which makes input 1 return 1·(2.70158 − 1.70158) = 1. In
                // between, the result dips below 0; for example, input 0.5 gives 0.25·(−0.3508) ≈
                // −0.088.
                return t * t * ((2.70158f) * t - 1.70158f);
            }
        };

        public static final EasingFunction easeOutBack = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float t = input;
                t--;
                // After t--, input 0 gives 1·(−2.20158 + 1.20158) + 1 = 0, and input 1 gives 1.
                // Input 0.5 gives 0.25·0.1008 + 1 ≈ 1.025, an overshoot above 1.
                return (t * t * ((2.20158f) * t + 1.20158f) + 1);
            }
        };

        public static final EasingFunction easeInOutBack = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float s = 1.70158f;
                float t = input / 0.5f;
                if (t < 1) {
                    // s *= 1.525 runs before the trailing s is read, so both uses see 2.5949. s is
                    // a local reset to 1.70158 on each call, so the multiplication never
                    // accumulates. For example, input 0.25 gives t = 0.5 and 0.5·0.25·(3.5949·0.5
                    // − 2.5949) ≈ −0.0997.
                    return 0.5f * (t * t * (((s *= (1.525f)) + 1) * t - s));
                } else {
                    t -= 2;
                    return 0.5f * (t * t * (((s *= (1.525f)) + 1) * t + s) + 2);
                }
            }
        };

        public static final EasingFunction easeInBounce = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Reflects easeOutBounce through the point (0.5, 0.5). easeOutBounce is read when
                // this is called, not when this field is built, so its later declaration causes no
                // initialization problem.
                return 1.0f - easeOutBounce.getInterpolation(1.0f - input);
            }
        };

        public static final EasingFunction easeOutBounce = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                float t = input;

                // 7.5625 is 2.75², so the first parabola reaches 1 at t = 1/2.75 ≈ 0.364. Each
                // later segment is the same parabola recentred: it touches 1 at its edges and dips
                // to 0.75, 0.9375 and 0.984375 at its centre, so the bounces shrink.
                if (t < (1 / 2.75f)) {
                    return 7.5625f * t * t;
                } else if (t < (2 / 2.75f)) {
                    t -= (1.5f / 2.75f);
                    return 7.5625f * t * t + 0.75f;
                } else if (t < (2.5 / 2.75)) {
                    t -= (2.25f / 2.75f);
                    return 7.5625f * t * t + 0.9375f;
                } else {
                    t -= (2.625f / 2.75f);
                    return 7.5625f * t * t + 0.984375f;
                }
            }
        };

        public static final EasingFunction easeInOutBounce = new EasingFunction() {
            @Override
            public float getInterpolation(float input) {
                // Each half replays a full bounce curve on doubled input and halves its height.
                // The second half adds 0.5, so the two halves meet at 0.5 when the input is 0.5.
                return input < 0.5f ?
                        easeInBounce.getInterpolation(input * 2.0f) * 0.5f :
                        easeOutBounce.getInterpolation(input * 2.0f - 1.0f) * 0.5f + 0.5f;
            }
        };

    }
}
