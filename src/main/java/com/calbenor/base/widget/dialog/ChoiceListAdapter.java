/*
 * Adapter that shows one row per string resource id, with an optional icon resource per row, and
 * reports taps by row position to one listener. The text list alone sets the row count, and the
 * icon list is read at the same positions.
 */
package com.calbenor.base.widget.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.base.R;
import com.calbenor.base.util.CollectionUtils;

import java.util.List;

public class ChoiceListAdapter extends RecyclerView.Adapter<ChoiceListAdapter.ItemHolder> {
    private List<Integer> textIds;
    private List<Integer> iconIds;
    private OnItemClickListener itemClickListener;

    public ChoiceListAdapter(List<Integer> textIds, List<Integer> iconIds) {
        this.textIds = textIds;
        this.iconIds = iconIds;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public ChoiceListAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChoiceListAdapter.ItemHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // The row count follows textIds only, so a null or empty icon list still gives rows, just
        // without icons.
        return CollectionUtils.isEmpty(textIds) ? 0 : textIds.size();
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mage_dialog_recycler_view_item, parent, false);
        return new ItemHolder(view);
    }

    public void bindItem(ChoiceListAdapter.ItemHolder holder, int position) {
        if (! CollectionUtils.isEmpty(textIds)) {
            holder.text.setText(textIds.get(position));
        }
        // When iconIds is not empty, it needs an entry at every position textIds has, or
        // get(position) throws.
        if (! CollectionUtils.isEmpty(iconIds)) {
            holder.icon.setImageResource(iconIds.get(position));
        }
        // The lambda captures the position passed at bind time. With a null listener the tap does
        // nothing.
        holder.rootView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
    }

    /**
     * Holds the icon, text and clickable root views, looked up once in the inflated row layout.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView text;
        private View rootView;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.list_item_icon);
            text = itemView.findViewById(R.id.list_item_text);
            rootView = itemView.findViewById(R.id.list_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
