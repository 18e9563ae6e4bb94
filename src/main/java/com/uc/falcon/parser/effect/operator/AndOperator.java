/*
 * Combines the current index with the configured integer, default 0, by bitwise AND.
 */
package com.uc.falcon.parser.effect.operator;

class AndOperator extends BaseOperator {

    AndOperator(String[] args) {
        super(args, 0);
    }

    @Override
    public int apply(int curIndex) {
        return value & curIndex;
    }
}
