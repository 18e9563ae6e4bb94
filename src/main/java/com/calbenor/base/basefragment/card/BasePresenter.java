/*
 * Base class for per-card presenters. CardHolder.addPresenter gives each presenter its bound view
 * and a weak back-reference to the holder. The holder then forwards setModel, unbind, show and
 * hide to onBindModel, onUnbind, onShow and onHide.
 */
package com.calbenor.base.basefragment.card;

import android.view.View;

import com.calbenor.base.basefragment.model.EntityWrapper;

import java.lang.ref.WeakReference;

public abstract class BasePresenter {

    private View view;

    private WeakReference<CardHolder> holderRef;

    public void setView(View view) {
        // Because null is rejected here, getView() in subclasses is non-null once addPresenter has
        // run.
        if (view == null) {
            throw new IllegalArgumentException("BasePresenter view = null");
        }
        this.view = view;
    }

    public void setHolder(CardHolder holder) {
        this.holderRef = new WeakReference<CardHolder>(holder);
    }

    protected CardHolder getHolder() {
        return holderRef != null ? holderRef.get() : null;
    }

    protected View getView() {
        return this.view;
    }

    public final EntityWrapper getModel() {
        // Requires the holder to still be reachable through the weak reference, because
        // getHolder() can return null and is dereferenced here directly.
        return getHolder().getModel();
    }

    protected abstract void onBindModel(EntityWrapper model);

    /*package*/ void bind(EntityWrapper model) {
        onBindModel(model);
    }

    /*package*/ void unbind() {
        onUnbind();
    }

    /**
     * 当视图从界面上消失时调用
     */
    protected void onUnbind() {

    }

    /**
     * Called when the owning card is shown
     */
    protected void onShow() {

    }

    /**
     * Called when the owning card is hidden
     */
    protected void onHide() {

    }

}
