/*
 * Shows makeup choices in a RecyclerView and lets the user pick one or download one. Position 0 is
 * a cancel entry drawn with a fixed drawable. Every other item loads a thumbnail from its image
 * URL. A tap on an item with download status 1 selects it and notifies the listener. A tap on an
 * item with status -1 starts a zip download, and each view holder's listener reports progress
 * back, matched to the bound item by zip URL. Selection lives both in each MakeupInfo's selected
 * status and in selectedPosition, so code that changes one must keep the other in step.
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
import com.ali.android.record.bean.MakeupInfo;
import com.ali.android.record.nier.model.Clip;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.download.listener.DownloadStateListener;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.download.model.DownloadInfo;
import com.calbenor.base.download.model.DownloadRequest;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.widget.loading.MageLoadingView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MakeupAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference as passed in, so this adapter and its caller change the same MakeupInfo
     * objects.
     */
    private ArrayList<MakeupInfo> makeups;
    /**
     * Index of the highlighted item, 0 until set; selectItem clears the entry at this index before
     * moving it.
     */
    private int selectedPosition;

    private OnMakeupSelectedListener listener;
    /**
     * Used to reach visible holders directly and to get a Context for the failure toast.
     */
    private RecyclerView recyclerView;
    private Video video;

    public MakeupAdapter(RecyclerView recyclerView, ArrayList<MakeupInfo> produceInfos, Video video) {
        this.makeups = produceInfos;
        this.recyclerView = recyclerView;
        this.video = video;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOnMakeupSelectedListener(OnMakeupSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Clears every item, then marks those whose bean id equals the given one and records that
     * index (the last match wins if ids repeat); with a null bean or id nothing gets marked and
     * selectedPosition keeps its old value, then every row rebinds.
     */
    public void selectMakeup(MakeupInfo makeupInfo) {
        for (int i = 0; i < makeups.size(); i++) {
            MakeupInfo info = makeups.get(i);
            info.setSelectedStatus(0);
            if (makeupInfo.getMakeupBean() != null && makeupInfo.getMakeupBean().getId() != null && makeupInfo.getMakeupBean().getId().equals(info.getMakeupBean().getId())) {
                info.setSelectedStatus(1);
                selectedPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_makeup, parent, false);
        return new MakeupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MakeupViewHolder) {
            MakeupViewHolder makeupHolder = (MakeupViewHolder) holder;
            MakeupInfo info = makeups.get(position);
            // The tag ties the root view to the item it currently shows, so the holder's download
            // listener can tell which item a recycled holder belongs to.
            makeupHolder.rootView.setTag(info);
            if (position == 0) {
                makeupHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                makeupHolder.downloadIcon.setVisibility(View.GONE);
                ImageBinder.bindUrlWithPlaceholder(makeupHolder.icon, null, R.drawable.ugc_icon_beauty_cancel);
            } else {
                makeupHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                makeupHolder.downloadIcon.setVisibility(View.VISIBLE);
                // Requests a square thumbnail sized to 56dp in pixels.
                String thumb = ImageUrlBuilder.buildSquareUrl(info.getMakeupBean().getImg(), ScreenUtils.dpToPx(56.0F));
                ImageBinder.dispatchRequest(
                        ImageBinder.BindRequest.builder()
                                .view(makeupHolder.icon)
                                .uri(thumb)
                                .defaultResource(R.drawable.ugc_icon_makeup_default)
                                .storage(StoragePaths.getImageDir())
                                .build()
                );
            }
            makeupHolder.nameText.setText(info.getMakeupBean().getShowName());
            // Both states are reapplied from the model on each bind so a recycled holder does not
            // keep another item's visuals.
            updateLoadingState(makeupHolder, info.getDownloadStatus());
            updateSelectedState(makeupHolder, info.getSelectedStatus());

            // The lambda captures the bind-time position, which selectItem later uses as the index
            // into makeups.
            makeupHolder.icon.setOnClickListener(view -> onMakeupClicked(info, makeupHolder, position));

        }
    }

    private void onMakeupClicked(MakeupInfo info, MakeupViewHolder holder, int position) {
        // When the record's first clip has magic type 1, the tap is refused with a toast and
        // neither selection nor download happens.
        if (video != null && video.getRecord() != null && !CollectionUtils.isEmpty(video.getRecord().getVideoClips())) {
            List<Clip> clips = video.getRecord().getVideoClips();
            if (clips.get(0).getMagicType() == 1) {
                ToastUtils.showToastRes(R.string.record_magic_not_replace);
                return;
            }
        }

        // A downloaded item is selected and reported only if it is not already selected, so
        // repeated taps do not notify the listener again; status 0 (downloading) falls through and
        // the tap is ignored.
        if (info.getDownloadStatus() == 1) {
            // 点击不是当前的妆容
            if (info.getSelectedStatus() != 1) {
                selectItem(position);
                if (listener != null) {
                    listener.onMakeupSelected(info);
                }
            }
        } else if (info.getDownloadStatus() == -1) {
            // Without a zip URL there is nothing to fetch, so only the retry toast is shown.
            if (!TextUtils.isEmpty(info.getMakeupBean().getZip())) {
                startDownload(info, holder);
            } else {
                ToastUtils.showToastRes(R.string.load_more_fail_click_retry);
            }
        }
    }

    /**
     * Marks the new item and repaints its visible holder, then unmarks the old selection,
     * repainting its holder in place or, when it is off screen, asking for a rebind; for example
     * selected 2, tap 5 ends with item 5 at 1, item 2 at 0 and selectedPosition 5.
     */
    private void selectItem(int position) {
        MakeupInfo newMakeupInfo = makeups.get(position);
        if (newMakeupInfo != null) {
            newMakeupInfo.setSelectedStatus(1);
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            updateSelectedState((MakeupViewHolder) viewHolder, 1);
        }

        if (selectedPosition >= 0) {
            MakeupInfo oldMakeupInfo = makeups.get(selectedPosition);
            if (oldMakeupInfo != null) {
                oldMakeupInfo.setSelectedStatus(0);
            }
            RecyclerView.ViewHolder oldviewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
            if (oldviewHolder != null) {
                updateSelectedState((MakeupViewHolder) oldviewHolder, 0);
            } else {
                notifyItemChanged(selectedPosition);
            }
        }
        selectedPosition = position;
    }

    /**
     * Status -1 shows the download badge, 0 shows the loading view and blocks taps on the icon,
     * and any other value hides both and allows taps.
     */
    private void updateLoadingState(MakeupViewHolder holder, int state) {
        if (state == -1) {
            holder.icon.setClickable(true);
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);
        } else if (state == 0) {
            holder.icon.setClickable(false);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setClickable(true);
            holder.downloadIcon.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * State 1 switches the selected marker on and shows the name in the highlight colour with fake
     * bold; any other value restores the normal colour and weight.
     */
    private void updateSelectedState(MakeupViewHolder holder, int state) {
        if (state == 1) {
            holder.selectedIcon.setSelected(true);
            holder.nameText.setTextColor(Color.parseColor("#FFFF2F4F"));
            holder.nameText.getPaint().setFakeBoldText(true);
        } else {
            holder.selectedIcon.setSelected(false);
            holder.nameText.setTextColor(Color.parseColor("#B2FFFFFF"));
            holder.nameText.getPaint().setFakeBoldText(false);
        }
    }

    @Override
    public int getItemCount() {
        return makeups.size();
    }

    class MakeupViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView icon;
        public ImageView selectedIcon;
        public ImageView downloadIcon;
        public TextView nameText;
        public MageLoadingView loadingView;
        public View rootView;

        MakeupViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = (RoundedImageView) itemView.findViewById(R.id.ugc_makeup_icon);
            selectedIcon = (ImageView) itemView.findViewById(R.id.ugc_makeup_icon_selected);
            downloadIcon = (ImageView) itemView.findViewById(R.id.ugc_makeup_download);
            nameText = (TextView) itemView.findViewById(R.id.ugc_makeup_name);
            loadingView = (MageLoadingView) itemView.findViewById(R.id.ugc_makeup_loading);
        }

        /**
         * One listener per holder; each callback reads the item tagged on rootView and acts only
         * if the download's URL matches its zip, so events for an item this holder no longer shows
         * are dropped.
         */
        private DownloadStateListener downloadListener = new DownloadStateListener() {
            @Override
            public void onPending(DownloadInfo downloadInfo) {
                MakeupInfo makeup = (MakeupInfo) rootView.getTag();
                if (isSameMakeup(downloadInfo, makeup)) {
                    // A pending download puts the item back to the not-downloaded look.
                    makeup.setDownloadStatus(-1);
                    updateLoadingState(MakeupViewHolder.this, -1);
                }
            }

            @Override
            public void onStart(DownloadInfo downloadInfo) {
                MakeupInfo makeup = (MakeupInfo) rootView.getTag();
                if (isSameMakeup(downloadInfo, makeup)) {
                    makeup.setDownloadStatus(0);
                    updateLoadingState(MakeupViewHolder.this, 0);
                }
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                MakeupInfo makeup = (MakeupInfo) rootView.getTag();
                if (isSameMakeup(downloadInfo, makeup)) {
                    makeup.setDownloadStatus(0);
                    updateLoadingState(MakeupViewHolder.this, 0);
                    // Progress also reasserts status 0 so the loading view stays shown while the
                    // value updates.
                    loadingView.setCurProgress(downloadInfo.progress);
                }
            }

            @Override
            public void onSuccess(DownloadInfo downloadInfo) {
                MakeupInfo makeup = (MakeupInfo) rootView.getTag();
                if (isSameMakeup(downloadInfo, makeup)) {
                    makeup.setDownloadStatus(1);
                    updateLoadingState(MakeupViewHolder.this, 1);

                    // Extracts the archive before selecting so the files exist by the time the
                    // listener receives the item.
                    unzipMakeup(makeup.getMakeupBean().getMd5());

                    // Selects by the position stored on the MakeupInfo, not the holder's adapter
                    // position.
                    selectItem(makeup.getPosition());
                    if (listener != null) {
                        listener.onMakeupSelected(makeup);
                    }
                }
            }

            @Override
            public void onError(DownloadInfo downloadInfo) {
            }

            @Override
            public void onCancel(DownloadInfo downloadInfo) {
            }

            @Override
            public void onFailure(DownloadInfo downloadInfo) {
                MakeupInfo makeup = (MakeupInfo) rootView.getTag();
                if (isSameMakeup(downloadInfo, makeup)) {
                    makeup.setDownloadStatus(-1);
                    // The retry message and the download's error message are joined into one
                    // toast.
                    ToastUtils.showToast(recyclerView.getContext().getString(R.string.load_more_fail_click_retry) + downloadInfo.errorMessage);
                    updateLoadingState(MakeupViewHolder.this, -1);
                }
            }
        };
    }

    /**
     * Writes the zip to the overlay directory under the md5 name (md5 "abc" gives overlay dir +
     * "abc.zip") and passes the md5 with the request. It then registers this holder's listener
     * with the shared download manager.
     */
    private void startDownload(MakeupInfo makeup, MakeupViewHolder holder) {
        DownloadRequest request = new DownloadRequest();

        request.filePath = StoragePaths.getOverlayDir() + (makeup.getMakeupBean().getMd5()) + ".zip";
        request.url = makeup.getMakeupBean().getZip();
        request.md5 = makeup.getMakeupBean().getMd5();

        DownloadManager.getInstance().enqueue(request);
        DownloadManager.getInstance().addListener(holder.downloadListener);
    }

    /**
     * Unpacks overlay dir + md5 + ".zip" into a folder named by the md5 beside it; an exception is
     * only printed, so the caller goes on to select the item either way.
     */
    private void unzipMakeup(String md5) {
        try {
            FileUtils.unzip(StoragePaths.getOverlayDir() + md5 + ".zip", StoragePaths.getOverlayDir() + md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The match is by plain string equality of the requested URL and the item's zip URL.
     */
    private boolean isSameMakeup(DownloadInfo downloadInfo, MakeupInfo makeup) {
        String zipUrl = makeup.getMakeupBean().getZip();
        return downloadInfo.request.url.equals(zipUrl);
    }

    /**
     * Receives the MakeupInfo that became selected, whether by tap or after a finished download.
     */
    public interface OnMakeupSelectedListener {
        void onMakeupSelected(MakeupInfo makeupInfo);
    }
}
