/*
 * Keeps the strip of chosen media as 48dp thumbnails in a RecyclerView. Each change method updates
 * the list and sends the matching change notice. The delete button drops the item and then tells
 * the listener, and a tap on the picture reports it as selected. The view type is the media's
 * type, but every type inflates the same layout.
 */
package com.ali.android.record.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ali.android.R;
import com.ali.android.record.bean.LocalMedia;
import com.ali.android.record.controller.listener.MediaSelectListener;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;

import java.util.ArrayList;
import java.util.List;

public class SelectedPictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter; setMedia copies into it rather than keeping the caller's list.
     */
    private List<LocalMedia> medias = new ArrayList<>();
    private MediaSelectListener listener;

    public SelectedPictureAdapter(Context context) {
        this.context = context;
    }

    public void setOnSelectionListener(MediaSelectListener listener) {
        this.listener = listener;
    }

    public void clearMedia() {
        medias.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents with a copy of the collection, which must not be null since its size
     * is read.
     */
    public void setMedia(List<LocalMedia> collection) {
        medias.clear();
        if (collection.size() > 0) {
            medias.addAll(collection);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends at the end, so only that last slot is announced as inserted.
     */
    public void addMedia(LocalMedia media) {
        medias.add(media);
        notifyItemInserted(medias.size() - 1);
    }

    /**
     * The index is found before removal so the right slot can be announced; once the list is
     * empty, a full refresh is sent instead.
     */
    public void removeMedia(LocalMedia media) {
        int index = medias.indexOf(media);
        medias.remove(media);
        if(medias.size() == 0) {
            notifyDataSetChanged();
        }else{
            notifyItemRemoved(index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_item_selected_picture, parent, false);
        return new SelectedViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        LocalMedia wrapper = medias.get(position);
        SelectedViewHolder selectedViewHolder = (SelectedViewHolder) holder;
        String path = wrapper.getPath();
        final int dimen = ScreenUtils.dpToPx(48.0F);
        ImageBinder.dispatchRequest(ImageBinder.BindRequest
                .builder()
                .view(selectedViewHolder.pictureView)
                .uri(path)
                .type(2)
                .width(dimen)
                .height(dimen)
                .defaultResource(R.drawable.album_module_bg)
                .build()
        );
        // The adapter drops the item first, then the listener hears about it.
        selectedViewHolder.deleteButton.setOnClickListener(v -> {
            removeMedia(wrapper);
            if(listener != null) {
                listener.onMediaRemoved(wrapper);
            }
        });

        selectedViewHolder.pictureView.setOnClickListener(v -> {
            if(listener != null) {
                listener.onMediaSelected(wrapper);
            }
        });
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    /**
     * Distinct types keep separate recycling pools even though onCreateViewHolder ignores the
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        return medias.get(position).getType();
    }

    public static final class SelectedViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureView;
        ImageView deleteButton;
        public SelectedViewHolder(View itemView) {
            super(itemView);
            pictureView = (ImageView) itemView.findViewById(R.id.item_picture);
            deleteButton = (ImageView) itemView.findViewById(R.id.item_del);
        }
    }
}
