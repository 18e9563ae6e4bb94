/*
 * Lays a horizontal list of cover thumbnails under a single pick marker in one frame. setCoverList
 * fills the adapter and tells the marker how many covers there are; setCurrentPicker moves the
 * marker to an index, and the pick listener is passed straight through to the marker.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ali.android.R;
import com.ali.android.record.ui.adapter.CoverPickerAdapter;
import com.calbenor.base.util.ScreenUtils;

import java.util.ArrayList;

public class AlbumCoverPicker extends FrameLayout {

    private Context context;
    private CoverPickerAdapter coverAdapter;
    private SelectPickView pickView;

    public AlbumCoverPicker(Context context) {
        this(context, null);
    }

    public AlbumCoverPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumCoverPicker(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        this.context = context;
        initViews();
    }

    public void setSelectedPickListener(SelectPickView.PickSelectListener listener) {
        pickView.setSelectedPickListener(listener);
    }

    private void initViews() {

        RecyclerView coverList = new RecyclerView(context);
        coverList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        coverAdapter = new CoverPickerAdapter(context);
        coverList.setAdapter(coverAdapter);

        pickView = new SelectPickView(context);
        pickView.setImageResource(R.drawable.bg_cover_picker);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The marker is a tenth of the screen width less 48dp: on a 1080px screen at density 3,
        // (1080 - 144) / 10 = 93px wide, 56dp tall.
        params.width = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(48.0F)) / 10;
        params.height = ScreenUtils.dpToPx(56.0F);
        pickView.setLayoutParams(params);

        // The list is added first so that the marker, added second, is drawn on top of it.
        addView(coverList);
        addView(pickView);
    }

    /**
     * coverUrls must not be null, because its size is read to set the marker's cover count.
     */
    public void setCoverList(ArrayList<String> coverUrls) {

        coverAdapter.setCovers(coverUrls);
        pickView.setCoverCount(coverUrls.size());
    }

    public void setCurrentPicker(int index) {
        pickView.setCurrent(index);
    }
}
