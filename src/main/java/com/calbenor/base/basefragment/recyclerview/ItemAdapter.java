/*
 * RecyclerView adapter base that also exposes the item at a given adapter position.
 */
package com.calbenor.base.basefragment.recyclerview;

import android.support.v7.widget.RecyclerView;

public abstract class ItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public abstract T getItem(int position);
}
