/*
 * Feeds the upload header's RecyclerView from a list of UploadBean whose reference it keeps, so
 * the owner's later changes show up after the owner calls a notify method. All rows share one view
 * type. onCreateViewHolder wraps a new UploadItemView in an UploadItemHolder, and onBindViewHolder
 * passes the bean at that position to the view's bind.
 */
package com.calbenor.android.ui.widgets.uploadheader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ali.android.record.bridge.upload.bean.UploadBean;
import com.calbenor.base.util.CollectionUtils;

import java.util.List;

public class UploadHeaderAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<UploadBean> items;

    /**
     * The list is stored by reference, not copied, so the caller must keep it and the notify calls
     * in step.
     */
    UploadHeaderAdapter(Context context, List<UploadBean> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only UploadItemHolder instances.
        bindItemHolder((UploadItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public UploadItemHolder createItemHolder(ViewGroup parent, int viewType) {
        return new UploadItemHolder(new UploadItemView(context));
    }

    public void bindItemHolder(UploadItemHolder holder, int position) {
        // The item view ignores a rebind to the task it already shows, so refreshing the whole
        // data set does not restart its progress.
        holder.uploadItem.bind(items.get(position));
    }


    @Override
    public int getItemCount() {
        return CollectionUtils.size(items);
    }

    class UploadItemHolder extends RecyclerView.ViewHolder {
        UploadItemView uploadItem;

        UploadItemHolder(UploadItemView itemView) {
            super(itemView);
            uploadItem = itemView;
        }
    }
}
