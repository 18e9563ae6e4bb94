/*
 * Holds the loading indicator of a list footer and hides it for every adapter type other than
 * ONLINE.
 */
package com.ali.android.record.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ali.android.R;
import com.ali.android.record.ui.adapter.VideoMusicAdapter;

public class LoadingFooterHolder extends RecyclerView.ViewHolder{

    private View loadingView;

    public LoadingFooterHolder(View itemView) {
        super(itemView);
        loadingView = itemView.findViewById(R.id.loading_view);
    }

    /**
     * For ONLINE the visibility is left unchanged; the indicator view is returned in every case.
     */
    public View resolveView(VideoMusicAdapter.AdapterType type){
        if(type != VideoMusicAdapter.AdapterType.ONLINE){
            loadingView.setVisibility(View.GONE);
        }
        return this.loadingView;
    }
}
