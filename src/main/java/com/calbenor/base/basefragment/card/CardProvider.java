/*
 * Template for building cards: create inflates an item view under the parent, then wraps it in a
 * CardHolder built by the subclass.
 */
package com.calbenor.base.basefragment.card;

import android.view.View;
import android.view.ViewGroup;

public abstract class CardProvider {

    public CardHolder create(ViewGroup parent) {
        View itemView = inflate(parent);
        return createHolder(itemView);
    }

    protected abstract View inflate(ViewGroup parent);

    protected abstract CardHolder createHolder(View view);
}
