/*
 * Combines the current index with the configured integer, default 0, by bitwise OR.
 */
package com.uc.falcon.parser.effect.operator;

class OrOperator extends BaseOperator {

    OrOperator(String[] args) {
        super(args, 0);
    }

    @Override
    public int apply(int curIndex) {
        return value | curIndex;
    }
}
