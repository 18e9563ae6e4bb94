/*
 * RecyclerView adapter that shows each PlatformType as a row with its title and icon and reports
 * taps to an optional listener. The list comes from setPlatforms, which does not notify the
 * adapter, so a caller that changes it after attaching must call a notify method itself.
 */
package com.calbenor.android.manager.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.base.util.CollectionUtils;

import java.util.List;

public class SharePlatformAdapter extends RecyclerView.Adapter<SharePlatformAdapter.PlatformViewHolder> {

    private List<ShareHelper.PlatformType> platforms;

    /**
     * A color resource id; 0 keeps the text color from the item layout.
     */
    private int titleColor;

    private Context context;

    private PlatformClickListener clickListener = null;

    public interface PlatformClickListener {
        void onPlatformClick(View v, ShareHelper.PlatformType platformType);
    }

    public SharePlatformAdapter(Context context) {
        this.context = context;
    }

    public void setPlatforms(List<ShareHelper.PlatformType> shareSet) {
        this.platforms = shareSet;
    }

    @Override
    public PlatformViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlatformViewHolder(LayoutInflater.from(context).inflate(R.layout.ugc_share_recycleview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlatformViewHolder holder, final int position) {
        // A platform's title and icon are resource ids, resolved through the context here.
        holder.title.setText(platforms.get(position).title);
        holder.icon.setImageDrawable(context.getResources().getDrawable(platforms.get(position).icon));
        // The listener is attached at bind time, so it must be set before rows are bound for them
        // to react to taps.
        if (clickListener != null) {
            // The click reports the platform at the position this row was bound with.
            holder.itemView.setOnClickListener(v -> clickListener.onPlatformClick(v, platforms.get(position)));
        }

        if (titleColor != 0) {
            holder.title.setTextColor(context.getResources().getColor(titleColor));
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows, so the adapter can be attached before
        // setPlatforms is called.
        if (CollectionUtils.isEmpty(platforms)) {
            return 0;
        }
        return platforms.size();
    }

    class PlatformViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        private ImageView icon;

        public PlatformViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
        }
    }

    public void setClickListener(PlatformClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
