/*
 * Maps an effect's current index to the next one.
 */
package com.uc.falcon.parser.effect.operator;

/**
 * 指令
 */
public interface Operator {

    int apply(int curIndex);
}
