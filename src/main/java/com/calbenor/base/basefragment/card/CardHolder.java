/*
 * Wraps one card's root view, its bound model and an ordered list of presenters, and passes each
 * lifecycle call to every presenter in insertion order. setModel tags the view with the model and
 * with this holder so other code can find them from the view, then binds the presenters. unbind,
 * show and hide update the shown and bound flags, which isActive combines.
 */
package com.calbenor.base.basefragment.card;

import android.view.View;

import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.page.FeedPage;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class CardHolder {
    private final View view;
    private EntityWrapper model;
    private WeakReference<FeedPage> pageRef;
    private boolean shown = false;
    private boolean bound = false;

    private final List<BasePresenter> presenters;

    public CardHolder(View root) {
        this.view = root;
        presenters = new LinkedList<>();
    }

    public View getView() {
        return view;
    }

    public EntityWrapper getModel() {
        return model;
    }

    public void setModel(EntityWrapper model) {
        this.model = model;
        // These tags let view-based lookups, such as ExposureManager reading ViewTags.getModel on
        // each child, reach the model and holder from the view alone.
        ViewTags.setModel(view, model);
        ViewTags.setPresenter(view, this);
        for (BasePresenter presenter : presenters) {
            presenter.bind(model);
        }
        bound = true;
    }

    public void setPage(FeedPage page) {
        this.pageRef = new WeakReference<>(page);
    }

    public FeedPage getPage() {
        return pageRef != null ? pageRef.get() : null;
    }

    public void unbind() {
        // Requires an earlier setModel with a non-null model. Clearing picloaded means the
        // exposure check will not log this item until its image is marked loaded again.
        model.getExposureInfo().setPicloaded(false);
        for (BasePresenter presenter : presenters) {
            presenter.unbind();
        }
        bound = false;
        shown = false;
    }

    /**
     * 当卡片显示时调用
     */
    public void show() {
        shown = true;
        for (BasePresenter presenter : presenters) {
            presenter.onShow();
        }
    }

    /**
     * 当卡片隐藏时调用
     */
    public void hide() {
        shown = false;
        for (BasePresenter presenter : presenters) {
            presenter.onHide();
        }
    }

    public CardHolder addPresenter(BasePresenter presenter) {
        return addPresenter(0, presenter);
    }

    public CardHolder addPresenter(int viewId, BasePresenter presenter) {
        // A viewId of 0 or less binds the presenter to the card root, otherwise to the matching
        // child. If no child has that id, setView throws.
        View bindView = viewId > 0 ? view.findViewById(viewId) : view;
        presenter.setView(bindView);
        presenters.add(presenter);
        presenter.setHolder(this);
        return this;
    }

    /**
     * 卡片是否处于显示状态
     */
    public boolean isActive() {
        return shown && bound;
    }
}
