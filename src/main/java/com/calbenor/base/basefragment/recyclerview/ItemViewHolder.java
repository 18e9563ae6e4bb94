/*
 * View holder wrapping a card: the card's view becomes itemView, and the card is kept for later
 * binding calls.
 */
package com.calbenor.base.basefragment.recyclerview;

import android.support.v7.widget.RecyclerView;

import com.calbenor.base.basefragment.card.CardHolder;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public CardHolder presenter;

    public ItemViewHolder(CardHolder presenter) {
        super(presenter.getView());
        this.presenter = presenter;
    }
}
