/*
 * Lists filters with a preview, name, download state and selection, and runs the
 * download-then-select flow from clicks. A click on a downloaded filter (state 2) selects it. A
 * click on a filter that is not downloaded (state 0) queues a download through DownloadManager and
 * registers a listener for it. That listener updates the tile and, on success, unzips the archive
 * into the filter directory, selects the filter and notifies the listener. Selection is held both
 * in each FilterInfo.selected flag and in selectedPosition, and selectFilter keeps the two in
 * step. Holders on screen are updated in place, and other holders pick up changes when they are
 * rebound.
 */
package com.ali.android.record.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.bean.FilterInfo;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.widget.loading.MageLoadingView;

import java.util.List;

/**
 * 滤镜列表适配器
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Optional; selection still changes when it is null.
     */
    private FilterSelectionListener listener;
    /**
     * Used to find visible holders for in-place updates and as the context for error toast text.
     */
    private RecyclerView            recyclerView;
    private List<FilterInfo>        filters;
    /**
     * 当前选中的位置
     */
    private int                     selectedPosition;

    /**
     * The list is stored as given, and its FilterInfo objects are mutated as download and
     * selection state change.
     */
    public FilterAdapter(RecyclerView recyclerView, List<FilterInfo> filters) {
        this.recyclerView = recyclerView;
        this.filters = filters;
    }

    public void setListener(FilterSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the index; it changes no selected flag and redraws nothing. The next
     * selectFilter clears the flag of whichever item sits here, and the default 0 targets the
     * first item.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.lf_ugc_publish_record_filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FilterInfo info = filters.get(position);
        final FilterViewHolder viewHolder = (FilterViewHolder)holder;

        // For defaultData 1, preview holds a drawable resource id as a decimal string, which is
        // parsed with Integer.valueOf. Other filters load preview as a URI, with a fallback
        // drawable and the image storage directory.
        if (info.defaultData == 1) { // 默认滤镜
            ImageBinder.bindUrlWithPlaceholder(viewHolder.icon, null,
                Integer.valueOf(info.filterBean.preview).intValue());
        } else {
            ImageBinder.dispatchRequest(
                ImageBinder.BindRequest.builder().view(viewHolder.icon).uri(info.filterBean.preview)
                    .defaultResource(R.drawable.ugc_icon_filter_default)
                    .storage(StoragePaths.getImageDir()).build());
        }
        // 设置滤镜名称
        String filterName = StringUtils.capitalize(info.filterBean.name);
        // The name is capitalized with StringUtils.capitalize before it is shown.
        viewHolder.nameText.setText(filterName);

        // 设置滤镜下载状态
        updateDownloadState(viewHolder, info.download);
        // 设置滤镜选中状态
        updateSelectedState(viewHolder, info.selected);

        // The position captured here is the one at bind time, and it is passed on to both
        // selection and the download callbacks.
        viewHolder.icon.setOnClickListener(v -> {
            handleClick(info, viewHolder, position);
        });
    }

    private void handleClick(FilterInfo info, FilterViewHolder holder, int position) {
        // The states are 0 not downloaded, 1 downloading and 2 downloaded. A click in state 1
        // matches neither branch and does nothing.
        if (info.download == 2) {
            // 点击已下载的，选中滤镜效果
            if (info.selected != 1) {
                // 更新选中滤镜
                selectFilter(position);
                // 回调通知滤镜被选中
                if (listener != null) {
                    listener.onFilterSelected(info, position);
                }
            }
        } else if (info.download == 0) {
            // An empty url leaves nothing to download, so the retry toast is shown instead.
            if (!TextUtils.isEmpty(info.filterBean.url)) { // 点击未下载的，触发下载
                startDownload(holder, info, position);
            } else {
                ToastUtils.showToastRes(R.string.load_more_fail_click_retry);
            }
        }
    }

    /**
     * 选中滤镜
     */
    private void selectFilter(int position) {
        // The new item is marked first and the previous one is cleared afterwards.
        final FilterInfo info = filters.get(position);
        if (info != null) {
            info.selected = 1;
        }
        // 更新UI
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            updateSelectedState((FilterViewHolder)holder, 1);
        }

        // 取消已选中的
        if (selectedPosition >= 0) {
            final FilterInfo infoClear = filters.get(selectedPosition);
            if (infoClear != null) {
                infoClear.selected = 0;
            }
            // 更新UI
            final RecyclerView.ViewHolder clearHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
            if (clearHolder != null) {
                updateSelectedState((FilterViewHolder)clearHolder, 0);
            } else {
                // An old item that is off screen is rebound so its next bind reads selected == 0.
                notifyItemChanged(selectedPosition);
            }
        }

        // Stored last so the clearing step above still targets the old index. Example: choosing 3
        // while 1 is selected sets filters[3].selected to 1, clears filters[1], and then stores 3.
        this.selectedPosition = position;
    }

    /**
     * 更新选中状态
     */
    private void updateSelectedState(FilterViewHolder holder, int selected) {
        // Any value other than 1 is drawn as unselected, with normal-weight text.
        if (selected == 1) {
            holder.icon.setSelected(true);
            holder.nameText.setTextColor(Color.parseColor("#FFFF2F4F"));
            holder.nameText.getPaint().setFakeBoldText(true);
        } else {
            holder.icon.setSelected(false);
            holder.nameText.setTextColor(Color.parseColor("#B2FFFFFF"));
            holder.nameText.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * 设置下载状态
     */
    private void updateDownloadState(FilterViewHolder holder, int downloadState) {
        // Any value other than 0 or 1 falls through to the downloaded branch.
        if (downloadState == 0) { // 未下载
            holder.icon.setClickable(true);
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);
        } else if (downloadState == 1) { // 下载中
            holder.icon.setClickable(false);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
        } else { // 已下载
            holder.icon.setClickable(true);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 判断是否是对应滤镜下载任务
     */
    private boolean isTaskForFilter(DownloadInfo downloadInfo, FilterInfo info) {
        // Matches a download event to this filter only by its request URL, so two filters that
        // share a URL would both react to the same task.
        String url = info.filterBean.url;
        if (downloadInfo.request.url.equals(url)) {
            return true;
        }
        return false;
    }

    /**
     * 开始下载
     */
    private void startDownload(FilterViewHolder holder, FilterInfo info, int position) {
        // The archive is named after the md5 inside the filter directory. unzip rebuilds the same
        // path from the md5, so the two names must stay in step.
        String filePath = StoragePaths.getFilterDir() + info.filterBean.md5 + ".zip";
        String url = info.filterBean.url;

        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.url = url;
        downloadRequest.md5 = info.filterBean.md5;
        downloadRequest.filePath = filePath;

        // Each click adds a new DownloadStateListener that holds this holder, info and position.
        DownloadManager.getInstance().enqueue(downloadRequest);
        DownloadManager.getInstance().addListener(new DownloadStateListener() {
            @Override
            public void onPending(DownloadInfo downloadInfo) {

            }

            @Override
            public void onStart(DownloadInfo downloadInfo) {
                if (isTaskForFilter(downloadInfo, info)) {
                    // Only the tile switches to the downloading look here; info.download becomes 1
                    // on the first progress event.
                    info.download = 0;
                    updateDownloadState(holder, 1);
                }
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                if (isTaskForFilter(downloadInfo, info)) {
                    info.download = 1;
                    // Progress is passed to the loading view as reported in DownloadInfo.
                    holder.loadingView.setCurProgress(downloadInfo.progress);
                    updateDownloadState(holder, 1);
                }
            }

            @Override
            public void onSuccess(DownloadInfo downloadInfo) {
                if (isTaskForFilter(downloadInfo, info)) {
                    // 下载成功后，自动解压,并设置为下载完成
                    unzip(info.filterBean.md5);
                    // Set to 2 even if extraction failed, because unzip only logs its exceptions.
                    info.download = 2;
                    // 更新为下载完成状态
                    updateDownloadState(holder, 2);
                    // 选中滤镜
                    selectFilter(position);

                    if (listener != null) {
                        listener.onFilterSelected(info, position);
                    }
                }
            }

            @Override
            public void onCancel(DownloadInfo downloadInfo) {

            }

            @Override
            public void onError(DownloadInfo downloadInfo) {
                if (isTaskForFilter(downloadInfo, info)) {
                    // Reset to 0 so the next tap starts a fresh download; the toast appends the
                    // error message to the retry text.
                    info.download = 0;

                    ToastUtils.showToast(
                        recyclerView.getContext().getString(R.string.load_more_fail_click_retry)
                            + downloadInfo.errorMessage);
                    updateDownloadState(holder, 0);
                }
            }

            @Override
            public void onFailure(DownloadInfo downloadInfo) {
                // A failure takes the same path as an error.
                onError(downloadInfo);
            }
        });

        // 开始动画
        holder.loadingView.startProgressAnimation();
        // The loading view is shown at click time rather than waiting for onStart.
        holder.loadingView.setVisibility(View.VISIBLE);
    }

    private void unzip(String filterName) {
        try {
            // Extracts straight into the filter directory and reports no result; exceptions are
            // printed and swallowed.
            FileUtils.unzip(StoragePaths.getFilterDir() + filterName + ".zip", StoragePaths.getFilterDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        public MageLoadingView loadingView;
        public ImageView       downloadIcon;
        public ImageView       icon;
        public TextView        nameText;

        FilterViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ugc_filter_icon);
            downloadIcon = itemView.findViewById(R.id.ugc_filter_download);
            nameText = itemView.findViewById(R.id.ugc_filter_name);
            loadingView = itemView.findViewById(R.id.ugc_filter_loading);
        }
    }

    /**
     * Called with the FilterInfo and its adapter position, both after a click on a downloaded
     * filter and after a download finishes.
     */
    public interface FilterSelectionListener {
        void onFilterSelected(FilterInfo info, int position);
    }
}
