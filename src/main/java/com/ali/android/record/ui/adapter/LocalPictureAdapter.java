/*
 * Shows local pictures in a grid where up to 10 can be picked in order, with a numbered badge and
 * a cover on each picked item. Pick state lives in three places that toggleSelection keeps in
 * step: each LocalMedia's checked flag, its selectedPosition, and the selectedItems list, whose
 * order gives the badge numbers. Tapping a picture or the more tile (type -1) calls
 * onMediaSelected. Tapping a badge toggles selection and reports onMediaAdded or onMediaRemoved 80
 * ms later. Visible holders are updated in place; off-screen ones through notifyItemChanged.
 */
package com.ali.android.record.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.controller.listener.MediaSelectListener;
import com.ali.android.record.ui.widget.PicSelectedStateView;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.image.ImageBinder;

import java.util.ArrayList;
import java.util.List;

public class LocalPictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context               context;
    private List<LocalMedia>      items         = new ArrayList<>();
    /**
     * Kept in pick order: the item at index i shows badge i + 1.
     */
    private List<LocalMedia>      selectedItems = new ArrayList<>();
    private MediaSelectListener   callback;
    private RecyclerView          recyclerView;

    public LocalPictureAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setCallback(MediaSelectListener callback) {
        this.callback = callback;
    }

    public void setItems(List<LocalMedia> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Only copies the list. Checked flags, selectedPosition values and badges are left as the
     * LocalMedia objects already hold them.
     */
    public void setSelectedItems(List<LocalMedia> items) {
        selectedItems.clear();
        selectedItems.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == -1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_local_pic_more_item, parent, false);
            holder = new MoreViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_local_picture, parent, false);
            holder = new PictureViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final LocalMedia media = items.get(position);
        // The more tile passes its own LocalMedia to onMediaSelected. There is no null check, so
        // callback has to be set before any tap.
        if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder)holder).moreView.setOnClickListener(v -> callback.onMediaSelected(media));
        } else {
            final PictureViewHolder viewHolder = (PictureViewHolder)holder;
            // selectedPosition is 0-based and the badge shows it plus one.
            if (media.isChecked()) {
                viewHolder.stateView.setSelected(true);
                viewHolder.stateView.setText(String.valueOf(media.getSelectedPosition() + 1));
                viewHolder.coverView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.stateView.setSelected(false);
                viewHolder.stateView.setText("");
                viewHolder.coverView.setVisibility(View.GONE);
            }

            String path = media.getPath();

            // The same square size as the media grid: a third of the screen width minus 2 dp.
            int screenWidth = ScreenUtils.getScreenWidth() / 3 - ScreenUtils.dpToPx(2.0F);

            ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder().view(viewHolder.picture).uri(path)
                .type(2).width(screenWidth).height(screenWidth).build());

            viewHolder.picture.setOnClickListener(v -> callback.onMediaSelected(media));
            viewHolder.stateView.setOnClickListener(v -> {
                // Re-reads items at the bind-time position rather than using the captured media.
                toggleSelection(position, items.get(position), true, viewHolder);
            });
        }
    }

    /**
     * viewHolder may be null; updateItemState then falls back to notifyItemChanged at
     * media.getPosition(). With notifyCallback false, the state changes but no callback is posted.
     */
    public void toggleSelection(int position, LocalMedia media, boolean notifyCallback, PictureViewHolder viewHolder) {
        if (media.isChecked()) {
            media.setChecked(false);
            // The badge is cleared only when the media is still in items.
            if (items.contains(media)) {
                items.set(position, media);
                updateItemState(true, media, viewHolder);
            }
            // Removing an entry shifts every later pick down by one index.
            selectedItems.remove(media);
            // 取消选中后，更新所有选中item的selectedPosition
            for (int i = 0; i < selectedItems.size(); i++) {
                // Renumbers by list index. For example, with picks A, B and C at 0, 1 and 2,
                // removing B leaves A at 0 and C at 1, so C's badge changes from 3 to 2.
                final LocalMedia reset = selectedItems.get(i);
                reset.setSelectedPosition(i);

                if (items.contains(reset)) {
                    items.set(reset.getPosition(), reset);
                    // Uses reset.getPosition() as the adapter index, so it relies on each
                    // LocalMedia's position matching its index in items.
                    updateItemState(false, reset, (PictureViewHolder)recyclerView.findViewHolderForAdapterPosition(reset.getPosition()));
                }
            }
            // Callbacks go out 80 ms later on the main thread, after the badge is redrawn. Toggles
            // with notifyCallback false notify no one.
            if (notifyCallback) {
                // 延迟回调
                AppContext.postToMainDelayed(() -> {
                    callback.onMediaRemoved(media);
                }, 80L);
            }

        } else {
            // 照片选中的数目已达最大值
            if (selectedItems.size() == 10) {
                ToastUtils.showToastRes(R.string.record_selected_limits_max);
            } else if (!TextUtils.isEmpty(media.getPath()) && selectedItems.contains(media)) {
                ToastUtils.showToastRes(R.string.record_has_selected);
            } else {
                media.setChecked(true);
                selectedItems.add(media);
                // A new pick goes to the end, so its badge equals the pick count; for example, the
                // third pick gets selectedPosition 2 and badge "3".
                media.setSelectedPosition(selectedItems.size() - 1);
                items.set(position, media);

                updateItemState(false, media, viewHolder);

                if (notifyCallback) {
                    AppContext.postToMainDelayed(() -> {
                        callback.onMediaAdded(media);
                    }, 80L);
                }
            }
        }
    }

    /**
     * reset true clears the badge and hides the cover. reset false shows the cover and the number
     * selectedPosition + 1. Without a holder, the item at media.getPosition() is rebound and
     * redrawn from its checked flag.
     */
    private void updateItemState(boolean reset, LocalMedia media, PictureViewHolder viewHolder) {
        if (reset) {
            if (viewHolder != null) {
                viewHolder.stateView.setSelected(false);
                viewHolder.stateView.setText("");
                viewHolder.coverView.setVisibility(View.GONE);
            } else {
                notifyItemChanged(media.getPosition());
            }
        } else {
            if (viewHolder != null) {
                viewHolder.coverView.setVisibility(View.VISIBLE);

                viewHolder.stateView.setSelected(true);
                viewHolder.stateView.setText(String.valueOf(media.getSelectedPosition() + 1));

            } else {
                notifyItemChanged(media.getPosition());
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // 取消该item的图片加载
        if (holder instanceof PictureViewHolder) {
            // NO_POSITION means the holder has no item left, so there is no path to cancel.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                LocalMedia media = items.get(pos);
                ImageBinder.cancelBinding(((PictureViewHolder)holder).picture, media.getPath());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // -1 makes onCreateViewHolder build the more tile; any other value builds a picture cell.
        return items.get(position).getType();
    }

    public static final class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView           picture;
        PicSelectedStateView stateView;
        ImageView           coverView;

        public PictureViewHolder(View itemView) {
            super(itemView);
            this.picture = itemView.findViewById(R.id.item_picture);
            this.coverView = itemView.findViewById(R.id.item_cover);
            this.stateView = itemView.findViewById(R.id.item_state);
        }
    }

    public static final class MoreViewHolder extends RecyclerView.ViewHolder {
        View moreView;

        private MoreViewHolder(View itemView) {
            super(itemView);

            moreView = itemView;
            ImageView bg = moreView.findViewById(R.id.record_local_more_bg);
            // Screen width minus two 1 dp gaps, divided by 3, used for both sides of the
            // background.
            int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(1.0F) * 2) / 3;
            FrameLayout.LayoutParams bgLp = (FrameLayout.LayoutParams)bg.getLayoutParams();
            bgLp.width = width;
            bgLp.height = width;
            bg.setLayoutParams(bgLp);
        }
    }

}
