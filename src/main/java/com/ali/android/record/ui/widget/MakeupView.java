/*
 * Shows makeup choices in a horizontal list and reports the item the user picks through
 * MakeupSelectListener. The adapter is built over this view's own makeupInfos list, so
 * setMakeupList refills that list in place and then only needs a data-changed notification.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ali.android.R;
import com.ali.android.record.bean.MakeupInfo;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.MakeupAdapter;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 美妆选择View
 */

public class MakeupView extends LinearLayout {
    private Context context;

    private MakeupAdapter adapter;
    private Video video;
    private MakeupSelectListener callback;
    private ArrayList<MakeupInfo> makeupInfos = new ArrayList<>();

    /**
     * Leaves the adapter null, so setMakeupSelected does nothing on a view built this way.
     */
    public MakeupView(Context context) {
        super(context);
    }

    public MakeupView(Context context, Video video) {
        super(context);
        this.context = context;
        this.video = video;
        initView();
        bindListener();
    }

    public void setMakeupCallback(MakeupSelectListener makeupCallback) {
        this.callback = makeupCallback;
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_record_makeup, this, true);
        RecyclerView makeupRecycler = (RecyclerView) findViewById(R.id.record_makeup_recycler);
        makeupRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new MakeupAdapter(makeupRecycler, makeupInfos, video);
        makeupRecycler.setAdapter(adapter);
    }

    public void setMakeupList(List<MakeupInfo> makeupInfos) {
        // Null or empty input keeps the current list.
        if (!CollectionUtils.isEmpty(makeupInfos)) {
            this.makeupInfos.clear();
            this.makeupInfos.addAll(makeupInfos);

            // 选中状态为1的项
            for (int i = 0; i < makeupInfos.size(); i++) {
                MakeupInfo makeupInfo = makeupInfos.get(i);
                if (makeupInfo.getSelectedStatus() == 1) {
                    adapter.setSelectedPosition(i);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void bindListener() {
        // The callback is read at click time, so it can be set after construction; without one,
        // picks are ignored.
        adapter.setOnMakeupSelectedListener(makeupInfo -> {
            if (callback != null) {
                callback.onMakeupSelected(makeupInfo);
            }
        });
    }

    public interface MakeupSelectListener {
        void onMakeupSelected(MakeupInfo makeupInfo);
    }

    public void setMakeupSelected(MakeupInfo makeupInfo) {
        if (adapter != null) {
            adapter.selectMakeup(makeupInfo);
        }
    }
}
