/*
 * Shows a slide-up sticker board whose items come from MakeupRepository, in a three-column grid
 * and, when the layout has one, a horizontal strip. Both lists are driven by one shared pasters
 * list, so a download state changed through one adapter is seen by the other once it rebinds.
 * Tapping a sticker whose unzipped file exists hands it to PasterBoardListener and hides the
 * board; otherwise it starts a PasterDownloader and auto-selects on completion only if it was the
 * latest tap. Fetching repeats on each show or initScrollList until a load succeeds, and show/hide
 * animate the board vertically and pair up analytics events.
 */
package com.ali.android.record.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ali.android.R;
import com.ali.android.record.bean.PasterBean;
import com.ali.android.record.bean.PasterInfo;
import com.ali.android.record.bridge.material.MakeupRepository;
import com.ali.android.record.helper.PasterDownloader;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.ViewAnimUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PasterBoard {
    private View rootView;
    private Context context;
    private View pasterBoardView;
    private RecyclerView pasterRecyclerView;
    private RecyclerView scrollRecyclerView;
    private PasterAdapter gridAdapter;
    private PasterAdapter scrollAdapter;
    /**
     * Set only in the fetch success callback, so a failed load is retried on the next show() or
     * initScrollList().
     */
    private boolean loaded;
    private PasterBoardListener listener;
    private Video video;
    /**
     * Backing data for both adapters; cleared and refilled on each successful fetch.
     */
    private ArrayList<PasterInfo> pasters = new ArrayList<>();
    /**
     * Each tapped download appends its id; when a download finishes it is selected only if its id
     * is the last one appended, then the list is cleared. Example: tap A, then B; A finishing
     * first selects nothing, B finishing selects B.
     */
    private List<Integer> pendingDownloadIds = new ArrayList<>(); // 防止首次下载连续点击产生的问题

    /**
     * The root must contain the board view (findViews dereferences it), while the horizontal strip
     * may be absent and is null-checked everywhere.
     */
    public PasterBoard(View rootView) {
        this.context = rootView.getContext();
        this.rootView = rootView;
        findViews();
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * The strip gets its horizontal layout manager here; its adapter is only attached once a fetch
     * succeeds.
     */
    public void initScrollList() {
        if (scrollRecyclerView != null) {
            // 创建布局管理
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            scrollRecyclerView.setLayoutManager(mLayoutManager);
        }
        if (!loaded) {
            fetchPasters();
        }
    }

    /**
     * 原始的贴纸列表，需要转化为我们需要的格式
     */
    private ArrayList<PasterInfo> buildPasterInfos(List<PasterBean> pasters) {
        ArrayList<PasterInfo> pasterInfos = new ArrayList<>();
        for (int i = 0; i < pasters.size(); i++) {
            PasterInfo pasterInfo = new PasterInfo();
            PasterBean pasterBean = pasters.get(i);
            String zipPath = StoragePaths.getOverlayDir() + pasterBean.md5 + ".zip";
            if (FileUtils.isFileExists(zipPath)) {
                pasterInfo.downloadState = 1;
                String unzipPath = StoragePaths.getOverlayDir() + pasterBean.md5;
                File dir = new File(unzipPath);
                if (!dir.exists()) {
                    try {
                        FileUtils.unzip(zipPath, unzipPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // listFiles returns null when the folder was never created, so localPath stays
                // unset and a tap falls through to a fresh download.
                File files[] = dir.listFiles();
                if (files != null && files.length > 0) {
                    pasterInfo.localPath = files[0].getAbsolutePath();
                }
            }
            pasterInfo.pasterBean = pasterBean;
            pasterInfos.add(pasterInfo);
        }
        return pasterInfos;
    }

    private void findViews() {
        pasterBoardView = rootView.findViewById(R.id.ugc_edit_paster_board);
        scrollRecyclerView = (RecyclerView) rootView.findViewById(R.id.paster_scroll_recyclerView);
        pasterRecyclerView = (RecyclerView) pasterBoardView.findViewById(R.id.ugc_edit_paster_list);
        // The board always shows three stickers per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        pasterRecyclerView.setLayoutManager(gridLayoutManager);
        View boardDown = pasterBoardView.findViewById(R.id.paster_board_down);
        // The board's close control hides it and reports a "quit" exit event.
        boardDown.setOnClickListener((View v) -> {
            hide();
            RecordAnalytics.reportExitEvent(video, "quit");
        });
    }

    /**
     * Runs asynchronously; on success it rebuilds the info list and attaches brand-new adapters to
     * both lists rather than notifying old ones. On error only a retry toast is shown.
     */
    private void fetchPasters() {
        MakeupRepository.getPasters(new MakeupRepository.PasterLoadCallback() {
            @Override
            public void onSuccess(List<PasterBean> pasterList) {
                pasters.clear();
                pasters.addAll(buildPasterInfos(pasterList));
                gridAdapter = new PasterAdapter(false);
                pasterRecyclerView.setAdapter(gridAdapter);
                if (scrollRecyclerView != null) {
                    scrollAdapter = new PasterAdapter(true);
                    scrollRecyclerView.setAdapter(scrollAdapter);
                }
                loaded = true;
            }

            @Override
            public void onError() {
                ToastUtils.showToastRes(R.string.load_more_fail_click_retry);
            }
        });
    }

    /**
     * One class serves both lists over the same pasters data; scrollMode only changes item layout
     * via adjustScrollItem.
     */
    private class PasterAdapter extends RecyclerView.Adapter {
        private boolean scrollMode;

        PasterAdapter(boolean scrollMode) {
            this.scrollMode = scrollMode;
        }

        @Override
        public int getItemCount() {
            return pasters.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View pasterItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.ugc_paster_item, parent, false);
            return new PasterViewHolder(pasterItem);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PasterViewHolder pasterViewHolder = (PasterViewHolder) holder;
            final PasterInfo pasterInfo = pasters.get(position);
            // Previews are requested as 128-pixel square images, with a default drawable until
            // loaded.
            String pasterUrl = ImageUrlBuilder.buildSquareUrl(pasterInfo.pasterBean.preview, 128);
            ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                .view(pasterViewHolder.pasterImage)
                .uri(pasterUrl)
                .defaultResource(R.drawable.ugc_stiker_default)
                .storage(StoragePaths.getImageDir())
                .build());
            // The gif badge shows only when sticker_type equals 1.
            int visibility = pasterInfo.pasterBean.sticker_type == 1 ? View.VISIBLE : View.GONE;
            ViewUtils.setVisibility(pasterViewHolder.gifIcon, visibility);

            // State 1 hides both indicators, 0 shows the spinner, and any other value shows the
            // download icon.
            if (pasterInfo.downloadState == 1) {
                pasterViewHolder.downloadIcon.setVisibility(View.GONE);
                pasterViewHolder.loadingView.setVisibility(View.GONE);
            } else if (pasterInfo.downloadState == 0) {
                pasterViewHolder.downloadIcon.setVisibility(View.GONE);
                pasterViewHolder.loadingView.setVisibility(View.VISIBLE);
            } else {
                pasterViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                pasterViewHolder.loadingView.setVisibility(View.GONE);
            }

            if (scrollMode) {
                adjustScrollItem(pasterViewHolder, position);
            }

            pasterViewHolder.pasterImage.setOnClickListener((v) -> {
                // Once the video already holds 10 or more pasters, a tap only shows a limit toast
                // and closes the board.
                if (video != null && video.getPasters() != null && video.getPasters().size() >= 10) {
                    ToastUtils.showToastRes(R.string.record_paster_max_num);
                    if (isShowing()) {
                        hide();
                    }
                    return;
                }
                // A stored path is trusted only if the file is still on disk; otherwise the
                // sticker is downloaded again.
                if (!TextUtils.isEmpty(pasterInfo.localPath) && new File(pasterInfo.localPath).exists()) {
                    selectPaster(pasterInfo, position);
                } else {
                    // The holder's views are updated directly instead of through a notify, so the
                    // spinner appears at once.
                    pasterInfo.downloadState = 0;
                    pasterViewHolder.loadingView.setVisibility(View.VISIBLE);
                    pasterViewHolder.downloadIcon.setVisibility(View.GONE);
                    pendingDownloadIds.add(pasterInfo.pasterBean.id);
                    PasterDownloader downloader = new PasterDownloader(context, pasterInfo, pasterViewHolder);
                    downloader.download();
                    // position and pasterInfo are the values captured at bind time. The grid
                    // adapter is not notified here; show() refreshes it the next time the board
                    // opens.
                    downloader.setListener((id) -> {
                        pasterInfo.downloadState = 1;
                        int last = pendingDownloadIds.size() - 1;
                        if (last != -1 && pendingDownloadIds.get(last) == id) {
                            pendingDownloadIds.clear();
                            selectPaster(pasterInfo, position);
                        }
                        if (scrollAdapter != null) {
                            scrollAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    public class PasterViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar loadingView;
        public ImageView pasterImage, downloadIcon;
        private ImageView gifIcon;
        private RelativeLayout itemLayout;

        PasterViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.ugc_paster_item_layout);
            downloadIcon = (ImageView) itemView.findViewById(R.id.ugc_paster_download);
            gifIcon = (ImageView) itemView.findViewById(R.id.ugc_paster_gif);
            pasterImage = (ImageView) itemView.findViewById(R.id.ugc_paster_img);
            loadingView = (ProgressBar) itemView.findViewById(R.id.ugc_paster_loading);
        }
    }

    /**
     * Recycled holders keep their old layout params, so the 24dp margin is reapplied on every
     * bind. Otherwise a view that once held item 0 would keep its 82dp margin.
     */
    private void adjustScrollItem(PasterViewHolder pasterViewHolder, int index) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) pasterViewHolder.itemLayout.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.leftMargin = ScreenUtils.dpToPx(24f);
        if (index == 0) {
            lp.leftMargin = ScreenUtils.dpToPx(82f);
        }
        pasterViewHolder.itemLayout.setLayoutParams(lp);
        RelativeLayout.LayoutParams gifParam = (RelativeLayout.LayoutParams) pasterViewHolder.gifIcon.getLayoutParams();
        gifParam.topMargin = 0;
        pasterViewHolder.gifIcon.setLayoutParams(gifParam);
        // Strip items also get a fixed 50dp preview and zero top margins on both the image and the
        // gif badge.
        RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) pasterViewHolder.pasterImage.getLayoutParams();
        imgParam.width = ScreenUtils.dpToPx(50f);
        imgParam.height = ScreenUtils.dpToPx(50f);
        imgParam.topMargin = 0;
        pasterViewHolder.pasterImage.setLayoutParams(imgParam);
    }

    /**
     * Reports a 1-based index, so position 0 reaches the listener and analytics as 1. The listener
     * must already be set, since it is called without a null check.
     */
    private void selectPaster(PasterInfo pasterInfo, int position) {
        listener.onPasterSelected(position + 1, pasterInfo);
        RecordAnalytics.reportEmotionEvent("select", video, String.valueOf(pasterInfo.pasterBean.id),
            pasterInfo.pasterBean.name, position + 1, pasterInfo.pasterBean.sticker_type);
        if (pasterBoardView.getVisibility() == View.VISIBLE) {
            hide();
        }
    }

    /**
     * hide() leaves the board INVISIBLE, so only VISIBLE counts as showing.
     */
    public boolean isShowing() {
        return pasterBoardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Slides the board up from one screen height below to its resting place. It refreshes the grid
     * so download states changed from the strip appear, and closes the edit analytics session
     * before opening the library one.
     */
    public void show() {
        ViewAnimUtils.animateTranslationY(pasterBoardView, View.VISIBLE, ScreenUtils.getScreenHeight(), 0);
        if (!loaded) {
            fetchPasters();
        }
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onShow();
        }
        // 录贴纸相关
        RecordAnalytics.reportEmotionEditEnd(video);
        RecordAnalytics.reportEmotionLibStart(video);
    }

    public void hide() {
        // Mirrors show(): slides down by a screen height, then closes the library session and
        // reopens the edit session.
        ViewAnimUtils.animateTranslationY(pasterBoardView, View.INVISIBLE, 0, ScreenUtils.getScreenHeight());
        if (listener != null) {
            listener.onHide();
        }
        // 录贴纸相关
        RecordAnalytics.reportEmotionLibEnd(video);
        RecordAnalytics.reportEmotionEditStart(video);
    }

    public void setListener(PasterBoardListener listener) {
        this.listener = listener;
    }

    public interface PasterBoardListener {
        void onShow();

        /**
         * pasterIndex is the 1-based list position.
         */
        void onPasterSelected(int pasterIndex, PasterInfo pasterInfo);

        void onHide();
    }
}
