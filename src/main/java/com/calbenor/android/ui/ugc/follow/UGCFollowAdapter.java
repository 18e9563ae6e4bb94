/*
 * Turns a list of UGCFollow entries into RecyclerView rows of two kinds. getContentItemViewType
 * maps itemType 0 to view type 0 and every other itemType to -1. createContentViewHolder then
 * builds either an author row around a UGCFanAuthorItem view or a title row inflated from a
 * layout. bindContentViewHolder fills the holder from the entry at the same position. Title rows
 * get the entry's mUserName. Author rows get the entry, its position, and the viewerId and
 * atInfoMode given to the constructor.
 */
package com.calbenor.android.ui.ugc.follow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.entity.follow.UGCFollow;
import com.calbenor.android.ui.widgets.item.UGCFanAuthorItem;
import com.calbenor.android.ui.widgets.recycleview.adapter.HeaderFooterAdapter;

public class UGCFollowAdapter extends HeaderFooterAdapter<UGCFollow> {

    /**
     * Passed unchanged, together with atInfoMode, to the bind call of every author row.
     */
    private String viewerId;
    private boolean atInfoMode;

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type -1 comes from getContentItemViewType for any itemType other than 0, so itemType 1
        // gives a title row. itemType 0 gives type 0 and an author row.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_hashtag_title, parent, false);
            holder = new HashTagTitleHolder(view);
        } else {
            holder = new AuthorHolder(new UGCFanAuthorItem(parent.getContext()));
        }
        return holder;
    }

    public UGCFollowAdapter(final String viewerId, final boolean atInfoMode) {
        super();
        this.viewerId = viewerId;
        this.atInfoMode = atInfoMode;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Does nothing while items is null. The holder's class, not the entry, decides whether the
        // entry fills a title or an author row.
        if (items != null) {
            UGCFollow value = items.get(position);
            if (holder instanceof HashTagTitleHolder) {
                ((HashTagTitleHolder) holder).titleView.setText(value.mUserName);
            } else if (holder instanceof AuthorHolder) {
                ((AuthorHolder) holder).authorItem.bind(value, position, viewerId, atInfoMode);
            }
        }
    }

    @Override
    protected int getContentItemViewType(int position) {
        UGCFollow value = items.get(position);
        return value.itemType == 0 ? 0 : -1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    private static class AuthorHolder extends RecyclerView.ViewHolder {
        public UGCFanAuthorItem authorItem;

        public AuthorHolder(View itemView) {
            super(itemView);
            // The cast holds because createContentViewHolder builds each AuthorHolder around a new
            // UGCFanAuthorItem.
            authorItem = (UGCFanAuthorItem) itemView;
        }
    }

    private static class HashTagTitleHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HashTagTitleHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.hash_tag_title);
        }
    }
}
