/*
 * Greatest common divisor by Euclid's repeated remainders: (12, 18) → (18, 12) → (12, 6) → (6, 0)
 * gives 6.
 */
package com.uc.falcon.base.math;

public class MathUtils {
    public static int getMaxCommonDivisor(int a, int b) {
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }
}
