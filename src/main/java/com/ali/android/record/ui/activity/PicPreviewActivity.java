/*
 * Pager over local pictures where the user checks or unchecks each picture, up to ten selections.
 * The media list comes through the ParamCache singleton with a header item at index 0, which is
 * stripped on entry and put back on exit; the selected list comes as a parcelable intent extra and
 * goes back as the activity result. The number on the badge comes from each item's
 * selectedPosition, so positions must stay in step with the order of selectedList.
 */
package com.ali.android.record.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.helper.ParamCache;
import com.ali.android.record.ui.adapter.PicturePreviewAdapter;
import com.ali.android.record.ui.widget.PicSelectedStateView;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.common.BaseLifeCycleActivity;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;

import java.util.ArrayList;

public class PicPreviewActivity extends BaseLifeCycleActivity {

    private ArrayList<LocalMedia> mediaList = new ArrayList<>();
    private ArrayList<LocalMedia> selectedList = new ArrayList<>();

    private ImageView closeButton;
    private ViewPager viewPager;
    private PicSelectedStateView selectedStateView;

    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RecordAnalytics.reportRecPicPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RecordAnalytics.reportRecPicPreviewDetail();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.pic_preview_close);
        viewPager = (ViewPager) findViewById(R.id.pic_preview_viewpager);
        selectedStateView = (PicSelectedStateView) findViewById(R.id.item_pic_preview_state);
    }

    /**
     * The incoming index counts the header, so one is subtracted; for example, extra 3 opens pager
     * page 2, the third real picture.
     */
    private void initData() {
        // 初始化数据
        currentIndex = getIntent().getIntExtra("key_local_pic_current", 0) - 1;
        mediaList = (ArrayList<LocalMedia>) ParamCache.getInstance().get("key_local_pic_list");
        if (!CollectionUtils.isEmpty(mediaList)) {
            // Index 0 is a header placeholder, which onBackPressed re-creates with type -1; after
            // removal, pages line up with the getPosition() - 1 slots that toggleSelection writes
            // to.
            mediaList.remove(0);
        }
        selectedList = getIntent().getParcelableArrayListExtra("key_local_pic_selected_list");
        PicturePreviewAdapter picturePreviewAdapter = new PicturePreviewAdapter(this, mediaList);
        viewPager.setAdapter(picturePreviewAdapter);
        viewPager.setCurrentItem(currentIndex);
        updateSelectedState(currentIndex);
        // The whole cache is cleared, not only this key, once the adapter holds the list.
        ParamCache.getInstance().clear();
    }

    private void initListeners() {
        closeButton.setOnClickListener(v -> {
            onBackPressed();
            RecordAnalytics.reportPictureAction("close");
        });
        selectedStateView.setOnClickListener(v -> toggleSelection());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateSelectedState(position);
                RecordAnalytics.reportPictureAction("slide");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Badge taps are ignored while a drag is in progress, so a swipe cannot toggle a
                // picture.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    selectedStateView.setClickable(false);
                } else {
                    selectedStateView.setClickable(true);
                }
            }
        });
    }

    /**
     * The badge shows a 1-based order, so selectedPosition 0 reads 1; unchecked items get an empty
     * badge, and an index past the list leaves the badge as it was.
     */
    private void updateSelectedState(int index) {
        if (!CollectionUtils.isEmpty(mediaList) && index < mediaList.size()) {
            LocalMedia localMedia = mediaList.get(index);
            selectedStateView.setSelected(localMedia.isChecked());
            selectedStateView.setText(localMedia.isChecked() ? String.valueOf(localMedia.getSelectedPosition() + 1) : "");
        }
    }

    private void toggleSelection() {
        if (!CollectionUtils.isEmpty(mediaList)) {
            // The item is read by pager page, but written back by getPosition() - 1; both must
            // name the same slot.
            LocalMedia localMedia = mediaList.get(currentIndex);
            // Guards the set calls below against a position past the end of the list.
            if (localMedia.getPosition() - 1 < mediaList.size()) {
                if (localMedia.isChecked()) {
                    // 移除元素
                    selectedStateView.setSelected(false);
                    selectedStateView.setText("");
                    localMedia.setChecked(false);
                    localMedia.setSelectedPosition(-1);
                    // The remaining selections are then renumbered 0..n-1 in list order; removing
                    // the second of three moves the third from 2 to 1, so its badge reads 2.
                    selectedList.remove(localMedia);
                    // 替换 mediaList 中对应元素 selected
                    mediaList.set(localMedia.getPosition() - 1, localMedia);
                    for (int i = 0; i < selectedList.size(); i++) {
                        LocalMedia selected = selectedList.get(i);
                        selected.setSelectedPosition(i);
                        // Each renumbered item is written back to its slot so the adapter's list
                        // carries the new numbers; contains relies on LocalMedia equality.
                        if (mediaList.contains(selected) && selected.getPosition() - 1 < mediaList.size()) {
                            mediaList.set(selected.getPosition() - 1, selected);
                        }
                    }
                    RecordAnalytics.reportPictureAction("cancel");
                } else if (selectedList.size() == 10) {
                    // The cap is checked only for unchecked items, so unchecking still works at
                    // the limit.
                    ToastUtils.showToastRes(R.string.record_selected_limits_max);
                } else if (selectedList.contains(localMedia)) {
                    ToastUtils.showToastRes(R.string.record_has_selected);
                } else {
                    // 添加元素 排序顺序排序
                    selectedStateView.setSelected(true);
                    // The new number is the count before adding plus one; with two selected the
                    // badge reads 3 and selectedPosition becomes 2.
                    selectedStateView.setText(String.valueOf(selectedList.size() + 1));
                    localMedia.setChecked(true);
                    selectedList.add(localMedia);
                    localMedia.setSelectedPosition(selectedList.size() - 1);
                    mediaList.set(localMedia.getPosition() - 1, localMedia);
                    RecordAnalytics.reportPictureAction("select");
                }
            }
        }
    }

    /**
     * Reached from both back and the close button. A new type -1 header goes back to index 0 and
     * the list is stored again in ParamCache, so the caller gets the layout it sent with updated
     * checked states; an empty list is not stored, since initData cleared the cache. The selected
     * list is returned with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        LocalMedia header = new LocalMedia();
        header.setType(-1);
        if (!CollectionUtils.isEmpty(mediaList)) {
            mediaList.add(0, header);
            ParamCache.getInstance().put("key_local_pic_list", mediaList);
        }
        intent.putParcelableArrayListExtra("key_local_pic_selected_list", selectedList);
        setResult(RESULT_OK, intent);
        finish();
    }
}
