/*
 * Shows video cover thumbnails in a RecyclerView, appending each one as addCover supplies it.
 * Every cell is given the fixed width and height passed to the constructor when its holder is
 * created. Images are bound from each thumbnail's in-memory data buffer rather than from a path.
 */
package com.ali.android.record.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ali.android.R;
import com.ali.android.record.nier.component.ThumbLoader;
import com.calbenor.base.util.image.ImageBinder;

import java.util.ArrayList;
import java.util.List;

public class VideoCoverAdapter extends RecyclerView.Adapter {

    private int itemWidth;
    private int itemHeight;
    /**
     * Starts empty and only grows through addCover.
     */
    private List<ThumbLoader.Thumbnail> covers = new ArrayList<>();
    private LayoutInflater inflater;

    public VideoCoverAdapter(Context context, int itemWidth, int itemHeight) {
        this.inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CoverViewHolder(inflater.inflate(R.layout.lf_ugc_publish_video_cover_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CoverViewHolder h = (CoverViewHolder) holder;
        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                .view(h.coverImage)
                .buffer(covers.get(position).data)
                .type(3)
                .defaultResource(R.drawable.album_module_bg)
                .build()
        );
        // The background colour is applied on every bind, independent of whether the image loaded.
        h.coverImage.setBackgroundColor(0xCC000000);
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    /**
     * Only the newly added last slot is announced, so existing cells are not rebound.
     */
    public void addCover(ThumbLoader.Thumbnail cover) {
        covers.add(cover);
        notifyItemInserted(covers.size() - 1);
    }

    private final class CoverViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;

        /**
         * Size is fixed once per holder; the cast requires the image's parent to be a
         * LinearLayout.
         */
        CoverViewHolder(View view) {
            super(view);

            coverImage = (ImageView) view.findViewById(R.id.coverImage);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            coverImage.setLayoutParams(params);
        }
    }
}
