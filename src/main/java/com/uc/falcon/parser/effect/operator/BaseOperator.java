/*
 * Stores an integer parsed from the first argument for subclasses to apply. Null or empty args
 * leave it at 0, and the base apply returns the index unchanged.
 */
package com.uc.falcon.parser.effect.operator;

import com.uc.falcon.decode.StringUtil;

/**
 * 基础指令
 */
class BaseOperator implements Operator {
    int value;

    BaseOperator() {

    }

    BaseOperator(String[] args, int defaultValue) {
        if (args != null && args.length > 0) {
            value = StringUtil.parseIntOrDefault(args[0], defaultValue);
        }
    }


    @Override
    public int apply(int curIndex) {
        return curIndex;
    }
}
