/*
 * Chooses and applies the video's filter as a preparation step. start() loads the built-in and
 * downloaded filter lists, hands them to sceneHelper and keeps its own copies. It then picks a
 * FilterInfo by name. When the video's filter comes from the source or the video is of resource
 * type 3 or 4, a missing downloaded entry is fetched via DownloadManager, then unzipped and
 * inserted by position. applyFilter writes a Filter into the video, selects it in sceneHelper,
 * marks the task COMPLETED and reports 100 and completion.
 */
package com.ali.android.record.controller.recorder.task.step;

import android.text.TextUtils;

import com.ali.android.record.bean.FilterInfo;
import com.ali.android.record.controller.module.data.FilterLoader;
import com.ali.android.record.controller.panel.task.model.TaskProgress;
import com.ali.android.record.nier.model.Filter;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.SpUtil;

import java.util.ArrayList;

public class FilterTask extends PrepareStep {

    /**
     * 内置滤镜
     */
    private ArrayList<FilterInfo> builtinFilters = new ArrayList<>();

    /**
     * 下载列表
     */
    private ArrayList<FilterInfo> downloadedFilters = new ArrayList<>();

    /**
     * 素材滤镜
     */
    private FilterInfo currentFilter;


    /**
     * 下载信息监听
     */
    private DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onPending(DownloadInfo mDownloadInfo) {

        }

        @Override
        public void onStart(DownloadInfo mDownloadInfo) {
            currentFilter.download = 0;
        }

        @Override
        public void onProgress(DownloadInfo mDownloadInfo) {
            currentFilter.download = 1;

            // Forwards the raw download percentage; the dispatcher scales it into the overall
            // figure.
            if (stepListener != null) {
                stepListener.onTaskProgress(FilterTask.this, mDownloadInfo.progress);
            }
        }

        @Override
        public void onSuccess(DownloadInfo mDownloadInfo) {
            // This task treats onSuccess as the end of the download. It unzips the archive named by
            // md5, inserts the filter into the downloaded list and applies it, which completes the
            // task.
            unzipFilter(currentFilter.filterBean.md5);

            currentFilter.download = 2;
            currentFilter.selected = 1;

            // 按位置插入已下载列表
            for (int i = 0; i < downloadedFilters.size(); i++) {
                FilterInfo filterBean = downloadedFilters.get(i);
                if (filterBean.pos > currentFilter.pos) {
                    downloadedFilters.add(i, currentFilter);
                    break;
                } else if (filterBean.pos < currentFilter.pos) {
                    if (i == downloadedFilters.size() - 1) {
                        downloadedFilters.add(currentFilter);
                    }
                }
            }

            // The updated lists go back to the panel before the filter is applied, so the new
            // entry is present when it is selected.
            sceneHelper.setFilters(builtinFilters, downloadedFilters);
            applyFilter(currentFilter);
        }

        @Override
        public void onCancel(DownloadInfo mDownloadInfo) {

        }

        @Override
        public void onFailure(DownloadInfo mDownloadInfo) {
            currentFilter.download = 0;
        }

        @Override
        public void onError(DownloadInfo mDownloadInfo) {
            currentFilter.download = 0;
        }
    };

    @Override
    public void start() {
        FilterLoader.loadFilters((builtInFilters, downloadFilters) -> {
            // The panel always gets the loader's lists, whatever the video type.
            sceneHelper.setFilters(builtInFilters,downloadFilters);

            if (!VideoTypeUtil.isResType6(video)) {
                // Local copies are replaced only when the loader returns a non-empty list; an
                // empty result keeps the previous contents.
                if (!CollectionUtils.isEmpty(builtInFilters)) {
                    builtinFilters.clear();
                    builtinFilters.addAll(builtInFilters);
                }

                if (!CollectionUtils.isEmpty(downloadFilters)) {
                    downloadedFilters.clear();
                    downloadedFilters.addAll(downloadFilters);
                }
                Filter filter = video.getFilter();
                // Defaults to "original" and is lowercased; findByName compares with equals, so
                // case matters.
                String name = "original";
                if (filter != null && filter.getName() != null) {
                    name = filter.getName().toLowerCase();
                }
                // This is the only branch that calls onTaskStart and can download. A downloaded
                // match is applied directly; otherwise the built-in entry is downloaded, and with
                // no built-in entry either the task completes without a filter.
                if (VideoTypeUtil.isResType3Or4(video) || (filter != null && filter.isFromSource())) {
                    stepListener.onTaskStart(this);
                    currentFilter = findByName(downloadedFilters, name);
                    if (currentFilter == null) {
                        currentFilter = findByName(builtinFilters, name);
                        if (currentFilter == null) {
                            applyFilter(null);
                        } else {
                            FilterTask.this.downloadFilter(currentFilter);
                        }
                    } else {
                        applyFilter(currentFilter);
                    }
                } else if (filter == null) {
                    // With no filter on the video, the last filter name saved in preferences is
                    // used, defaulting to "original". It is looked up only in the downloaded list,
                    // and a miss applies null.
                    String lastName = SpUtil.getString("pre_key_last_filter_name", "original");
                    currentFilter = findByName(downloadedFilters, lastName);
                    applyFilter(currentFilter);
                } else {
                    // Searches the downloaded list only; a miss reaches applyFilter(null), which
                    // completes the task without setting a filter.
                    currentFilter = findByName(downloadedFilters, name);
                    applyFilter(currentFilter);
                }
            }
        });
    }

    @Override
    public void release() {
        // Resumes timeline recording and cancels any download keyed by the current filter's plain
        // url.
        timeline.resumeRecord();
        if (currentFilter != null && currentFilter.filterBean != null) {
            DownloadManager.getInstance().cancel(currentFilter.filterBean.url);
        }
    }

    @Override
    public void unregisterListener() {
        // Called by the dispatcher once the task completes, so download events stop reaching this
        // task.
        DownloadManager.getInstance().removeListener(downloadListener);
    }



    private FilterInfo findByName(ArrayList<FilterInfo> filters, String name) {
        // Returns null for an empty list or empty name; otherwise returns the first entry whose
        // bean name matches.
        if (!CollectionUtils.isEmpty(filters) && !TextUtils.isEmpty(name)) {
            for (FilterInfo filter : filters) {
                if (filter.filterBean != null && name.equals(filter.filterBean.name)) {
                    return filter;
                }
            }
        }
        return null;
    }

    private void downloadFilter(FilterInfo filter) {
        if (filter != null && filter.filterBean != null) {
            DownloadRequest request = new DownloadRequest();
            // The archive is named by md5, which is the same path unzipFilter later reads.
            request.filePath = StoragePaths.getFilterDir() + filter.filterBean.md5 + ".zip";
            // The timestamp query parameter makes each request URL distinct.
            request.url = filter.filterBean.url + "?" + System.currentTimeMillis();
            DownloadManager.getInstance().enqueue(request);
            DownloadManager.getInstance().addListener(downloadListener);
        }
    }

    private void unzipFilter(String filterName) {
        // Exceptions are printed and swallowed, so onSuccess still goes on to apply the filter
        // when unzipping fails.
        try {
            String zipPath = StoragePaths.getFilterDir() + filterName + ".zip";
            FileUtils.unzip(zipPath, StoragePaths.getFilterDir());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void applyFilter(final FilterInfo filter) {
        // A cancelled task returns without reporting anything, so the dispatcher never advances
        // past it.
        if (state.state != TaskProgress.CANCELLED) {
            if (filter != null) {
                Filter currentFilter = new Filter();
                currentFilter.setId(filter.filterBean.id);
                currentFilter.setMd5(filter.filterBean.md5);
                currentFilter.setName(filter.filterBean.name);
                currentFilter.setPreview(filter.filterBean.preview);
                currentFilter.setUrl(filter.filterBean.url);
                currentFilter.setVersion(filter.filterBean.version);
                // pos is shifted to a zero-based index; for example, pos 3 is stored as index 2.
                currentFilter.setIndex(filter.pos - 1);
                currentFilter.setPath(filter.path);
                video.setFilter(currentFilter);

                if (sceneHelper != null) {
                    sceneHelper.selectFilterInfo(filter, true);
                }
            }
            // Reached with a null filter too, which completes the task without changing the video.
            state.state = TaskProgress.COMPLETED;
            stepListener.onTaskProgress(this, 100);
            stepListener.onTaskComplete(this);
        }
    }

}
