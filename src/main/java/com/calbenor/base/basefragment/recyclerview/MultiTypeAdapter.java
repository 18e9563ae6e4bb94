/*
 * Adapter base that turns each EntityWrapper into a card from CardRegistry. The item's template
 * type picks the view type, the registry creates the card for that type, and the subclass attaches
 * its own context to the card. Binding sets the item as the card's model, attaching and detaching
 * show and hide the card, and recycling unbinds it. Holders bound since the last clear are
 * remembered so that releaseAll can hide and unbind them together. Blocked template types span the
 * full row in both grid and staggered layouts.
 */
package com.calbenor.base.basefragment.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import com.calbenor.base.basefragment.card.CardHolder;
import com.calbenor.base.basefragment.card.CardRegistry;
import com.calbenor.base.basefragment.model.EntityWrapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MultiTypeAdapter extends ItemAdapter<EntityWrapper> {

    /**
     * Holders bound since the last clearHolders; being a set, a holder that is bound again is
     * stored only once.
     */
    private final Set<ItemViewHolder> holders = new HashSet<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createHolder(parent, type);
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(createPresenter(parent, viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only full binds with no payload record the holder and set the model; partial rebinds
        // with a payload leave the card untouched.
        if (payloads.isEmpty()) {
            holders.add(asHolder(holder));
            EntityWrapper item = getItem(position);
            if (asHolder(holder) != null){
                asHolder(holder).presenter.setModel(item);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (asHolder(holder) != null){
            asHolder(holder).presenter.unbind();
        }
    }

    public void releaseAll() {
        // Each remembered holder is hidden and then unbound through onViewRecycled, so holders
        // still on screen are released as if they had been recycled.
        for (ItemViewHolder holder : holders) {
            if (holder != null && holder.presenter!= null){
                holder.presenter.hide();
            }
            //解绑 ViewHolder
            onViewRecycled(holder);
        }
        // Cleared only after the loop, because changing the set while iterating over it would
        // throw a ConcurrentModificationException.
        clearHolders();
    }

    public void clearHolders(){
        holders.clear();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (asHolder(holder) != null) {
            asHolder(holder).presenter.show();
        }
        // Blocked template types take the whole row in a staggered grid; for GridLayoutManager the
        // span lookup set in onAttachedToRecyclerView does this.
        if (isFullSpan(holder.getAdapterPosition())) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                if (lp != null) {
                    lp.setFullSpan(true);
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (asHolder(holder) != null) {
            asHolder(holder).presenter.hide();
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        EntityWrapper item = getItem(position);
        // A null item falls back to the registry's default type.
        int typeID = CardRegistry.defaultType;
        if (item!=null) {
            typeID = CardRegistry.getInstance().getTypeId(item.getTemplateType());
        }
        return typeID;
    }

    protected abstract void attachPresenter(CardHolder holder);

    /**
     * attachPresenter runs right after the registry builds the card and before the card is wrapped
     * in an ItemViewHolder, so the holder always receives a prepared card.
     */
    protected CardHolder createPresenter(ViewGroup parent, int viewType) {
        CardHolder holder = CardRegistry.getInstance().createCard(parent, viewType);
        attachPresenter(holder);
        return holder;
    }

    /**
     * Returns null for holders of any other class, so the callers above skip them.
     */
    private ItemViewHolder asHolder(RecyclerView.ViewHolder holder) {
        return (holder != null && holder instanceof ItemViewHolder) ? (ItemViewHolder) holder : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with 3 spans, a blocked item gets span size 3 and fills the row,
                    // and any other item gets 1.
                    return isFullSpan(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * A null item never spans the full row.
     */
    private boolean isFullSpan(int position) {
        EntityWrapper item = getItem(position);
        return item!=null? CardRegistry.getInstance().isBlocked(item.getTemplateType()):false;
    }

}
