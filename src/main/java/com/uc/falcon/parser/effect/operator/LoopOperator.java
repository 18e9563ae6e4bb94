/*
 * Advances an index by a fixed step through the half-open range [start, end) and wraps to the
 * opposite edge when it leaves that range.
 */
package com.uc.falcon.parser.effect.operator;

import com.uc.falcon.decode.StringUtil;

class LoopOperator extends BaseOperator {
    private int end = 2;
    private int start = 0;
    private int step = 1;

    LoopOperator(String[] args) {
        if (args != null && args.length > 0) {
            int value = StringUtil.parseIntOrDefault(args[0], 1);
            if (args.length > 1) {
                start = StringUtil.parseIntOrDefault(args[1], 0);
            }
            if (args.length > 2) {
                step = StringUtil.parseIntOrDefault(args[2], 1);
            }
            // The first two arguments are two bounds: the larger becomes the exclusive end and the
            // smaller the start, so {"5", "2"} gives [2, 5). Without arguments the range stays [0,
            // 2) with step 1.
            end = Math.max(value, start);
            start = Math.min(value, start);
        }
    }

    @Override
    public int apply(int curIndex) {
        // Stepping past end wraps to start, and a negative step below start jumps to end - 1.
        int nextIndex = curIndex + step;
        // Wrapping resets to the edge instead of carrying the overshoot, so step 2 on [0, 3)
        // visits 0, 2, 0.
        if (nextIndex < start) {
            nextIndex = end - 1;
        } else if (nextIndex >= end) {
            nextIndex = start;
        }
        return nextIndex;
    }

}
