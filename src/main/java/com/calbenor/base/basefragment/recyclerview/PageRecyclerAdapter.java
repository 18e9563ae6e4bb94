/*
 * Adapter that reads its items and count from a FeedPage and turns the page's DataObserver
 * callbacks into RecyclerView change notifications. setPageSource has to be called to register the
 * observer; until then the list shows nothing. Each new card is handed the page, each attached
 * view reports its position back to the page, and releaseAll unregisters the observer and drops
 * the page.
 */
package com.calbenor.base.basefragment.recyclerview;

import android.support.v7.widget.RecyclerView;

import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.card.CardHolder;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;

public class PageRecyclerAdapter extends MultiTypeAdapter {

    private FeedPage pageSource;
    private DataObserver dataObserver = new DataObserver() {
        @Override
        public void onDataChanged(PageRequest data) {
            // Operations other than REFRESH and ADD send no notification here.
            switch (data.operate) {
                case REFRESH:
                    PageRecyclerAdapter.this.notifyDataSetChanged();
                    break;
                case ADD:
                    if (data.position == 0) {
                        PageRecyclerAdapter.this.notifyDataSetChanged();
                    } else {
                        PageRecyclerAdapter.this.notifyItemRangeInserted(data.position, data.count);
                    }
                    break;
            }
        }

        @Override
        protected void onRequestStart(PageRequest pageRequest) {
            super.onRequestStart(pageRequest);
            // A refresh forgets the remembered holders as soon as the request starts, so a later
            // releaseAll only handles holders bound after it.
            if (pageRequest.operate == DataObserver.Operate.REFRESH) {
                PageRecyclerAdapter.this.clearHolders();
            }
        }

        @Override
        protected void onItemInserted(int position) {
            super.onItemInserted(position);
            // When the inserted item is the only one, it is handled like a refresh; otherwise the
            // insert is reported and the range from position to the end is rebound, e.g. position
            // 3 of 10 items gives a count of 7.
            if (PageRecyclerAdapter.this.pageSource.getItems().size() == 1) {
                PageRecyclerAdapter.this.notifyDataSetChanged();
            } else {
                PageRecyclerAdapter.this.notifyItemInserted(position);
                PageRecyclerAdapter.this.notifyItemRangeChanged(position, PageRecyclerAdapter.this.pageSource.getItems().size() -  position);
            }
        }

        @Override
        protected void onStateChanged(int position, boolean now) {
            super.onStateChanged(position, now);
            PageRecyclerAdapter.this.notifyItemChanged(position);
            // When now is true, the following 20 positions are rebound with the reLayout payload;
            // because the payload is not empty, MultiTypeAdapter's bind skips setModel for those
            // rows.
            if (now){
                PageRecyclerAdapter.this.notifyItemRangeChanged(position + 1, 20, "reLayout");
            }
        }

        @Override
        protected void onItemRemoved(int position) {
            super.onItemRemoved(position);
            PageRecyclerAdapter.this.notifyItemRemoved(position);
        }
    };

    @Override
    public EntityWrapper getItem(int position) {
        return getEntity(position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Deferred to the main thread; the adapter position is read when the task runs, not at the
        // moment the view attached.
        AppContext.postToMain(() -> {
            if (pageSource != null) {
                pageSource.onScrolled(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public void releaseAll() {
        super.releaseAll();
        pageSource.removeObserver(dataObserver);
        pageSource = null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Zero until a page is set, and again after releaseAll.
        return pageSource!=null ? pageSource.getCount(): 0;
    }

    public EntityWrapper getEntity(int position) {
        return pageSource!=null ? pageSource.getItem(position):null;
    }

    @Override
    protected void attachPresenter(CardHolder holder) {
        // Runs while each card is created, so every card holds whatever page is set at that
        // moment.
        holder.setPage(pageSource);
    }

    public void setPageSource(FeedPage pageSource) {
        this.pageSource = pageSource;
        this.pageSource.addObserver(dataObserver);
    }
}
