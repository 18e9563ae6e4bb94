/*
 * Supplies the cells of a list of background-music tags, each with a 60dp square thumbnail and the
 * tag name. Cells reuse their views through a holder stored as the view tag. A tap on a cell does
 * three things in order: it reports the category choice to analytics, asks the hosting activity to
 * show that tag's fragment, and notifies the optional listener with the index. The Context must be
 * a VideoMusicActivity, since the click handler casts it.
 */
package com.ali.android.record.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.bean.BgMusicTag;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.activity.VideoMusicActivity;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.util.List;

public class MusicTabAdapter extends BaseAdapter {

    private List<BgMusicTag> tags;
    private Context context;
    /**
     * Passed to analytics; may be null, in which case resource type 0 is reported.
     */
    private Video video;

    public MusicTabAdapter(Context context, Video video, List<BgMusicTag> tags) {
        this.video = video;
        this.tags = tags;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int i) {
        return tags.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {

        BgMusicTag tag = tags.get(i);

        ViewHolder viewHolder;

        // A new view is inflated only when no recycled one is offered; otherwise its holder is
        // read back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.music_tab_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.titleText = (TextView) view.findViewById(R.id.tab_title);
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.tab_iv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) (view.getTag());
        }

        ImageBinder.dispatchRequest(
                ImageBinder.BindRequest.builder()
                        .view(viewHolder.thumbnail)
                        .uri(ImageUrlBuilder.buildSquareUrl(tag.thumbnail, ScreenUtils.dpToPx(60.0F)))
                        .defaultResource(R.drawable.music_tab_item_default)
                        .storage(StoragePaths.getImageDir())
                        .build()
        );
        viewHolder.titleText.setText(tag.newName);

        // The click listener is replaced on every bind, so it always refers to the index this view
        // currently shows.
        view.setOnClickListener((View v) -> {
            BgMusicTag musicTag = tags.get(i);
            if (musicTag != null) {
                // The index is reported 1-based: the first tag (i = 0) is sent as 1.
                RecordAnalytics.reportCategorySelect(
                        video, tag.newName,
                        i + 1,
                        video == null ? 0 : video.getResType());
                ((VideoMusicActivity) context).showTagFragment(musicTag);
                if (listener != null) {
                    listener.onMusicSelected(i);
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        ImageView thumbnail;
        TextView titleText;
    }

    /**
     * Optional; when unset, clicks still report analytics and show the tag fragment.
     */
    private OnMusicSelectedListener listener;
    public void setOnMusicSelectedListener(OnMusicSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnMusicSelectedListener {
        void onMusicSelected(int position);
    }
}
