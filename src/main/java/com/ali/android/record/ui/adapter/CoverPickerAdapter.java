/*
 * A RecyclerView adapter that shows one thumbnail per cover path in a horizontal strip. setCovers
 * replaces the contents and redraws. Each item is loaded through ImageBinder with a fallback
 * drawable, and every holder is sized so that ten items span the screen width less the padding.
 */
package com.ali.android.record.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ali.android.R;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;

import java.util.ArrayList;
import java.util.List;

public class CoverPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<String> covers = new ArrayList<>();

    public CoverPickerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given paths into the adapter's own list, so later changes to the caller's list do
     * not affect the adapter.
     */
    public void setCovers(List<String> thumbUrls) {
        covers.clear();
        covers.addAll(thumbUrls);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CoverViewHolder(LayoutInflater.from(context).inflate(
                R.layout.layout_item_cover_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final String coverPath = covers.get(position);
        CoverViewHolder viewHolder = (CoverViewHolder) holder;
        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                .view(viewHolder.coverImage).uri(coverPath)
                .type(2)
                .defaultResource(R.drawable.album_module_bg).build());
    }

    @Override
    public int getItemCount() {
        return covers.size();
    }

    public static final class CoverViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;

        /**
         * Width is (screen width − 48dp) / 10 with integer division, and height is fixed at 56dp.
         * For example, on a 1080 px screen at density 3, (1080 − 144) / 10 = 93 px wide and 168 px
         * high.
         */
        public CoverViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.album_cover_item);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            int screenWidth = ScreenUtils.getScreenWidth();
            int horizonPadding = ScreenUtils.dpToPx(48.0f);
            int itemCnt = 10;
            int itemWidth = (screenWidth - horizonPadding) / itemCnt;
            int itemHeight = ScreenUtils.dpToPx(56f);
            params.width = itemWidth;
            params.height = itemHeight;
            coverImage.setLayoutParams(params);
        }
    }
}
