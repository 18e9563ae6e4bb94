/*
 * Abstract handler for one mission type: subclasses name the type, create a node and apply
 * themselves to it; repeatability is false unless overridden.
 */
package com.calbenor.base.model.mission;

/**
 * 处理某一类任务的处理器
 *
 * @param <T> 该处理器处理的任务类型
 */
public abstract class MissionProcessor<T extends MissionNode> {

    public abstract String getTypeName();

    public abstract T create();

    public abstract void applyTo(final T t);

    public boolean isRepeatable() {
        return false;
    }
}
