/*
 * Lays out header views, then the content items, then footer views in one list. Each header and
 * footer gets its own view type, 100000 or 200000 plus the order it was added in. getItemViewType,
 * onCreateViewHolder and onBindViewHolder use that type to tell fixed rows from content rows and
 * pass content rows to the subclass, with headers subtracted. Every change to items is announced
 * at the adapter position, which is the content index plus the header count.
 */
package com.calbenor.android.ui.widgets.recycleview.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows are header views, then the content items, then footer views. Subclasses make
 * and bind the content rows; positions handed to them count from the first content item.
 */
public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed-row view types start here; a content view type equal to one of these keys would be
     * given that fixed view.
     */
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;

    protected List<T> items = new ArrayList<>();
    protected SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    protected SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    private OnItemClickListener<T> itemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    protected abstract int getContentItemViewType(int position);

    public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType);

    public abstract void bindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract Object getItem(int position);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void addHeaderView(View view) {
        headerViews.put(TYPE_HEADER + headerViews.size(), view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.put(TYPE_FOOTER + footerViews.size(), view);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getDataCount() {
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isHeaderPosition(int position) {
        return position >= 0 && position < getHeaderCount();
    }

    /** Replaces the content with a copy of data. */
    public void setData(List<T> data) {
        // A null list just empties the content.
        List<T> copy = data == null ? null : new ArrayList<>(data);
        items.clear();
        if (copy != null) {
            items.addAll(copy);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // New rows go after the last content row and before the footers.
        int start = getHeaderCount() + items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void addItem(int position, T item) {
        items.add(position, item);
        notifyItemInserted(getHeaderCount() + position);
        // Rows after the insert shift down, so they are bound again with their new positions.
        rebindFrom(position);
    }

    public void insertAll(int position, List<T> data) {
        items.addAll(position, data);
        notifyItemRangeInserted(getHeaderCount() + position, data.size());
        rebindFrom(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(getHeaderCount() + position);
        rebindFrom(position);
    }

    public void removeRange(int start, int count) {
        // Clearing the subList view removes the range from items itself, in one call.
        items.subList(start, start + count).clear();
        notifyItemRangeRemoved(getHeaderCount() + start, count);
        rebindFrom(start);
    }

    /**
     * Rows from position on have moved; they are bound again, as their views keep the position
     * they were bound with.
     */
    private void rebindFrom(int position) {
        // Counts through the end of the content, so footers aren't rebound; after a removal at the
        // end the count is zero.
        notifyItemRangeChanged(getHeaderCount() + position, items.size() - position);
    }

    public void refreshRange(int start, int count) {
        notifyItemRangeChanged(getHeaderCount() + start, count);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + items.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // Headers are keyed 100000, 100001 and so on, in the order added, so position n has
            // the nth key.
            return headerViews.keyAt(position);
        }
        // A result of zero or more means the position is past the content; for example, 2 headers
        // and 5 items put position 7 at footer 0.
        int footer = position - getHeaderCount() - items.size();
        if (footer >= 0) {
            return footerViews.keyAt(footer);
        }
        return getContentItemViewType(position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Looks up the type among headers first, then footers, and wraps that same view in a
        // holder with no binding.
        View fixed = headerViews.get(viewType, footerViews.get(viewType));
        if (fixed != null) {
            return new RecyclerView.ViewHolder(fixed) {
            };
        }
        return createContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int contentPosition = position - getHeaderCount();
        // Header and footer rows need no binding.
        if (contentPosition < 0 || contentPosition >= items.size()) {
            return;
        }
        bindContentViewHolder(holder, contentPosition);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // The position is read when the click happens, not when the row was bound, so
                // moved rows report their current item.
                int p = holder.getAdapterPosition() - getHeaderCount();
                if (p >= 0 && p < items.size()) {
                    itemClickListener.onItemClick(items.get(p), p);
                }
            });
        }
    }
}
