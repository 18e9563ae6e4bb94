/*
 * Shows local media as a grid of square thumbnails with duration labels, plus a "more" tile for
 * entries whose type is -1. Types come from each LocalMedia's getType, so the list passed to
 * setItems decides where the more tile appears. A tap on the more tile calls onMoreClick, and a
 * tap on a media tile calls onMediaClick unless DeviceUtils reports throttling. Thumbnail loads
 * are cancelled in onViewRecycled so a reused cell is not filled by an older request.
 */
package com.ali.android.record.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.bean.LocalMedia;
import com.calbenor.base.util.DeviceUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;

import java.util.ArrayList;
import java.util.List;

public class LocalMediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context          context;
    /**
     * Holds its own copy; changes to the caller's list appear only after the next setItems.
     */
    private List<LocalMedia> items = new ArrayList<>();
    private MediaActionListener        listener;

    public LocalMediaGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces all content and rebinds every cell.
     */
    public void setItems(List<LocalMedia> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type -1 marks the more tile, which reports onMoreClick instead of a media item.
        if (viewType == -1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_ugc_local_more_item, parent, false);
            holder = new MoreViewHolder(view);
        } else {
            View view =
                LayoutInflater.from(context).inflate(R.layout.lf_ugc_publish_picture_image_grid_item, parent, false);
            holder = new MediaViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Read for both view types, although only media tiles use it.
        final LocalMedia media = items.get(position);
        if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder)holder).moreView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMoreClick();
                }
            });
        } else {
            final MediaViewHolder viewHolder = (MediaViewHolder)holder;
            // 设置时长
            long duration = media.getDuration();
            viewHolder.durationText.setText(formatDuration(duration));

            String path = media.getPath();

            // A square target size: a third of the screen width minus 2 dp. With 1080 px and a
            // density of 3 this is 360 - 6 = 354 px, used for both width and height.
            int screenWidth = ScreenUtils.getScreenWidth() / 3 - ScreenUtils.dpToPx(2.0F);

            ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder().view(viewHolder.picture).uri(path)
                .type(2).width(screenWidth).height(screenWidth).build());

            viewHolder.itemView.setOnClickListener(v -> {
                // Taps are ignored while DeviceUtils.isThrottled() is true or when no listener is
                // set.
                if (!DeviceUtils.isThrottled() && listener != null) {
                    listener.onMediaClick(media);
                }
            });
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // 取消该item的图片加载
        if (holder instanceof MediaViewHolder) {
            // NO_POSITION means the holder no longer maps to an item, so there is no path to
            // cancel; otherwise the item's path identifies the binding to drop.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                LocalMedia media = items.get(pos);
                ImageBinder.cancelBinding(((MediaViewHolder)holder).picture, media.getPath());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This value reaches onCreateViewHolder as viewType; -1 selects the more tile and any
        // other value a media tile.
        return items.get(position).getType();
    }

    public void setListener(MediaActionListener listener) {
        this.listener = listener;
    }

    // 格式化为 mm:ss，秒数为0时显示为1
    private static String formatDuration(final long duration) {
        // seconds is the count within the minute. 65000 ms gives "01:05", 500 ms
        // gives "00:01", and 60000 ms gives "01:01" because a zero second count is shown as 1.
        String minutesText;
        // Minutes are not capped at 59; for example, 7,500,000 ms gives 125 minutes and the text
        // "125:01".
        long minutes = duration / (1000 * 60);
        minutesText = (minutes < 10 ? "" + 0 : "") + minutes + ":";
        String text;
        long seconds = duration % (1000 * 60) / 1000;
        text = seconds < 10 ? minutesText + 0 : minutesText;
        text += (seconds == 0) ? 1 : seconds;
        return text;
    }

    public static final class MediaViewHolder extends RecyclerView.ViewHolder {
        View      itemView;
        ImageView picture;
        TextView  durationText;

        public MediaViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.picture = itemView.findViewById(R.id.picture);
            this.durationText = itemView.findViewById(R.id.tv_duration);
        }
    }

    public static final class MoreViewHolder extends RecyclerView.ViewHolder {
        View moreView;

        private MoreViewHolder(View itemView) {
            super(itemView);

            moreView = itemView;
            ImageView bg = moreView.findViewById(R.id.record_local_more_bg);
            // Screen width minus two 1 dp gaps, divided by 3; with 1080 px at density 3 this is
            // (1080 - 6) / 3 = 358 px, set as both width and height.
            int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(1.0F) * 2) / 3;
            FrameLayout.LayoutParams bgLp = (FrameLayout.LayoutParams)bg.getLayoutParams();
            bgLp.width = width;
            bgLp.height = width;
            bg.setLayoutParams(bgLp);
        }
    }

    /**
     * onMoreClick takes no arguments; onMediaClick gets the tapped LocalMedia.
     */
    public interface MediaActionListener {
        void onMoreClick();

        void onMediaClick(LocalMedia media);
    }

}
