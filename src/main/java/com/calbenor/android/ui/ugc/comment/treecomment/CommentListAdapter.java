/*
 * Recycler adapter for a flat comment list where each CommentItem's type picks its row: type 0 a
 * comment view, type 1 a reply view, types 2 and 3 a shared MoreHolder row, and type 4 a bottom
 * row. Taps in every row go to one CommentItemViewListener. A row whose id matches targetCommentId
 * is bound as highlighted until that id is cleared. Attach and detach of header positions are
 * reported to ViewAttachListeners. Helper methods measure header views and refresh a row by
 * content index.
 */
package com.calbenor.android.ui.ugc.comment.treecomment;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;
import com.calbenor.android.ui.ugc.comment.treecomment.model.ReplyComment;
import com.calbenor.android.ui.ugc.comment.treecomment.view.UGCCommentItemView;
import com.calbenor.android.ui.ugc.comment.treecomment.view.UGCCommentReplyItemView;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.ui.widgets.recycleview.adapter.HeaderFooterAdapter;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.widget.ListenerRegistry;

public class CommentListAdapter extends HeaderFooterAdapter<CommentItem> {

    /**
     * Receives row taps from every holder type. The same instance is handed to the comment and
     * reply views when they are bound.
     */
    private CommentItemViewListener listener;
    private String targetCommentId;

    public CommentListAdapter(CommentItemViewListener listener, String targetCommentId) {
        this.listener = listener;
        this.targetCommentId = targetCommentId;
        // targetCommentId is cleared 3000 ms after construction, so only binds made before then compare
        // against the given id. Later binds compare against null.
        AppContext.getMainHandler().postDelayed(() -> this.targetCommentId = null, 3000L);
    }

    /**
     * Called when a view at a header position is attached to or detached from the window. Content
     * rows are not reported.
     */
    public interface ViewAttachListener {
        void onViewAttached(int position);

        void onViewDetached(int position);
    }

    /**
     * Header attach and detach listeners, managed through addAttachListener and
     * removeAttachListener.
     */
    private ListenerRegistry<ViewAttachListener> attachListeners = new ListenerRegistry<>();


    public void addAttachListener(ViewAttachListener listener) {
        attachListeners.addListener(listener);
    }

    public void removeAttachListener(ViewAttachListener listener) {
        attachListeners.removeListener(listener);
    }

    @Override
    protected int getContentItemViewType(int position) {
        // A null item yields view type -1.
        return items.get(position) != null ? items.get(position).getType() : -1;
    }

    private class CommentHolder extends RecyclerView.ViewHolder {
        UGCCommentItemView commentItemView;

        CommentHolder(View itemView) {
            super(itemView);
            commentItemView = (UGCCommentItemView) itemView;
        }
    }

    private class ReplyHolder extends RecyclerView.ViewHolder {
        UGCCommentReplyItemView replyItemView;

        ReplyHolder(View itemView) {
            super(itemView);
            replyItemView = (UGCCommentReplyItemView) itemView;
        }

    }

    private class MoreHolder extends RecyclerView.ViewHolder {
        View closeLayout;
        TextView closeText;

        MoreHolder(View itemView) {
            super(itemView);
            closeText = (TextView) itemView.findViewById(R.id.comment_more_close);
            closeLayout = itemView.findViewById(R.id.comment_more_close_layout);
        }
    }

    private class BottomHolder extends RecyclerView.ViewHolder {
        TextView hintText;
        View contentLayout;

        BottomHolder(View itemView) {
            super(itemView);
            hintText = (TextView) itemView.findViewById(R.id.comment_bottom_hint);
            contentLayout = itemView.findViewById(R.id.first_comment_layout);
        }
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0: {
                holder = new CommentHolder(new UGCCommentItemView(parent.getContext()));
                break;
            }
            case 1: {
                holder = new ReplyHolder(new UGCCommentReplyItemView(parent.getContext()));
                break;
            }
            // Types 2 and 3 share one layout. bindMoreHolder picks the text by type.
            case 3:
            case 2:
                holder = new MoreHolder(ViewUtils.inflate(parent, R.layout.ugc_video_comment_more_close_layout));
                break;
            case 4:
                holder = new BottomHolder(ViewUtils.inflate(parent, R.layout.ugc_video_comment_bottom_layout));
                break;
            // Any type outside 0 to 4, including -1, leaves the holder null.
            default:
                break;

        }
        return holder;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CommentHolder)
            bindCommentHolder((CommentHolder) holder, position);
        else if (holder instanceof ReplyHolder)
            bindReplyHolder((ReplyHolder) holder, position);
        else if (holder instanceof BottomHolder)
            bindBottomHolder((BottomHolder)holder,position);
        else if (holder instanceof MoreHolder)
            bindMoreHolder((MoreHolder)holder,position);
    }

    private void bindMoreHolder(MoreHolder holder, int position) {
        final TextView closeText = holder.closeText;
        Resources res = closeText.getContext().getResources();

        // Type 2 fills the comment_replies_num format with getRemainingCount; for example, 5
        // remaining formats that string with 5. Type 3 shows the hide text instead.
        if (items.get(position).getType() == 2) {
            closeText.setText(String.format(res.getText(R.string
                            .comment_replies_num).toString(),
                    ((ReplyComment) items.get(position))
                            .getRemainingCount()));

        } else{
            closeText.setText(res.getText(R.string.comment_replies_hide));
        }

        // The click passes the position captured at bind time. CommentItemListener turns a type 2
        // item into an expand and a type 3 item into a collapse.
        holder.closeLayout.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(position, items.get(position));
            }
        });
    }

    private void bindBottomHolder(BottomHolder holder, int position) {
        // Only a bottom row at content position 0 shows the first-comment prompt with its button.
        // At any other position, only the hint text is visible.
        if (position == 0){
            //没有评论点击输入框
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.hintText.setVisibility(View.GONE);
            holder.contentLayout.findViewById(R.id.btn_cmt).setOnClickListener(view -> {
                VideoDetailStatistics.getInstance(view.getContext()).reportFirstComment();
                // CommentItemListener handles a type 4 item by opening the comment input.
                listener.onItemClick(position, items.get(position));
            });
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.hintText.setVisibility(View.VISIBLE);
        }
    }

    private void bindReplyHolder(ReplyHolder holder,int position) {

        boolean highlighted = CollectionUtils.equalsNullSafe(targetCommentId,items.get(position).getCommentId());

        // The neighbours' types are passed to bind, with -1 for a missing neighbour. For example,
        // position 0 gets -1 before it, and the last of 5 items (position 4) gets -1 after it.
        CommentItem prevItem = position < 1 ? null : items.get(position - 1);
        CommentItem nextItem = position >= items.size() - 1 ? null : items.get(position + 1);

        // The cast relies on every type 1 item being a ReplyComment.
        holder.replyItemView.bind((ReplyComment) items.get(position), position, listener,
                prevItem == null ? -1 : prevItem.getType(),
                nextItem == null ? -1 : nextItem.getType(), highlighted);
    }

    private void bindCommentHolder(CommentHolder holder,int position) {

        // Uses the same highlight and neighbour lookup as bindReplyHolder, but passes the item as
        // a plain CommentItem.
        boolean highlighted = CollectionUtils.equalsNullSafe(targetCommentId,items.get(position).getCommentId());

        CommentItem prevItem = position < 1 ? null : items.get(position - 1);
        CommentItem nextItem = position >= items.size() - 1 ? null : items.get(position + 1);

        holder.commentItemView.bind(items.get(position), position, listener,
                prevItem == null ? -1 : prevItem.getType(),
                nextItem == null ? -1 : nextItem.getType(), highlighted);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The position comes from the holder at attach time, so it is an adapter position that
        // counts headers.
        int position = holder.getAdapterPosition();
        if (isHeaderPosition(position))
            attachListeners.dispatch(l -> l.onViewAttached(position));
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        int position = holder.getAdapterPosition();
        if (isHeaderPosition(position))
            attachListeners.dispatch(l -> l.onViewDetached(position));
    }

    /**
     * Counts footer views only.
     */
    @Override
    public int getFooterCount() {
        return footerViews.size();
    }

    /**
     * Sums the current heights of the header views only; content rows are not measured. A view not
     * yet laid out adds 0.
     */
    public int getContentHeight() {
        int end = headerViews.size();
        int height = 0;
        for (int i = 0; i < end; i++) {
            height += headerViews.valueAt(i).getHeight();
        }
        return height;
    }

    /**
     * Height of the header at index pos, or 0 past the last header. For example, with 2 headers,
     * pos 2 gives 0.
     */
    public int getItemHeight(int pos) {
        return pos >= headerViews.size() ? 0 : headerViews.valueAt(pos).getHeight();
    }

    /**
     * Adds the header count to a content index to get the adapter position. For example, 2 headers
     * and offset 3 refresh position 5.
     */
    public void adjustOffset(int newOffset) {
        notifyItemChanged(getHeaderCount() + newOffset);
    }
}
