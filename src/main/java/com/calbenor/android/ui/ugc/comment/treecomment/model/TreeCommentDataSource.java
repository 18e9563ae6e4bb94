/*
 * Connects the comment gateway for one selected media item with the local CommentListStore. Loads
 * go through requestComments, which stores the index on the callback so the response is parsed and
 * merged by that index. A loading flag drops overlapping loads and also rejects replies while a
 * load is pending. Sends insert an optimistic item at once, report its position through
 * onAfterSuccess, and later update that item by the same position when the server answers.
 * onMediaSelected must be called first, since every request reads mediaInfo.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.model;

import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.entity.comment.CommentResponseAddDel;
import com.calbenor.android.entity.comment.CommentResponseItem;
import com.calbenor.android.ui.ugc.comment.LoadCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.DataCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.SendCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.StringCallback;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.android.wallet.mission.database.MissionDbWriter;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseDataApiModel;

import java.util.List;

public class TreeCommentDataSource implements CommentActionListener<CommentItem> {
    private MGMediaInfo mediaInfo;
    private CommentListStore store = new CommentListStore();
    /**
     * Set while a list request is in flight, and cleared in both response paths.
     */
    private boolean loading = false;

    TreeCommentDataSource() {
    }

    @Override
    public void onMediaSelected(MGMediaInfo mgMediaInfo) {
        mediaInfo = mgMediaInfo;
    }

    @Override
    public void loadComments(String rootCid, LoadCallback<CommentItem> callback) {
        // Index 0 makes applyPage replace the list; the gateway gets an empty last_cid and type 1.
        requestComments(0, "", 1, rootCid, callback);
    }

    @Override
    public void loadMoreComments(String lastCid, String rootCid, LoadCallback<CommentItem> callback) {
        // Index 3 makes applyPage append the page, with lastCid as the paging cursor.
        requestComments(3, lastCid, 0, rootCid, callback);
    }

    private void requestComments(int state, String last_cid, int type, String first_cid, LoadCallback<CommentItem> callback) {
        // A call made while another load is pending returns without invoking the callback at all.
        if (loading || isMediaMissing()) {
            return;
        }
        loading = true;
        // The index rides on the callback so that handleCommentsResponse can read it back when the
        // response arrives.
        callback.setIndex(state);
        GatewayApi.listComments(mediaInfo.getId(), last_cid, type, mediaInfo.getRecoid(), first_cid, new ResponseCallback<BaseDataApiModel<List<CommentResponseItem>>>() {
            @Override
            public void onSuccess(BaseDataApiModel<List<CommentResponseItem>> model) {
                loading = false;
                handleCommentsResponse(model, callback);
            }

            @Override
            public void onError(Throwable err) {
                loading = false;
                handleCommentsError((Exception) err, callback);
            }
        });
    }

    private void handleCommentsResponse(BaseDataApiModel<List<CommentResponseItem>> response, LoadCallback<CommentItem> callback) {
        if (callback != null) {
            // Parsing and merging use the same index. The callback receives the page after the
            // merge, which may include an added loading entry.
            List<CommentItem> items = store.parseComments(response.getData(), callback.getIndex());
            store.applyPage(items, callback.getIndex());
            callback.onSuccess(items);
        }
    }

    private void handleCommentsError(Exception err, LoadCallback<CommentItem> callback) {
        if (callback != null) {
            callback.onError(err);
        }
    }

    @Override
    public void sendGift(Gift gift, SendCallback<CommentItem> callback) {
        // The gift entry is placed at the top and reported to the caller before the request is
        // sent.
        CommentItem item = store.createGiftComment(gift);
        int position = store.insertComment(item);
        callback.onAfterSuccess(position, item);

        GatewayApi.addGiftComment(mediaInfo.getId(), mediaInfo.getOwnerId(), gift.getId(), gift.getCount(), new ResponseCallback<CommentResponseAddDel>() {
            @Override
            public void onSuccess(CommentResponseAddDel commentResponseAddDel) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public void resendComment(CommentItem item, String pbData, StringCallback callback) {
        // Sends the stored text and atUids again. A reply resends against its parentCommentId, and
        // a root resends with an empty parent id. The local list is not touched, so applying the
        // returned cid is up to the caller.
        GatewayApi.setComment(mediaInfo.getId(), mediaInfo.getOwnerId(), item.getText(),
                item instanceof ReplyComment ? ((ReplyComment) item).getParentCommentId() : "",
                mediaInfo.getRecoid(), item.getAtUids(), pbData,
                new ResponseCallback<CommentResponseAddDel>() {
                    @Override
                    public void onSuccess(CommentResponseAddDel commentResponse) {
                        // Mission progress is recorded for the current user before the caller
                        // hears of success.
                        MissionDbWriter.recordProgress(ServiceRegistry.getUserManager().getMageId(), "comment");
                        callback.onSuccess(commentResponse.getCid());
                    }

                    @Override
                    public void onError(Throwable err) {
                        callback.onFailure((Exception) err);
                    }
                });
    }

    @Override
    public void replyToComment(String content, String atUids, CommentItem parent, String pbData, SendCallback<CommentItem> callback) {
        // Refuses to send while a load is pending or no media is set, and reports position -1.
        if (loading || isMediaMissing()) {
            if (callback != null) {
                callback.onError(-1, new RuntimeException("requesting server,please try later"));
            }
            return;
        }
        // The optimistic item is inserted first so the response callbacks below can capture its
        // position. If the reply's root is not in the list, the position is -1 and the later
        // status update finds no item.
        int position = insertReply(content, atUids, parent, callback);
        GatewayApi.setComment(mediaInfo.getId(), mediaInfo.getOwnerId(), content, parent != null ? parent.getCommentId() : "", mediaInfo.getRecoid(), atUids, pbData, new ResponseCallback<CommentResponseAddDel>() {
            @Override
            public void onSuccess(CommentResponseAddDel commentResponse) {
                MissionDbWriter.recordProgress(ServiceRegistry.getUserManager().getMageId(), "comment");
                handleReplySent(position, commentResponse, callback);
            }

            @Override
            public void onError(Throwable err) {
                handleReplyError(position, (Exception) err, callback);
            }
        });
    }

    @Override
    public int getReplyShowCount(ReplyComment reply) {
        int rootPosition = store.indexOfReply(reply);
        if (rootPosition < 0) {
            return 0;
        } else {
            return store.collectReplies(rootPosition).size();
        }
    }

    @Override
    public void deleteComment(int position, CommentItem comment, DataCallback<CommentItem> callback) {
        // a comment that failed to send is only removed locally
        if (comment.getSendStatus() == 1) {
            // A status-0 response is built locally so that the same removal path runs as after a
            // server delete.
            CommentResponseAddDel response = new CommentResponseAddDel();
            response.setStatus(0);
            removeDeletedComment(comment, response, callback);
        } else {
            GatewayApi.deleteComment(mediaInfo.getId(), comment.getCommentId(), mediaInfo.getOwnerId(), mediaInfo.getRecoid(), new ResponseCallback<CommentResponseAddDel>() {
                @Override
                public void onSuccess(CommentResponseAddDel commentResponse) {
                    removeDeletedComment(comment, commentResponse, callback);
                }

                @Override
                public void onError(Throwable err) {
                    handleDeleteError((Exception) err, callback);
                }
            });
        }
    }

    @Override
    public void fetchPreviousReplies(int totalClickCount, CommentItem replyComment, CommentListCallback<CommentItem> callback) {
        ReplyComment curr = (ReplyComment) replyComment;
        int rootPosition = store.indexOfReply(curr);
        if (rootPosition >= 0) {
            List<CommentItem> group = store.collectReplies(rootPosition);
            callback.onItemsLoaded(rootPosition, totalClickCount, -1, group);
        }
    }

    @Override
    public void fetchNextReplies(int totalClickCount, CommentItem replyComment, CommentListCallback<CommentItem> callback) {
        ReplyComment curr = (ReplyComment) replyComment;
        int rootPosition = store.indexOfReply(curr);
        if (rootPosition >= 0) {
            List<CommentItem> group = store.collectRepliesPreview(rootPosition);
            callback.onItemsInserted(rootPosition, totalClickCount, group);
        }
    }

    private void removeDeletedComment(CommentItem item, CommentResponseAddDel commentResponse, DataCallback<CommentItem> callback) {
        // The store's position and list are handed on in DataCallback's (list, position) order.
        store.removeComment(mediaInfo.getId(), item, (position, list) -> {
            if (callback != null) {
                callback.onLoaded(list, position);
            }
        });
    }

    private void handleDeleteError(Exception err, DataCallback<CommentItem> callback) {
        if (callback != null) {
            callback.onFailure(err);
        }
    }

    private int insertReply(String content, String atUids, CommentItem parent, SendCallback<CommentItem> callback) {
        // The item's id becomes the media id.
        CommentItem reply = store.createComment(mediaInfo.getId(), content, atUids, parent);
        // A position of -1, from a reply whose root is missing, is still passed to onAfterSuccess.
        int position = store.insertComment(reply);
        if (callback != null) {
            callback.onAfterSuccess(position, reply);
        }
        return position;
    }

    // send status: 3 sending, 2 sent, 1 failed
    private void handleReplySent(int position, CommentResponseAddDel commentResponse, SendCallback<CommentItem> callback) {
        // Looks the item up by the position captured at insert and updates it only while it is
        // still in status 3, so a repeated response cannot overwrite a finished item.
        CommentItem sentReply = store.getComment(position);
        if (sentReply != null && sentReply.getSendStatus() == 3) {
            sentReply.setSendStatus(2);
            // The server cid and content replace the local values, and the total grows by one.
            sentReply.setCommentId(commentResponse.getCid());
            sentReply.setText(commentResponse.getContent());
            if (callback != null) {
                callback.onSuccess(position, sentReply);
            }
            store.incrementTotal(mediaInfo.getId());
        }
    }

    private void handleReplyError(int position, Exception err, SendCallback<CommentItem> callback) {
        CommentItem sentReply = store.getComment(position);
        if (sentReply != null && sentReply.getSendStatus() == 3) {
            // Status 1 marks the item as failed; deleteComment then removes such an item only
            // locally.
            sentReply.setSendStatus(1);
            if (callback != null) {
                callback.onError(position, err);
            }
        }
    }

    private boolean isMediaMissing() {
        return mediaInfo == null;
    }
}
