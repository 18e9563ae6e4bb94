/*
 * Shows one tab's magic items in a four-column grid, loads them lazily, hides entries whose
 * magicType is 1 while the video has recorded clips, and keeps the highlighted item in step with
 * the video's magic. The first refresh inflates the grid, fills it with placeholders, starts the
 * asynchronous load and wires selection events to the MagicView listener. Later refreshes and
 * refreshMagics only redo filtering and selection. The full loaded list stays in magicInfos while
 * the adapter may hold a filtered copy, and magicsRemoved and hasVideoMagic track which one it
 * shows.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ali.android.R;
import com.ali.android.record.bean.MagicBean;
import com.ali.android.record.bean.MagicInfo;
import com.ali.android.record.controller.module.data.MagicLoader;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.MagicAdapter;
import com.calbenor.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 魔法类别列表
 */

public class MagicCategoryView extends LinearLayout {

    private MagicAdapter magicAdapter;

    private Video video;
    private MagicView.MagicViewClickListener clickListener;
    private String tabId;

    /**
     * Full loaded list; filtering works on copies so the hidden entries can be restored.
     */
    private ArrayList<MagicInfo> magicInfos = new ArrayList<>();
    private Context context;

    private boolean hasVideoMagic = false;
    private boolean magicsRemoved = false;
    /**
     * The first refresh does the one-time setup; later calls skip it.
     */
    private boolean needsInit = true;

    public MagicCategoryView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * video must be non-null before refresh, because filtering and selection read it without
     * checks.
     */
    public MagicCategoryView(Context context, Video video, String tabId) {
        super(context);
        this.video = video;
        this.tabId = tabId;
        this.context = context;
    }

    public void setMagicClickListener(MagicView.MagicViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void refresh() {
        if (needsInit) {
            initViews();
            addPlaceholders();
            getMagicListData();
            bindAdapterListener();
            needsInit = false;
        }
        updateForVideo(video);
        updateAdapterData();
    }

    public void refreshMagics() {
        updateForVideo(video);
        updateAdapterData();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_record_magic_category, this, true);

        RecyclerView magicRecycler = (RecyclerView) findViewById(R.id.record_magic_recycler);
        magicRecycler.setLayoutManager(new GridLayoutManager(context, 4));
        magicAdapter = new MagicAdapter(magicRecycler);
        magicRecycler.setAdapter(magicAdapter);
    }

    private void addPlaceholders() {

        ArrayList<MagicInfo> placeholderInfos = new ArrayList<>();
        // Twelve empty entries fill the grid until the load finishes; if the load fails or returns
        // nothing they stay.
        for (int i = 0; i < 12; i++) {
            MagicInfo magicInfo = new MagicInfo();
            magicInfo.magicBean = new MagicBean();
            placeholderInfos.add(magicInfo);
        }
        magicAdapter.setData(placeholderInfos);
    }

    private void getMagicListData() {
        MagicLoader.loadMagics(tabId, new MagicLoader.MagicCallback() {
            @Override
            public void onMagicsLoaded(List<MagicInfo> magicInfos) {
                setMagicList(magicInfos);
            }

            @Override
            public void onFailure() {
                ToastUtils.showToastRes(R.string.load_more_fail_click_retry);
            }
        });
    }

    private void bindAdapterListener() {

        magicAdapter.setMagicListener(new MagicCategoryClickListener() {
            @Override
            public void onMagicSelected(MagicInfo magicInfo) {
                // clickListener must be set before the user selects anything, because it is called
                // unchecked.
                clickListener.onMagicApplied(tabId, magicInfo);
            }

            @Override
            public void onMagicUnselected(MagicInfo magicInfo) {
                clickListener.onMagicCleared(tabId, magicInfo);
            }
        });
    }

    public void setMagicList(List<MagicInfo> magicInfos) {
        // Null or empty results leave the current list. A new list resets the filter flags, then
        // filtering and selection run again, because the load can finish after refresh.
        if (magicInfos != null && magicInfos.size() > 0) {
            this.magicInfos.clear();
            this.magicInfos.addAll(magicInfos);
            magicAdapter.setData(this.magicInfos);
            hasVideoMagic = hasVideoMagic(magicInfos);
            magicsRemoved = false;
            updateForVideo(video);
            updateAdapterData();
        }
    }

    public void updateForVideo(Video video) {
        // Any recorded clip hides the magicType 1 entries; with no clips, a previously filtered
        // list is put back.
        if (video.getRecord() != null
                && video.getRecord().getVideoClips() != null
                && video.getRecord().getVideoClips().size() > 0) {
            removeVideoMagics();
        } else {
            restoreMagics();
        }
    }

    private void removeVideoMagics() {
        // hasVideoMagic is cleared after filtering so repeated calls with clips do not filter
        // again; restoreMagics sets it back.
        if (hasVideoMagic) {
            ArrayList<MagicInfo> magicInfoList = new ArrayList<>(magicInfos);
            Iterator<MagicInfo> iterator = magicInfoList.iterator();
            while (iterator.hasNext()) {
                MagicInfo magicInfo = iterator.next();
                if (magicInfo.magicBean.magicType == 1) {
                    iterator.remove();
                }
            }
            magicAdapter.updateData(magicInfoList);
            magicsRemoved = true;
            hasVideoMagic = false;
        }
    }

    private boolean hasVideoMagic(List<MagicInfo> magicInfos) {

        for (MagicInfo mi : magicInfos) {
            if (mi.magicBean.magicType == 1) {
                return true;
            }
        }
        return false;
    }

    private void restoreMagics() {
        if (magicsRemoved) {
            magicAdapter.setData(magicInfos);
            magicsRemoved = false;
            hasVideoMagic = true;
        }
    }

    private void updateAdapterData() {
        if (magicAdapter != null) {
            magicAdapter.selectMagic(video.getMagic());
        }
    }

    public void onTabChanged(String tabId) {
        // Re-applies the video's selected magic unless this view belongs to the given tab. Passing
        // null refreshes every tab, since equals(null) is false.
        if (!this.tabId.equals(tabId)) {
            updateAdapterData();
        }
    }

    public interface MagicCategoryClickListener {
        void onMagicSelected(MagicInfo magicInfo);

        void onMagicUnselected(MagicInfo magicInfo);

    }
}
