/*
 * Picks a random index in [0, value) other than the current one, retrying until it differs. Value
 * is at least 3, so at least two choices always remain.
 */
package com.uc.falcon.parser.effect.operator;

class RandomOperator extends BaseOperator {

    RandomOperator(String[] args) {
        super(args, 3);
        value = Math.max(3, value);
    }

    @Override
    public int apply(int curIndex) {
        int rand;
        do {
            rand = (int) (Math.random() * value);
        } while (rand == curIndex);
        return super.apply(rand);
    }
}
