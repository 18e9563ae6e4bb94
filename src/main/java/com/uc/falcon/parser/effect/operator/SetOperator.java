/*
 * Returns the value parsed by BaseOperator and never reads curIndex, so repeated applications give
 * the same index.
 */
package com.uc.falcon.parser.effect.operator;

/**
 * Always gives the configured index, 0 without an argument.
 */
class SetOperator extends BaseOperator {

    SetOperator(String[] args) {
        super(args, 0);
    }

    @Override
    public int apply(int curIndex) {
        return value;
    }
}
