/*
 * A list adapter for music rows that always ends with a loading footer. Each MusicInfo's itemType
 * picks the holder, so the data decides where the tab header and the featured rows go. Music rows
 * get a MusicHolderBean and two callbacks: the outer MusicActionListener, and this adapter for
 * shared selection state. Rows are rebound on attach and unbound on detach. selectedPosition is
 * the only selection state; holders read and write it through getActivePosition and
 * setActivePosition.
 */
package com.ali.android.record.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ali.android.R;
import com.ali.android.record.bean.BgMusicTag;
import com.ali.android.record.bean.MusicHolderBean;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.holder.MusicianHolder;
import com.ali.android.record.ui.adapter.holder.FeaturedHolder;
import com.ali.android.record.ui.adapter.holder.LoadingFooterHolder;
import com.ali.android.record.ui.adapter.holder.MusicClickHandler;
import com.calbenor.base.basefragment.model.detail.MusicInfo;
import com.calbenor.base.download.core.DownloadManager;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoMusicAdapter extends RecyclerView.Adapter implements MusicClickHandler.MusicItemCallback, FeaturedHolder.FeaturedCallback {

    private ArrayList<MusicInfo> musicList;
    private MusicActionListener musicListener;
    private View loadingFooterView;
    private AdapterType adapterType;
    private RecyclerView recyclerView;
    private List<BgMusicTag> tags;
    private int recordDuration;
    private Video video;
    /**
     * -1 means nothing is selected. clearMusic, resetSelection and onSelected all restore it.
     */
    private int selectedPosition = -1;
    private boolean canCrop;

    public enum AdapterType {
        ONLINE,
        LOCAL,
        USED,
        USER_INFO
    }

    public interface MusicActionListener {

        void onRefresh(); // 刷新

        void onMusicClick(MusicInfo bean); // 点击播放/暂停

        void onMusicSelect(MusicInfo bean, int position); // 选中音乐

        void onMusicProgress(MusicInfo bean, int toPositon, long playPos);

        boolean onMusicPlayToggle(MusicInfo bean, int position);

        void onMusicAdd(MusicInfo bean, int position);
    }

    public VideoMusicAdapter(int recordDuration, boolean canCrop, AdapterType adapterType, Video video) {
        this.video = video;
        this.recordDuration = recordDuration;
        this.canCrop = canCrop;
        this.adapterType = adapterType;
        musicList = new ArrayList<>();
    }

    public void setTags(List<BgMusicTag> tags) {
        this.tags = tags;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // view types: 0 music item, 1 loading footer, 2 tab header, 3 featured
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        // Type 2 builds a FeaturedHolder from the tab layout, type 3 a MusicianHolder, type 1 the
        // loading footer, and any other value a MusicClickHandler.
        return viewType == 2 ? new FeaturedHolder(
                LayoutInflater.from(recyclerView.getContext()).inflate(
                        R.layout.music_tab_layout, recyclerView, false)) : viewType == 3 ? new MusicianHolder(
                LayoutInflater.from(recyclerView.getContext()).inflate(
                        R.layout.layout_featured, recyclerView, false)) : viewType == 1 ? new LoadingFooterHolder(
                LayoutInflater.from(recyclerView.getContext()).inflate(
                        R.layout.loading_more_lottie_footer, recyclerView, false)) : new MusicClickHandler(
                LayoutInflater.from(recyclerView.getContext()).inflate(
                        R.layout.ugc_layout_music_item, recyclerView, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 3 rows get no bind call here, and only type 0 rows receive music data.
        if (getItemViewType(position) == 2) {
            ((FeaturedHolder) holder).bind(video, tags, this);
        } else if (getItemViewType(position) == 1) {
            // Keeps the footer's view so showFooter, hideFooter and goneFooter can toggle it
            // later. They do nothing until a footer has been bound.
            loadingFooterView = ((LoadingFooterHolder) holder).resolveView(adapterType);
        } else if (getItemViewType(position) == 0) {
            ((MusicClickHandler) holder).bind(MusicHolderBean.builder()
                    .musicInfo(musicList.get(position)).position(position)
                    .recordDuration(recordDuration).canCrop(canCrop).data(musicList)
                    .video(video).adapterType(adapterType).build(), musicListener, this);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof MusicClickHandler) {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MusicClickHandler) {
            ((MusicClickHandler) holder).unbind();
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still reports one item.
        return musicList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 songs the count is 4, so position 3 is the footer (type 1), and
        // positions 0 to 2 use each MusicInfo's itemType.
        return position == getItemCount() - 1 ? 1 : musicList.get(position).itemType;
    }

    public void clearMusic() {
        this.selectedPosition = -1;
        musicList.clear();
        notifyDataSetChanged();
    }

    /**
     * Cancels any download for the track's url and redraws the selected row; it starts no playback
     * itself.
     */
    private void playMusic(MusicInfo music) {
        DownloadManager.getInstance().cancel(music.musicBean.url);
        notifyItemChanged(selectedPosition);
    }

    public void playSelected() {
        // Runs only when selectedPosition points at an existing entry, so -1 or a position past
        // the end does nothing.
        if (!CollectionUtils.isEmpty(musicList) && selectedPosition >= 0 && musicList.size() > selectedPosition) {
            playMusic(musicList.get(selectedPosition));
        }
    }

    public void setListener(MusicActionListener listener) {
        this.musicListener = listener;
    }

    public void showFooter() {
        if (loadingFooterView != null) {
            loadingFooterView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFooter() {
        if (loadingFooterView != null) {
            loadingFooterView.setVisibility(View.INVISIBLE);
        }
    }

    public void goneFooter() {
        if (loadingFooterView != null) {
            loadingFooterView.setVisibility(View.GONE);
        }
    }

    public void resetSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * appendMusic redraws at once. addMusicSilently does not, so the caller must notify before the
     * list is shown, or the item count and rows will not match.
     */
    public void appendMusic(List<MusicInfo> datas) {
        musicList.addAll(datas);
        notifyDataSetChanged();
    }

    public void addMusicSilently(List<MusicInfo> datas) {
        musicList.addAll(datas);
    }

    @Override
    public void onSelected() {
        if (musicListener != null) {
            musicListener.onRefresh();
        }
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getActivePosition() {
        return selectedPosition;
    }

    @Override
    public void setActivePosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void scrollToLastItem(int position) {
        // Scrolls only when the position is the last music entry, not the footer. It needs
        // attachRecyclerView to have been called first.
        if (position == musicList.size() - 1) {
            recyclerView.smoothScrollToPosition(position);
        }
    }
}
