/*
 * Turns taps on comment rows into actions. A long press opens the CommentActionHelper menu. A tap
 * starts a reply or opens the comment input through CommentInputHelper, and taps on expand or
 * collapse rows go to ReplyToggleListener. User taps open a profile. This class creates the helper
 * itself, so the video owner id and operation listeners reach it only through the forwarding
 * methods here.
 */
package com.calbenor.android.ui.ugc.comment.treecomment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;
import com.calbenor.android.ui.ugc.comment.treecomment.model.ReplyComment;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;

public class CommentItemListener implements CommentItemViewListener {
    private Context context;
    private CommentInputHelper presenter;
    private CommentActionHelper actionHelper;
    private ReplyToggleListener expandListener;

    /**
     * onItemClick calls this for rows of type 2 (expand) and type 3 (collapse), passing the row
     * cast to ReplyComment.
     */
    public interface ReplyToggleListener {
        void onRepliesExpand(int position, ReplyComment comment);

        void onRepliesCollapse(int position, ReplyComment comment);
    }

    public CommentItemListener(Context context, CommentInputHelper presenter, ReplyToggleListener replyToggleListener) {
        this.context = context;
        this.presenter = presenter;
        this.expandListener = replyToggleListener;
        actionHelper = new CommentActionHelper(context);
    }

    public void setVideoOwnerId(String id) {
        this.actionHelper.setVideoOwnerId(id);
    }

    public void addActionListener(CommentOperationListener l) {
        this.actionHelper.addActionListener(l);
    }

    @Override
    public void onUserClick(final int position, final CommentItem items, boolean ownUser) {
        // ownUser opens the item's own author. Otherwise the parent user id opens, and the item
        // must be a ReplyComment or the cast throws.
        if (ownUser){
            // The source tag is VIDEO_DETAIL when UgcVideoHelper.isCurrentUserVideo returns true
            // for that id, and VD_COMMENT otherwise. An empty id opens nothing.
            if (!TextUtils.isEmpty(items.getUserId()))
                NavigationUtils.openUserInfoById(context,items.getUserId(), UgcVideoHelper.isCurrentUserVideo(context,items.getUserId())?"VIDEO_DETAIL":"VD_COMMENT");
        } else {
            ReplyComment reply = (ReplyComment) items;
            if (!TextUtils.isEmpty(reply.getParentUserId())) {
                NavigationUtils.openUserInfoById(context, reply.getParentUserId(), UgcVideoHelper.isCurrentUserVideo(context,reply.getParentUserId())?"VIDEO_DETAIL":"VD_COMMENT");
            }
        }
    }

    @Override
    public void onItemLongClick(int position, View v, CommentItem items) {
        // A long press always opens the action menu, whatever the row type.
        actionHelper.showMenu(position, items);
    }

    @Override
    public void onItemClick(int position, final CommentItem items) {
        // Type 4 rows only open the input and skip the reply, statistics and expand or collapse
        // steps.
        if (items.getType() == 4){
            presenter.tryShowInput(true);
            return;
        }
        // Replying needs both a user id and a comment id. The expand/collapse checks below run
        // either way.
        if (!TextUtils.isEmpty(items.getUserId()) && !TextUtils.isEmpty(items.getCommentId())) {
            //点击commentitem
            presenter.replyTo(items,true);
            VideoDetailStatistics.getInstance(context).reportActiveReply(items.getUserId());
        }

        // Rows of type 2 and 3 must be ReplyComment instances, or these casts throw.
        if (items.getType() == 2) {
            expandListener.onRepliesExpand(position, (ReplyComment) items);
        } else if (items.getType() == 3) {
            expandListener.onRepliesCollapse(position, (ReplyComment) items);
        }
    }
}
