/*
 * Shows the device's images in a three-column grid with a horizontal strip of chosen pictures, and
 * keeps two lists in step: localMediaList backs the grid and selectedMediaList holds the picks in
 * the order they were made. Views and listeners are built lazily, once the view exists and the
 * fragment is visible to the user. After that, the refresh lambda runs loadMedia for the first
 * page, and scrolling near the end pulls further pages. Picks come from the grid adapter, the
 * strip adapter, the preview screen and the system picker. Each of these paths updates both lists,
 * the strip's visibility and selectCallback.
 */
package com.ali.android.record.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ali.android.R;
import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.controller.listener.MediaListListener;
import com.ali.android.record.controller.listener.MediaSelectListener;
import com.ali.android.record.controller.capture.album.LocalMediaFetcher;
import com.ali.android.record.controller.capture.album.MediaBatchLoader;
import com.ali.android.record.helper.ParamCache;
import com.ali.android.record.nier.component.FileChooser;
import com.ali.android.record.nier.component.PicPreviewLauncher;
import com.ali.android.record.ui.adapter.LocalPictureAdapter;
import com.ali.android.record.ui.adapter.SelectedPictureAdapter;
import com.ali.android.record.ui.widget.GridSpacingDecoration;
import com.ali.android.record.utils.RecordAnalytics;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.DeviceUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.smartrefreshlayout.c.c;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalPictureFragment extends Fragment {

    private View rootView;

    private FragmentActivity hostActivity;
    private RecyclerView recyclerView;
    private LinearLayout selectedLayout;
    private RecyclerView selectedRecyclerView;
    private LocalPictureAdapter adapter;
    private SelectedPictureAdapter selectedAdapter;

    private GridLayoutManager gridLayoutManager;
    private LocalMediaFetcher mediaLoader;
    /**
     * Grid items; code writes an item back with set(media.getPosition(), media), so an item's
     * position is its index here, and index 0 holds the picker placeholder after a first-page
     * load.
     */
    private ArrayList<LocalMedia> localMediaList;
    /**
     * Picks in selection order; the removal handlers and pickImage keep each item's
     * selectedPosition equal to its index in this list.
     */
    private ArrayList<LocalMedia> selectedMediaList;
    /**
     * loadingMore blocks a second loadMore while one is pending; hasMore is set true by every
     * first-page result and false once a further page comes back empty.
     */
    private boolean loadingMore;
    private boolean hasMore;

    private SmartRefreshLayout refreshLayout;
    private RelativeLayout selectedHint;

    private MediaListListener selectCallback;
    /**
     * Starts true and is flipped by the first getAndSet in updateHintVisibility, so the hint can
     * show once per fragment instance.
     */
    private AtomicBoolean firstSelectPending = new AtomicBoolean(true);
    /**
     * Together with the user-visible hint these decide in loadIfReady whether to build views;
     * onDestroyView resets both so a recreated view is built again.
     */
    private boolean dataLoaded;
    private boolean viewCreated;

    /**
     * The lists are created once per instance and are not cleared in onDestroyView, so their
     * contents outlive a destroyed view.
     */
    public LocalPictureFragment() {
        localMediaList = new ArrayList<>();
        selectedMediaList = new ArrayList<>();
    }

    /**
     * The callback receives the whole selectedMediaList after every change to it; it may stay
     * null, and each call site checks for that.
     */
    public void setSelectCallback(MediaListListener callback) {
        this.selectCallback = callback;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local_picture, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Posting defers the first load past onActivityCreated, which is where hostActivity,
        // needed by the layout managers and adapters in initViews, is assigned.
        view.post(this::loadIfReady);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        hostActivity = getActivity();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Looks up every view from rootView and builds the three-column grid with 1dp spacing plus the
     * horizontal strip; gridLayoutManager is kept in a field because the scroll listener reads its
     * last visible position.
     */
    private void initViews() {
        recyclerView = rootView.findViewById(R.id.local_picture_recyclerView);
        selectedLayout = rootView.findViewById(R.id.local_picture_selected_layout);
        selectedRecyclerView = rootView.findViewById(R.id.local_picture_selected_recyclerView);
        refreshLayout = rootView.findViewById(R.id.local_pic_refresh_layout);
        selectedHint = rootView.findViewById(R.id.selected_pic_hint);

        recyclerView.setHasFixedSize(true);
        int spacing = ScreenUtils.dpToPx(1.0F);
        GridSpacingDecoration decoration = new GridSpacingDecoration(3, spacing);
        recyclerView.addItemDecoration(decoration);

        gridLayoutManager = new GridLayoutManager(hostActivity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        selectedRecyclerView.setLayoutManager(selectedLayoutManager);

        adapter = new LocalPictureAdapter(hostActivity, recyclerView);
        recyclerView.setAdapter(adapter);

        selectedAdapter = new SelectedPictureAdapter(hostActivity);
        selectedRecyclerView.setAdapter(selectedAdapter);
        refreshLayout.h(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before the view exists; loadIfReady then does nothing and the post from
        // onViewCreated retries.
        loadIfReady();
    }

    /**
     * Runs initData at most once per created view: the flag is set here and cleared only in
     * onDestroyView.
     */
    private void loadIfReady() {
        if (viewCreated && getUserVisibleHint() && !dataLoaded) {
            initData();
            dataLoaded = true;
        }
    }

    private void initData() {
        // initViews must run first, because setListeners attaches to the views and adapters it
        // creates.
        initViews();
        setListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        dataLoaded = false;
    }

    private void setListeners() {
        refreshLayout.a((c) layout -> loadMedia());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Counts the items past the last visible one, e.g. 60 items with position 55
                // visible gives 5, under 6, so the next page is requested; this is checked only
                // when the scroll state changes.
                int last = localMediaList.size() - gridLayoutManager.findLastVisibleItemPosition();
                if (!loadingMore && hasMore && last < 6) {
                    loadMoreMedia();
                }

            }
        });
        adapter.setCallback(new MediaSelectListener() {
            @Override
            public void onMediaAdded(LocalMedia media) {
                selectedMediaList.add(media);
                updateHintVisibility();
                // Skips the write-back when the item's position lies past the end of the grid
                // list.
                if (media.getPosition() <= localMediaList.size() - 1) {
                    localMediaList.set(media.getPosition(), media);
                }
                selectedLayout.setVisibility(View.VISIBLE);
                selectedAdapter.addMedia(media);
                // The new pick was appended, so the strip scrolls to its last entry.
                selectedRecyclerView.scrollToPosition(selectedMediaList.size() - 1);
                if (selectCallback != null) {
                    selectCallback.onSelectionChanged(selectedMediaList);
                }

                RecordAnalytics.reportPictureEvent("select");
            }

            @Override
            public void onMediaRemoved(LocalMedia media) {
                selectedMediaList.remove(media);
                hideHint();
                localMediaList.set(media.getPosition(), media);
                // Renumbers the remaining picks, e.g. removing B from [A, B, C] gives C
                // selectedPosition 1, and writes each pick back into the grid list at its grid
                // index.
                for (int position = 0; position < selectedMediaList.size(); position++) {
                    LocalMedia selectMedia = selectedMediaList.get(position);
                    selectMedia.setSelectedPosition(position);
                    if (localMediaList.contains(selectMedia)) {
                        localMediaList.set(selectMedia.getPosition(), selectMedia);
                    }
                }

                // The removed item still holds its old selectedPosition, because the loop above
                // renumbered only the items that remain.
                selectedRecyclerView.scrollToPosition(media.getSelectedPosition());
                selectedAdapter.removeMedia(media);
                if (selectedMediaList.size() == 0) {
                    selectedLayout.setVisibility(View.GONE);
                }

                if (selectCallback != null) {
                    selectCallback.onSelectionChanged(selectedMediaList);
                }

                RecordAnalytics.reportPictureEvent("delete");
            }

            @Override
            public void onMediaSelected(LocalMedia media) {
                // Taps arriving in quick succession are ignored.
                if (DeviceUtils.isFastClick()) {
                    return;
                }
                // Type -1 marks the cell that opens the system picker
                if (media.getType() == -1) {
                    pickImage();
                } else {

                    // The grid list is handed to the preview through ParamCache under this key;
                    // the result callback reads it back under the same key, and clear() is called
                    // once it has been read.
                    ParamCache.getInstance().put("key_local_pic_list", localMediaList);
                    PicPreviewLauncher.launch(getActivity(), media.getPosition(), selectedMediaList,
                            selectedResult -> {
                                localMediaList = (ArrayList<LocalMedia>) ParamCache.getInstance().get("key_local_pic_list");
                                // The preview's result replaces the selection wholesale, and both
                                // adapters and the strip are rebuilt from it.
                                selectedMediaList = selectedResult;
                                updateHintVisibility();
                                adapter.setItems(localMediaList);

                                adapter.setSelectedItems(selectedMediaList);

                                if (selectedMediaList.size() > 0) {
                                    selectedLayout.setVisibility(View.VISIBLE);
                                } else {
                                    selectedLayout.setVisibility(View.GONE);
                                }
                                selectedAdapter.setMedia(selectedMediaList);
                                if (selectCallback != null) {
                                    selectCallback.onSelectionChanged(selectedMediaList);
                                }

                                ParamCache.getInstance().clear();
                            }
                    );
                    RecordAnalytics.reportPictureEvent("preview");
                }
            }
        });

        // The strip only reports removals; its add and select callbacks have empty bodies.
        selectedAdapter.setOnSelectionListener(new MediaSelectListener() {
            @Override
            public void onMediaAdded(LocalMedia media) {
            }

            @Override
            public void onMediaRemoved(LocalMedia media) {
                selectedMediaList.remove(media);
                hideHint();
                if (localMediaList.contains(media)) {
                    localMediaList.set(media.getPosition(), media);
                }

                for (int position = 0; position < selectedMediaList.size(); position++) {
                    LocalMedia selectMedia = selectedMediaList.get(position);
                    selectMedia.setSelectedPosition(position);
                    if (localMediaList.contains(selectMedia)) {
                        localMediaList.set(selectMedia.getPosition(), selectMedia);
                    }
                }

                selectedLayout.setVisibility(selectedMediaList.size() > 0 ? View.VISIBLE : View.GONE);
                // A view holder is looked up only for positions other than 0, the placeholder
                // cell; findViewHolderForAdapterPosition returns null for cells not laid out, so
                // toggleSelection may get null.
                LocalPictureAdapter.PictureViewHolder viewHolder = null;
                if (media.getPosition() != 0) {
                    viewHolder = (LocalPictureAdapter.PictureViewHolder) recyclerView.findViewHolderForAdapterPosition(media.getPosition());
                }
                adapter.toggleSelection(media.getPosition(), media, false, viewHolder);

                if (selectCallback != null) {
                    selectCallback.onSelectionChanged(selectedMediaList);
                }
                RecordAnalytics.reportPictureEvent("delete");
            }

            @Override
            public void onMediaSelected(LocalMedia media) {
            }
        });
    }

    /**
     * The hint shows only when exactly one item is selected and this is the first time; every
     * other case goes to hideHint.
     */
    private void updateHintVisibility() {
        if (selectedMediaList.size() == 1 && firstSelectPending.getAndSet(false)) {
            ViewUtils.setVisibility(selectedHint, View.VISIBLE);
        } else {
            hideHint();
        }
    }

    /**
     * With exactly one pick left the hint stays up; it is hidden for any other count.
     */
    private void hideHint() {
        if (ViewUtils.isVisible(selectedHint) && selectedMediaList.size() != 1) {
            ViewUtils.setVisibility(selectedHint, View.GONE);
        }
    }

    /**
     * Opens the system chooser for openable images. The returned path is checked against the
     * ten-pick cap, against picks already made (compared by LocalMedia equality) and with
     * MediaBatchLoader.isValidImage, in that order, before it is added.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            FileChooser.pickFile(getActivity(), intent, path -> {
                if (!TextUtils.isEmpty(path)) {
                    // Ten picks is the cap; an eleventh attempt shows a toast and adds nothing.
                    if (selectedMediaList.size() == 10) {
                        ToastUtils.showToastRes(R.string.record_selected_limits_max);
                        return;
                    }
                    LocalMedia media = new LocalMedia();
                    media.setPath(path);
                    if (selectedMediaList.contains(media)) {
                        ToastUtils.showToastRes(R.string.record_has_selected);
                        return;
                    }
                    if (!MediaBatchLoader.isValidImage(media)) {
                        ToastUtils.showToastRes(R.string.record_local_load_pic_fail);
                        return;
                    }
                    // When the file is already in the grid, its grid index becomes its position
                    // and the grid cell is updated through toggleSelection.
                    if (localMediaList.contains(media)) {
                        int position = localMediaList.indexOf(media);
                        media.setPosition(position);
                        LocalPictureAdapter.PictureViewHolder viewHolder = null;
                        if (media.getPosition() != 0) {
                            viewHolder = (LocalPictureAdapter.PictureViewHolder) recyclerView.findViewHolderForAdapterPosition(media.getPosition());
                        }
                        adapter.toggleSelection(media.getPosition(), media, false, viewHolder);
                    }
                    media.setChecked(true);
                    // The new pick's selectedPosition is the index it will take at the end of the
                    // selection, e.g. 3 when three items are already picked.
                    media.setSelectedPosition(selectedMediaList.size());
                    if (localMediaList.contains(media)) {
                        localMediaList.set(media.getPosition(), media);
                    }
                    selectedMediaList.add(media);
                    selectedLayout.setVisibility(View.VISIBLE);
                    selectedAdapter.addMedia(media);
                    adapter.setSelectedItems(selectedMediaList);

                    selectedRecyclerView.scrollToPosition(selectedMediaList.size() - 1);
                    if (selectCallback != null) {
                        selectCallback.onSelectionChanged(selectedMediaList);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while starting the chooser are only printed.
            e.printStackTrace();
        }
    }

    private void loadMedia() {
        // A new fetcher is created on each refresh, and loadMoreMedia continues paging from
        // whichever fetcher was created last.
        mediaLoader = new LocalMediaFetcher();
        mediaLoader.fetchImages((page, data) -> {
                            // Set before the data check, so an empty first page still leaves
                            // paging enabled.
                            hasMore = true;
                            refreshLayout.c(false);
                            refreshLayout.j();
                            // A null or empty first page leaves the grid and the current selection
                            // as they were.
                            if (!CollectionUtils.isEmpty(data)) {
                                // A first page replaces the grid, so the picker placeholder and the
                                // selection reset happen each time and the placeholder exists once,
                                // at index 0.
                                localMediaList.clear();
                                if (CollectionUtils.isEmpty(localMediaList)) {
                                    selectedMediaList.clear();
                                    selectedAdapter.clearMedia();
                                    localMediaList.clear();
                                    // Placeholder cell that opens the system picker
                                    LocalMedia media = new LocalMedia();
                                    media.setType(-1);
                                    data.add(0, media);
                                }
                                localMediaList.addAll(data);
                                adapter.setItems(localMediaList);
                                adapter.setSelectedItems(selectedMediaList);
                                // The selection was just cleared above, so the strip is hidden.
                                selectedLayout.setVisibility(View.GONE);

                                if (selectCallback != null) {
                                    selectCallback.onSelectionChanged(selectedMediaList);
                                }

                            }
                        }
                );
    }

    /**
     * Does nothing until loadMedia has created a fetcher; appended pages are added as-is, without
     * a placeholder cell.
     */
    private void loadMoreMedia() {
        if (mediaLoader != null) {
            loadingMore = true;
            mediaLoader.loadMore((page, data) -> {
                loadingMore = false;
                if (!CollectionUtils.isEmpty(data)) {
                    localMediaList.addAll(data);
                    adapter.setItems(localMediaList);
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            });
        }

    }
}
