/*
 * Binds a featured row that shows music tags in a GridView through a MusicTabAdapter and tells a
 * callback whenever a track in that grid is selected.
 */
package com.ali.android.record.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.ali.android.R;
import com.ali.android.record.bean.BgMusicTag;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.MusicTabAdapter;
import com.calbenor.base.util.CollectionUtils;

import java.util.List;

public class FeaturedHolder extends RecyclerView.ViewHolder {

    private View rootView;

    public FeaturedHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    /**
     * Returns early for an empty tag list, leaving the grid as it was; otherwise a new adapter is
     * built on each bind, and the selected position is dropped, so the callback only learns that a
     * selection happened.
     */
    public void bind(Video video, List<BgMusicTag> data, FeaturedCallback callback){
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        GridView content = (GridView) rootView.findViewById(R.id.content_ll);
        if (rootView != null) {
            content.setVisibility(View.VISIBLE);
            MusicTabAdapter contentAdapter = new MusicTabAdapter(rootView.getContext(), video, data);
            contentAdapter.setOnMusicSelectedListener(position -> {
                if (callback != null) {
                    callback.onSelected();
                }
            });
            content.setAdapter(contentAdapter);
        }
    }

    public interface FeaturedCallback{
        void onSelected();
    }
}
