/*
 * Shows an array of hashtag strings as a list and passes the text of a tapped tag to the listener.
 * The array is read on every bind, so changes to its contents appear only after the adapter is
 * notified.
 */
package com.ali.android.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.ui.widget.HashTagView;

/**
 * 话题Adapter
 */
public class HashTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private HashTagView.TagSelectListener listener;
    private String[]                      tags;

    /**
     * The array is stored as given, not copied.
     */
    public HashTagAdapter(String[] tags) {
        this.tags = tags;
    }

    public void setListener(HashTagView.TagSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tags.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_hash_tag, parent, false);
        return new HashTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured at bind time, so a click reports the same text the row shows.
        final String tag = tags[position];
        ((HashTagViewHolder)holder).tagText.setText(tag);
        ((HashTagViewHolder)holder).tagItem.setOnClickListener(v -> {
            // Without a listener, taps are ignored.
            if (listener != null) {
                listener.onTagSelected(tag);
            }
        });
    }

    class HashTagViewHolder extends RecyclerView.ViewHolder {
        /**
         * The clickable area of the row; tagText only shows the text.
         */
        View     tagItem;
        TextView tagText;

        HashTagViewHolder(View itemView) {
            super(itemView);
            tagItem = itemView.findViewById(R.id.hash_tag_item);
            tagText = itemView.findViewById(R.id.hash_tag_text);
        }
    }
}
