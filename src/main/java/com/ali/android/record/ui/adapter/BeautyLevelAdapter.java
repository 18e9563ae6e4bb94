/*
 * Shows a fixed row of six level tiles, a cancel tile at position 0 and numbered tiles 1 to 5, and
 * tracks the selected one in the level field. Binding paints the tile that matches level with the
 * selected colour. A click on a different tile repaints the clicked holder and the previously
 * selected holder in place, reports the position to the listener, and then stores it as the new
 * level. setLevel is for changes made outside a click and redraws every tile through
 * notifyDataSetChanged.
 */
package com.ali.android.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.ui.widget.BeautyLevelView;
import com.calbenor.base.util.ScreenUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class BeautyLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Optional; clicks still move the selection when it is null.
     */
    private BeautyLevelView.LevelSelectListener listener;
    /**
     * Adapter position of the selected tile, where 0 is the cancel tile; written by the
     * constructor, setLevel and clicks.
     */
    private int                                 level;
    /**
     * Kept so a click can find the holder of the previously selected tile without a full rebind.
     */
    private RecyclerView                        recyclerView;

    public BeautyLevelAdapter(RecyclerView recyclerView, int initLevel) {
        this.recyclerView = recyclerView;
        level = initLevel;
    }

    public void setListener(BeautyLevelView.LevelSelectListener listener) {
        this.listener = listener;
    }

    public void setLevel(int level) {
        this.level = level;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Fixed count: position 0 is the cancel tile and positions 1 to 5 show their own position
        // as the level number.
        return 6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_beauty_level_item, parent, false);
        return new BeautyLevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BeautyLevelViewHolder viewHolder = (BeautyLevelViewHolder)holder;
        if (position == 0) {
            viewHolder.cancelIcon.setVisibility(View.VISIBLE);
            viewHolder.levelText.setVisibility(View.GONE);
        } else {
            viewHolder.cancelIcon.setVisibility(View.GONE);
            viewHolder.levelText.setVisibility(View.VISIBLE);
            viewHolder.levelText.setText(String.valueOf(position));
        }
        // Set on every bind because a recycled holder may still carry another tile's colour.
        viewHolder.background.setBackgroundResource(this.level == position ? R.color.bg_selected : R.color.white_40_p);

        viewHolder.background.setOnClickListener(v -> {
            // Clicking the tile that is already selected does nothing and fires no callback.
            if (BeautyLevelAdapter.this.level != position) {
                viewHolder.background.setBackgroundResource(R.color.bg_selected);
                // level still holds the old selection here. The lookup returns null when that tile
                // is off screen; it then gets the unselected colour from its next bind, because
                // level has changed by then.
                RecyclerView.ViewHolder previousHolder = recyclerView.findViewHolderForAdapterPosition(BeautyLevelAdapter.this.level);
                if (previousHolder != null) {
                    ((BeautyLevelViewHolder)previousHolder).background.setBackgroundResource(R.color.white_40_p);
                }
                if (listener != null) {
                    listener.onLevelSelected(position);
                }
                // Stored last, so the lookup above still targets the previous tile.
                BeautyLevelAdapter.this.level = position;
            }
        });
    }

    private class BeautyLevelViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView background;
        private ImageView        cancelIcon;
        private TextView         levelText;


        BeautyLevelViewHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Each tile takes a sixth of the screen width so all six fit on one screen; for
            // example, 1080 px gives 180 px tiles.
            params.width = ScreenUtils.getScreenWidth() / 6;
            itemView.setLayoutParams(params);
            background = itemView.findViewById(R.id.beauty_level_bg);
            cancelIcon = itemView.findViewById(R.id.beauty_level_cancel);
            levelText = itemView.findViewById(R.id.beauty_level_txt);
        }
    }
}
