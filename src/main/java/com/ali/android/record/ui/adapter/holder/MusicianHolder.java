/*
 * Opens the musician web page when the row's icon is tapped, ignoring taps that come less than a
 * second after the last accepted one.
 */
package com.ali.android.record.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.utils.RecordNav;

public class MusicianHolder extends RecyclerView.ViewHolder{

    private long lastClickTime = 0;

    public MusicianHolder(View itemView) {
        super(itemView);
        ImageView icon = (ImageView) itemView.findViewById(R.id.icon_musician);
        icon.setOnClickListener(v -> {
            // For example, a tap at 0 ms navigates, one at 600 ms is dropped and one at 1100 ms
            // navigates again; the initial value of 0 lets the first tap through.
            if(System.currentTimeMillis() - lastClickTime >= 1000){
                lastClickTime = System.currentTimeMillis();
                RecordNav.navigateToMusicianWeb(v.getContext());
            }
        });
    }
}
