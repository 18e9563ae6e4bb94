/*
 * Backs a timeline strip of video thumbnails. It starts with itemCount empty slots, each one
 * second wide, and the last slot may take its own width. setItem fills slots as frames arrive, and
 * unfilled slots show a solid colour placeholder. getEmptyRanges lists the runs of still-empty
 * slots, scanning from a chosen start index and wrapping around, so a caller can tell which
 * thumbnails are still needed.
 */
package com.ali.android.record.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.nier.component.ThumbLoader;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.image.ImageBinder;

import java.util.ArrayList;
import java.util.List;

public class VideoEditAdapter extends RecyclerView.Adapter {

    private final int itemWidth;
    private int itemCount;
    /**
     * Zero means the last slot uses the normal per-second width.
     */
    private int lastItemWidth;
    private List<ThumbLoader.Thumbnail> items;
    private LayoutInflater inflater;

    public VideoEditAdapter(Context context, int itemCount, int oneSecondWidth, int lastItemWidth) {
        this.inflater = LayoutInflater.from(context);
        this.itemWidth = oneSecondWidth;
        this.itemCount = itemCount;
        this.lastItemWidth = lastItemWidth;
        this.items = new ArrayList<>();
        // Placeholder thumbnails carry no data, so isItemFilled treats them as empty.
        for (int i = 0; i < this.itemCount; i++) {
            this.items.add(new ThumbLoader.Thumbnail());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoEditViewHolder(inflater.inflate(R.layout.lf_video_edit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoEditViewHolder h = (VideoEditViewHolder) holder;

        // Width is recomputed on each bind because a recycled holder may last have shown the
        // differently sized final slot.
        ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
        if (position == itemCount - 1 && lastItemWidth != 0) {
            lp.width = lastItemWidth;
        } else {
            lp.width = itemWidth;
        }

        h.itemView.setLayoutParams(lp);

        ThumbLoader.Thumbnail bm = items.get(position);

        // The item view itself is the ImageView; filled slots bind the buffer at the slot width
        // and empty ones show the colour.
        if (isItemFilled(bm)) {
            ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                    .view((ImageView) h.itemView)
                    .buffer(bm.data)
                    .width(lp.width)
                    .type(3)
                    .defaultResource(R.color.app_color_33)
                    .build()
            );
        } else {
            ((ImageView) h.itemView).setImageResource(R.color.app_color_33);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItem(int index, ThumbLoader.Thumbnail bm) {
        // Indices at or past the slot count are ignored.
        if (index < items.size()) {
            items.set(index, bm);
            notifyItemChanged(index);
        }
    }

    /**
     * Scans every slot once in rotated order from startIndex, so runs break at the wrap point.
     * With 5 slots, start 3 and empties {0,1,3,4}, the order 3,4,0,1 yields (3,4) then (0,1). The
     * result is null when no slot is empty.
     */
    public List<Pair<Integer, Integer>> getEmptyRanges(int startIndex) {
        List<Integer> empties = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            int index = (i + startIndex) % itemCount;
            if (!isItemFilled(items.get(index))) {
                empties.add(index);
            }
        }

        return toRanges(empties);
    }

    private static boolean isItemFilled(ThumbLoader.Thumbnail bm) {
        // A slot counts as filled only when the thumbnail exists and its data is non-empty.
        return bm != null && !CollectionUtils.isEmpty(bm.data);
    }

    // Groups consecutive indices into (first, last) pairs
    private static List<Pair<Integer, Integer>> toRanges(List<Integer> values) {
        // Empty input gives null, not an empty list, so callers must check for null.
        if (CollectionUtils.isEmpty(values)) {
            return null;
        }

        List<Pair<Integer, Integer>> ranges = new ArrayList<>();

        int last = -1;
        int rangeMin = -1;
        for (int val : values) {
            // A negative rangeMin means no run is open yet, which works because indices are never
            // negative; for example [2,3,5] gives (2,3) and (5,5).
            if (rangeMin < 0) {
                rangeMin = val;
                last = val;
            } else {
                if (last + 1 == val) {
                    last = val;
                } else {
                    ranges.add(Pair.create(rangeMin, last));
                    rangeMin = val;
                    last = val;
                }
            }
        }

        // Closes the run still open when the loop ends.
        if (rangeMin >= 0) {
            ranges.add(Pair.create(rangeMin, last));
        }

        return ranges;
    }

    private final class VideoEditViewHolder extends RecyclerView.ViewHolder {

        VideoEditViewHolder(View view) {
            super(view);

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Starts each holder at the normal slot width; onBindViewHolder then sets the width
            // for the slot actually shown.
            lp.width = itemWidth;

            view.setLayoutParams(lp);
        }
    }
}
