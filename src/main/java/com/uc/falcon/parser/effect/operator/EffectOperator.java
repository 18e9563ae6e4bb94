/*
 * Chooses an operator from the effect name in the constructor and forwards every apply call to it.
 * The names "or", "and", "set", "loop" and "random" each select their own operator. Any other
 * non-null name falls back to the base operator, which returns the index unchanged.
 */
package com.uc.falcon.parser.effect.operator;

/**
 * effect指令入口
 */
public class EffectOperator implements Operator {

    private Operator operator;

    public EffectOperator(String name, String[] args) {
        if (name != null) {
            switch (name) {
                case "or":
                    operator = new OrOperator(args);
                    break;
                case "and":
                    operator = new AndOperator(args);
                    break;
                case "set":
                    operator = new SetOperator(args);
                    break;
                case "loop":
                    operator = new LoopOperator(args);
                    break;
                case "random":
                    operator = new RandomOperator(args);
                    break;
                default:
                    operator = new BaseOperator();
                    break;
            }
        }
    }

    @Override
    public int apply(int curIndex) {
        return operator.apply(curIndex);
    }


}
