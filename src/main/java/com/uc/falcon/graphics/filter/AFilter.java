/*
 * Gives every filter a stored context and a category value, and turns the lifecycle calls into
 * no-ops that report success, so a subclass overrides only the ones it uses. The GL work itself is
 * left to subclasses.
 */
package com.uc.falcon.graphics.filter;

import com.uc.falcon.core.FalconContext;

/**
 * Base of the filters: holds the context and the category; create, destroy and the pause calls
 * do nothing unless a filter needs them.
 */
public abstract class AFilter implements IFilter {
    protected FalconContext context;
    private long category;

    /**
     * This constructor leaves context null, so a subclass that calls it has to set context before
     * any code reads it.
     */
    public AFilter() {
    }

    public AFilter(FalconContext context) {
        this.context = context;
    }

    @Override
    public void setCategory(long category) {
        this.category = category;
    }

    @Override
    public long getCategory() {
        return category;
    }

    @Override
    public int create() {
        return 0;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void restart() {
    }
}
