/*
 * Base for effect descriptions that build filters: it keeps the context that subclasses pass to
 * their filters, defaults the trigger mask to 0 and does nothing on dispose.
 */
package com.uc.falcon.parser.effect;

import com.uc.falcon.core.FalconContext;
import com.uc.falcon.base.Disposable;
import com.uc.falcon.base.IFilterBuilder;

public abstract class BaseEffect implements Disposable, IFilterBuilder{
    private String tag;
    private String name;
    protected FalconContext context;

    public BaseEffect(FalconContext context, String name, String tag) {
        this.context = context;
        this.name = name;
        this.tag = tag;
    }

    public long getTriggerMask(){
        return 0;
    }

    /**
     * Subclasses must supply a category; GroupEffect ORs these into its own.
     */
    public abstract long getCategory();

    @Override
    public void dispose(){
    }
}
