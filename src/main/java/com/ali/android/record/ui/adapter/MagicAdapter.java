/*
 * Shows magic effects as icons in a RecyclerView, downloads each effect's zip on demand through
 * the shared DownloadManager, unzips it on a worker thread and reports selection changes to a
 * MagicCategoryClickListener. Each MagicInfo carries the state its row is drawn from: download
 * holds the download stage and selected is 1 or 0, and the bind, click and download-listener paths
 * all write these fields before redrawing. A row on screen is updated in place through
 * findViewHolderForAdapterPosition, while a row off screen gets notifyItemChanged so its next bind
 * redraws it from the same fields. activePos marks the selected row and selectedPos the last
 * clicked or externally selected one, which decides whether a finished download becomes the
 * selection.
 */
package com.ali.android.record.ui.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.bean.MagicBean;
import com.ali.android.record.bean.MagicInfo;
import com.ali.android.record.nier.model.Magic;
import com.ali.android.record.ui.widget.MagicCategoryView;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.widget.loading.MageLoadingView;

import java.io.File;
import java.util.ArrayList;

public class MagicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list of rows; setData replaces its contents rather than the reference, so
     * it is never null.
     */
    private ArrayList<MagicInfo> magicList = new ArrayList<>();
    private MagicCategoryView.MagicCategoryClickListener magicListener;
    /**
     * Stays -1 until a click or selectMagic; markDownloaded only auto-selects a finished row when
     * this still equals that row's position.
     */
    private int selectedPos = -1;//last clicked item
    /**
     * Holds -1 when no row is selected; a new selection first clears the selected flag of the row
     * stored here.
     */
    private int activePos = -1;//active item
    /**
     * Set by a click that selects an effect; updateData uses its bean id to find the selected row
     * again after the list is replaced.
     */
    private MagicInfo selectedInfo;
    /**
     * Kept to look up live holders by adapter position, so download callbacks can redraw a single
     * row without a full rebind.
     */
    private RecyclerView recyclerView;

    public MagicAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setMagicListener(MagicCategoryView.MagicCategoryClickListener listener) {
        this.magicListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_record_magic_item, parent, false);
        return new MagicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MagicInfo info = magicList.get(position);
        final MagicViewHolder viewHolder = (MagicViewHolder) holder;


        //load image
        String imgUrl = ImageUrlBuilder.buildSquareUrl(info.magicBean.img, 128);
        // The same URL is rebuilt with the same arguments in onViewRecycled so this pending
        // request can be cancelled there.
        ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder()
                .view(viewHolder.iconView)
                .uri(imgUrl)
                .defaultResource(R.drawable.ugc_icon_magic_default)
                .storage(StoragePaths.getImageDir())
                .build());


        // Both state updaters get a non-null holder here, so they draw directly instead of calling
        // notifyItemChanged, which would lead back into this bind.
        updateDownloadState(viewHolder, info, position);
        updateSelectedState(viewHolder, info, position);

        // The listener is replaced on every bind, so a recycled view always acts for the position
        // and info it was last bound to.
        viewHolder.iconView.setOnClickListener(view -> handleItemClick(viewHolder, position, info));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // cancel the pending image load of this item
        if (holder instanceof MagicViewHolder) {
            // getAdapterPosition is NO_POSITION when the item was removed or the data changed;
            // then no URL can be rebuilt and nothing is cancelled.
            int position = holder.getAdapterPosition();
            if(position != RecyclerView.NO_POSITION) {
                MagicInfo info = magicList.get(position);
                if(info != null && info.magicBean != null) {
                    String imgUrl = ImageUrlBuilder.buildSquareUrl(info.magicBean.img, 128);
                    ImageBinder.cancelBinding(((MagicViewHolder) holder).iconView, imgUrl);
                }
            }
        }
    }

    /**
     * update download state
     */
    private void updateDownloadState(MagicViewHolder viewHolder, MagicInfo info, int position) {
        // A null holder means the row is not on screen, so it is marked changed and the next
        // onBindViewHolder redraws it from info. States 0 and 1 dim the icon and make it
        // unclickable while the download runs; state 2 only moves the progress and relies on state
        // 1 having dimmed it. Any other value, such as the -1 set when the zip file is missing,
        // shows the download icon the same way a failure does.
        if (viewHolder == null) {
            notifyItemChanged(position);
        } else if (info.download == 0) {// queued
            viewHolder.iconView.setAlpha(0.5f);
            viewHolder.iconView.setClickable(false);
            viewHolder.downloadIcon.setVisibility(View.GONE);
            viewHolder.loadingView.setVisibility(View.GONE);
        } else if (info.download == 1) {// start download
            viewHolder.iconView.setAlpha(0.5f);
            viewHolder.iconView.setClickable(false);
            viewHolder.downloadIcon.setVisibility(View.GONE);
            viewHolder.loadingView.setVisibility(View.VISIBLE);
            // The loading animation is started once at download start; later progress events only
            // set its value.
            viewHolder.loadingView.playLottie();
        } else if (info.download == 2) {// download progressing
            viewHolder.loadingView.setVisibility(View.VISIBLE);
            viewHolder.loadingView.setCurProgress(info.progress);
            viewHolder.downloadIcon.setVisibility(View.GONE);
        } else if (info.download == 4) {// download done
            viewHolder.iconView.setAlpha(1.0f);
            viewHolder.iconView.setClickable(true);
            viewHolder.loadingView.setVisibility(View.GONE);
            viewHolder.downloadIcon.setVisibility(View.GONE);
        } else if (info.download == 5) {// download failed
            viewHolder.iconView.setAlpha(1.0f);
            viewHolder.iconView.setClickable(true);
            viewHolder.loadingView.setVisibility(View.GONE);
            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconView.setAlpha(1.0f);
            viewHolder.iconView.setClickable(true);
            viewHolder.loadingView.setVisibility(View.GONE);
            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * update select state
     */
    private void updateSelectedState(MagicViewHolder viewHolder, MagicInfo info, int position) {
        // update select state
        if (viewHolder == null) {
            // Same off-screen fallback as in updateDownloadState; when both run for a missing
            // holder the row is simply marked changed twice.
            notifyItemChanged(position);
        } else if (info.selected == 1) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }
    }


    private void handleItemClick(final MagicViewHolder viewHolder, final int position, final MagicInfo info) {
        // Recorded before any branch, so even a click that starts a download marks this row as the
        // one to select when its download finishes.
        selectedPos = position;
        if (info.download == 4) {
            // The zip is stored under the overlay directory, named by its md5; if that file is
            // missing the row drops to state -1, so the next click takes the download branch.
            String filePath = StoragePaths.getOverlayDir() + info.magicBean.md5 + ".zip";
            boolean isExist = FileUtils.isFileExists(filePath);
            if (!isExist) {
                //redownload
                info.download = -1;
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                setSelectedIcon(viewHolder, 0);
            } else if (info.selected == 0) {
                // Only one row stays selected: the previously active row is cleared both in its
                // data and on screen before this row is selected.
                if (activePos != -1) {
                    MagicAdapter.this.magicList.get(activePos).selected = 0;
                    hideSelectedIcon(activePos);
                }
                info.selected = 1;
                selectedInfo = info;
                setSelectedIcon(viewHolder, 1);
                activePos = selectedPos;

                // The unzipped effect lives at md5/name under the overlay directory; the listener
                // receives this path and the row position only once the files exist, after a
                // background unzip when the folder is missing.
                final String path = StoragePaths.getOverlayDir() + info.magicBean.md5 + File.separator + info.magicBean.name;
                if (!FileUtils.isFileExists(path)) { // not unzipped yet
                    downloadAndUnzip(info.magicBean.md5, () -> {
                        info.pos = selectedPos;
                        info.path = path;
                        magicListener.onMagicSelected(info);
                    });
                } else {
                    info.pos = selectedPos;
                    info.path = path;
                    magicListener.onMagicSelected(info);
                }

            } else {
                // A second click on the selected row deselects it and leaves no active row.
                info.selected = 0;
                setSelectedIcon(viewHolder, 0);
                activePos = -1;
                info.pos = selectedPos;
                magicListener.onMagicUnselected(info);
            }

        } else {
            // A row not yet downloaded starts a download when it has a zip URL; without one there
            // is nothing to fetch and only a retry toast is shown.
            if (!TextUtils.isEmpty(info.magicBean.zip)) {
                markNotDownloaded(info, position);
                startDownload(info, position);
            } else {
                ToastUtils.showToastRes(R.string.load_more_fail_click_retry);
            }
        }
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * touch the rows, then redraws everything.
     */
    public void setData(ArrayList<MagicInfo> data) {
        magicList.clear();
        magicList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows, then finds the previously selected effect by bean id so activePos follows
     * it to its new index; activePos only changes when an id matches.
     */
    public void updateData(ArrayList<MagicInfo> data) {
        setData(data);
        for (int i = 0; i < magicList.size(); i++) {
            MagicInfo magic = magicList.get(i);
            if (selectedInfo != null && selectedInfo.magicBean != null && selectedInfo.magicBean.id != null)
                if (selectedInfo.magicBean.id.equals(magic.magicBean.id)) {
                    activePos = i;
                }
        }
    }

    /**
     * Marks the row whose bean id equals the magic's id, compared as strings (id 42 matches "42"),
     * as selected and downloaded, and clears selected on every other row; a null magic clears all
     * of them. Rows without a bean are skipped and keep their flags.
     */
    public void selectMagic(Magic magic) {
        if (magicList == null || magicList.size() <= 0) {
            return;
        }
        for (int i = 0; i < magicList.size(); i++) {
            MagicInfo magicInfo = magicList.get(i);
            MagicBean magicBean = magicInfo.magicBean;
            if (magicBean == null) {
                continue;
            }
            if (magic != null && String.valueOf(magic.getId()).equals(magicBean.id)) {
                magicInfo.selected = 1;
                magicInfo.download = 4;
                selectedPos = i;
                activePos = selectedPos;
            } else {
                magicInfo.selected = 0;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the check mark directly when the row's holder is on screen, otherwise through a
     * rebind that reads the already cleared selected flag.
     */
    private void hideSelectedIcon(int index) {
        final MagicViewHolder viewHolder = (MagicViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
        if (viewHolder != null) {
            viewHolder.selectIcon.setVisibility(View.GONE);
        } else {
            notifyItemChanged(index);
        }
    }

    /**
     * Only changes the view; callers set info.selected themselves.
     */
    private void setSelectedIcon(RecyclerView.ViewHolder holder, int selected) {
        if (holder != null) {
            if (selected == 1) {
                ((MagicViewHolder) holder).selectIcon.setVisibility(View.VISIBLE);
            } else {
                ((MagicViewHolder) holder).selectIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the check mark on the live holder, or falls back to a rebind that reads info.selected
     * when the row is not on screen.
     */
    private void showSelectedIcon(int position) {
        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof MagicViewHolder) {
            ((MagicViewHolder) holder).selectIcon.setVisibility(View.VISIBLE);
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * Each started download queues a request and registers a new listener, which reacts only to
     * events whose URL equals this row's zip URL.
     */
    private void startDownload(MagicInfo info, int index) {
        final String filePath = StoragePaths.getOverlayDir() + info.magicBean.md5 + ".zip";

        DownloadRequest req = new DownloadRequest();
        req.url = info.magicBean.zip;
        req.md5 = info.magicBean.md5;
        req.filePath = filePath;
        DownloadManager.getInstance().enqueue(req);

        DownloadListener l = new DownloadListener(info, index);
        DownloadManager.getInstance().addListener(l);
    }

    /**
     * Events from the shared DownloadManager reach every registered listener, so each listener
     * matches events to its row by request URL.
     */
    private boolean matchesZip(DownloadInfo info, MagicInfo magicInfo) {
        String url = magicInfo.magicBean.zip;
        return info.request.url.equals(url);
    }

    /**
     * Unzips md5.zip into a folder named md5 under the overlay directory on a new thread, then
     * posts the callback to the main thread. The finally block posts it whether or not unzip
     * threw, so the return in the catch does not stop the callback.
     */
    private void downloadAndUnzip(String md5, Callback callback) {
        new Thread(() -> {
            try {
                FileUtils.unzip(StoragePaths.getOverlayDir() + md5 + ".zip", StoragePaths.getOverlayDir() + md5);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                AppContext.postToMain(() -> {
                    if (callback != null) {
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return magicList.size();
    }

    private class MagicViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView selectIcon;
        private ImageView downloadIcon;
        private MageLoadingView loadingView;

        MagicViewHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Each item is a quarter of the screen width, for example 270 px on a 1080 px wide
            // screen, so four icons fill one screen width.
            params.width = ScreenUtils.getScreenWidth() / 4;
            itemView.setLayoutParams(params);
            this.iconView = (ImageView) itemView.findViewById(R.id.record_magic_image);
            this.downloadIcon = (ImageView) itemView.findViewById(R.id.record_magic_download);
            this.selectIcon = (ImageView) itemView.findViewById(R.id.record_magic_select);
            this.loadingView = (MageLoadingView) itemView.findViewById(R.id.record_magic_loading);
        }
    }

    public interface Callback {
        void onComplete();
    }

    /**
     * One instance per started download, holding the row's info and the position the row had when
     * the download began.
     */
    private class DownloadListener implements DownloadStateListener {
        private MagicInfo magicInfo;
        private int position;

        DownloadListener(MagicInfo magicInfo, int position) {
            this.magicInfo = magicInfo;
            this.position = position;
        }

        @Override
        public void onPending(DownloadInfo info) {
            if (matchesZip(info, magicInfo)) {
                markNotDownloaded(magicInfo, position);
            }
        }

        @Override
        public void onStart(DownloadInfo info) {
            if (matchesZip(info, magicInfo)) {
                markDownloading(magicInfo, position);
            }
        }

        @Override
        public void onProgress(DownloadInfo info) {
            if (matchesZip(info, magicInfo)) {
                updateProgress(magicInfo, info, position);
            }
        }

        @Override
        public void onSuccess(DownloadInfo info) {
            if (matchesZip(info, magicInfo)) {
                markDownloaded(magicInfo, position);
            }
        }

        /**
         * Cancel and error events leave the row in whatever state it last showed.
         */
        @Override
        public void onCancel(DownloadInfo info) {

        }

        @Override
        public void onError(DownloadInfo info) {

        }

        @Override
        public void onFailure(DownloadInfo info) {
            if (matchesZip(info, magicInfo)) {
                // The failure toast appends the download's error message to the retry text.
                ToastUtils.showToast( recyclerView.getContext().getString(R.string.load_more_fail_click_retry) + info.errorMessage);
                markDownloadFailed(magicInfo, position);
            }
        }
    }

    /**
     * This and the next three mark methods write the stage into info, clear selected and then
     * redraw the row through its holder or through notifyItemChanged.
     */
    private void markNotDownloaded(MagicInfo magicInfo, final int position) {
        (magicInfo).selected = 0;
        magicInfo.download = 0;
        final MagicViewHolder holder = (MagicViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        updateDownloadState(holder, magicInfo, position);
        updateSelectedState(holder, magicInfo, position);
    }

    private void markDownloading(MagicInfo magicInfo, final int position) {
        (magicInfo).selected = 0;
        magicInfo.download = 1;
        final MagicViewHolder holder = (MagicViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        updateDownloadState(holder, magicInfo, position);
        updateSelectedState(holder, magicInfo, position);
    }

    private void updateProgress(MagicInfo magicInfo, DownloadInfo info, final int position) {
        (magicInfo).selected = 0;
        magicInfo.download = 2;
        // The progress is copied into info so a row that is off screen shows the latest value when
        // it is rebound.
        magicInfo.progress = info.progress;
        final MagicViewHolder holder = (MagicViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        updateDownloadState(holder, magicInfo, position);
        updateSelectedState(holder, magicInfo, position);
    }

    private void markDownloadFailed(MagicInfo magicInfo, final int position) {
        (magicInfo).selected = 0;
        magicInfo.download = 5;
        final MagicViewHolder holder = (MagicViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        updateDownloadState(holder, magicInfo, position);
        updateSelectedState(holder, magicInfo, position);
    }

    /**
     * Sets state 4 and redraws at once while the unzip runs in the background; when the unzip
     * ends, the row becomes the active selection and is reported to the listener only if the
     * user's last click is still this row. The holder is looked up before unzipping, so the check
     * mark is set only when that holder exists and its icon is visible.
     */
    private void markDownloaded(MagicInfo magicInfo, final int position) {
        magicInfo.download = 4;
        final MagicViewHolder holder = (MagicViewHolder) recyclerView.findViewHolderForAdapterPosition(position);

        downloadAndUnzip(magicInfo.magicBean.md5, () -> {
            if (selectedPos == position) {
                if (activePos != -1) {
                    MagicAdapter.this.magicList.get(activePos).selected = 0;
                    hideSelectedIcon(activePos);
                }
                activePos = selectedPos;
                if (holder != null && holder.iconView.getVisibility() == View.VISIBLE) {
                    magicInfo.selected = 1;
                    showSelectedIcon(selectedPos);
                }
                final String path = StoragePaths.getOverlayDir() + magicInfo.magicBean.md5 + File.separator + magicInfo.magicBean.name;
                magicInfo.pos = selectedPos;
                magicInfo.path = path;
                magicListener.onMagicSelected(magicInfo);
            }
        });
        updateDownloadState(holder, magicInfo, position);
    }
}
