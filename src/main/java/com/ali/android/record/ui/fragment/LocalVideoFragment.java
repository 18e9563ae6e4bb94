/*
 * Lists device videos in a three-column grid led by a placeholder cell that opens the system video
 * picker. Whichever video is tapped or picked goes to the crop screen with its path, its duration
 * and the topic of the Video given to newInstance. Views are built in onActivityCreated, and the
 * refresh listener runs loadVideos, whose scan callback fills the grid. Picked files are accepted
 * only when an extractor finds a video track in them.
 */
package com.ali.android.record.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ali.android.R;
import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.controller.capture.album.LocalMediaFetcher;
import com.ali.android.record.nier.component.FileChooser;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.LocalMediaGridAdapter;
import com.ali.android.record.ui.widget.GridSpacingDecoration;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.RecordNav;
import com.garbeto.media.facade.MediaFileInfo;
import com.garbeto.media.nier.util.MediaUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.smartrefreshlayout.c.c;

import java.io.IOException;
import java.util.List;

public class LocalVideoFragment extends Fragment {
    private View rootView;
    private LocalMediaGridAdapter adapter;
    private FragmentActivity activity;
    private SmartRefreshLayout refreshLayout;
    /**
     * May be null, in which case onVideoSelected passes an empty topic.
     */
    private Video video;
    private String sourceTag;

    /**
     * The refresh listener reloads the grid by calling loadVideos.
     */
    private c refreshListener = layout -> loadVideos();

    /**
     * The placeholder cell leads to the picker; any other cell goes to the crop screen and is
     * reported to analytics.
     */
    private LocalMediaGridAdapter.MediaActionListener adapterListener = new LocalMediaGridAdapter.MediaActionListener() {
        @Override
        public void onMoreClick() {
            pickVideo();
        }

        @Override
        public void onMediaClick(LocalMedia media) {
            onVideoSelected(media);
            RecordAnalytics.reportLocalSelect();
        }
    };

    /**
     * The Video is kept in a plain field, not in the fragment arguments.
     */
    public static LocalVideoFragment newInstance(Video video) {
        LocalVideoFragment fragment = new LocalVideoFragment();
        fragment.video = video;
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local_video, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity must be set before initViews, because the layout manager and adapter are
        // built with it.
        activity = this.getActivity();
        initViews();
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.local_video_refresh_layout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        int spacing = ScreenUtils.dpToPx(1.0F);
        GridSpacingDecoration decoration = new GridSpacingDecoration(3, spacing);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        adapter = new LocalMediaGridAdapter(activity);
        adapter.setListener(adapterListener);
        recyclerView.setAdapter(adapter);

        refreshLayout.a(refreshListener);
        refreshLayout.h(300);
    }

    private void loadVideos() {
        LocalMediaFetcher.fetchVideos(new LocalMediaFetcher.FetchListener() {
            @Override
            public void onScanned(List<LocalMedia> medias) {
                refreshLayout.j();
                refreshLayout.c(false);
                // Placeholder cell that opens the system picker
                LocalMedia media = new LocalMedia();
                media.setType(-1);
                medias.add(0, media);
                adapter.setItems(medias);
            }

            @Override
            public void onPageLoaded(int page, List<LocalMedia> data) {
                // Only page 0 is redrawn here, starting at row 1 to skip the placeholder, e.g. 20
                // items redraw rows 1 to 20.
                if (page == 0) {
                    adapter.notifyItemRangeChanged(1, data.size());
                }
            }
        });
    }

    public void onVideoSelected(LocalMedia media) {
        // A stored duration of 0 is replaced by reading the duration from the file through
        // MediaFileInfo.
        long duration = media.getDuration();
        if (duration == 0) {
            MediaFileInfo info = new MediaFileInfo(media.getPath());
            duration = info.getDuration();
        }
        RecordNav.navigateToCrop(activity, media.getPath(), video != null ? video.getTopic() : "", sourceTag, duration);
    }

    private void pickVideo() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            FileChooser.pickFile(getActivity(), intent, path -> {
                if (!TextUtils.isEmpty(path)) {
                    try {
                        // A result of -1 from selectVideoTrack rejects the file with the same
                        // toast shown when opening the extractor throws IOException.
                        if (MediaUtils.selectVideoTrack(MediaUtils.createExtractor(path)) == -1) {
                            ToastUtils.showToastRes(R.string.record_local_load_type_fail);
                            return;
                        }
                        LocalMedia media = new LocalMedia();
                        media.setPath(path);
                        onVideoSelected(media);
                    } catch (IOException e) {
                        ToastUtils.showToastRes(R.string.record_local_load_type_fail);
                        return;
                    }
                }

            });
        } catch (Exception e) {
            // Failures while starting the chooser are only printed.
            e.printStackTrace();
        }

    }
}
