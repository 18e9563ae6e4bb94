/*
 * Turns the flat comment list from TreeCommentDataSource into the tree display list, where each
 * root shows up to three replies followed by a type-2 entry standing for the rest. Each public
 * call wraps the caller's callback, forwards to the data source, reshapes the result and records
 * it in the CommentTreeViewModelHelper cache before passing it on, so positions given to callers
 * are cache positions, not store positions. ReplyCursor is fed from loaded roots and sent comment
 * ids, and it supplies the cursor for further pages. Expanding replies and collapsing them each
 * use one branch of CommentListCallback and throw if the other branch fires.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.model;

import com.calbenor.android.ui.ugc.comment.LoadCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.DataCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.PagedCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.SendCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.StringCallback;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.base.model.play.MGMediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * targetCommentId is passed as rootCid on every load.
 */
public class TreeCommentManager {
    private CommentActionListener<CommentItem> dataSource;
    private CommentTreeViewModelHelper listCache;
    private ReplyCursor cursor;
    private String targetCommentId;

    /**
     * Each manager owns its own data source, cursor and cache. setMediaInfo must run before loads
     * or sends reach the server.
     */
    public TreeCommentManager(String targetCommentId) {
        dataSource = new TreeCommentDataSource();
        cursor = new ReplyCursor();
        listCache = new CommentTreeViewModelHelper();
        this.targetCommentId = targetCommentId;
    }

    public void setMediaInfo(MGMediaInfo info) {
        dataSource.onMediaSelected(info);
    }

    /**
     * On the first page the data source replaces its list, buildCommentList shapes the result, and
     * the cache gets the shaped list before the caller does.
     */
    public void loadComments(LoadCallback<CommentItem> callback) {
        dataSource.loadComments(targetCommentId, new LoadCallback<CommentItem>() {
            @Override
            public void onSuccess(List<CommentItem> data) {
                List<CommentItem> displayList = buildCommentList(data, true, true, "");
                listCache.addItems(displayList);
                if (callback != null) {
                    callback.onSuccess(displayList);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Pages on from cursor.getOldestId(), which after a load is the last root of the previous
     * page. updateLatest is false, so latestId is left as it was.
     */
    public void loadNewerComments(LoadCallback<CommentItem> callback) {
        dataSource.loadMoreComments(cursor.getOldestId(), targetCommentId, new LoadCallback<CommentItem>() {
            @Override
            public void onSuccess(List<CommentItem> data) {
                List<CommentItem> displayList = buildCommentList(data, false, true, "");
                listCache.addItems(displayList);
                if (callback != null) {
                    callback.onSuccess(displayList);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public void sendReply(String content, String atUids, CommentItem parentItem, String pbData,
                          SendCallback<CommentItem> callback) {
        dataSource.replyToComment(content, atUids, parentItem, pbData, new SendCallback<CommentItem>() {
            // index holds the cache position returned by insertPublishingItem, and every outer
            // callback receives it; the store position pos is not used.
            private int index = -1;

            @Override
            public void onSuccess(int pos, CommentItem data) {
                finishSubmitted(pos, data);
            }

            @Override
            public void onAfterSuccess(int pos, CommentItem data) {
                insertSubmitted(pos, data);
            }

            public void insertSubmitted(int pos, CommentItem data) {
                index = listCache.insertPublishingItem(data);
                if (callback != null) {
                    callback.onAfterSuccess(index, data);
                }
            }

            // Reports with the cached index, feeds the server cid into the cursor, then clears
            // index to -1.
            public void finishSubmitted(int pos, CommentItem data) {
                if (callback != null) {
                    callback.onSuccess(index, data);
                }
                // data.getCommentId() is the server cid set in handleReplySent.
                cursor.updateCursor(data.getCommentId());
                resetIndex();
            }

            // If the data source refused the send before inserting anything, index is still -1 and
            // that is what the caller receives.
            @Override
            public void onError(int pos, Exception e) {
                if (callback != null) {
                    callback.onError(index, e);
                }
            }

            private void resetIndex() {
                index = -1;
            }
        });
    }

    /**
     * Mirrors sendReply: the gift is placed in the cache through insertPublishingItem, and the
     * caller gets that cache index.
     */
    public void sendGift(Gift gift, SendCallback<CommentItem> callback) {
        dataSource.sendGift(gift, new SendCallback<CommentItem>() {
            private int index = -1;

            @Override
            public void onSuccess(int pos, CommentItem data) {
                finishSubmitted(pos, data);
            }

            @Override
            public void onAfterSuccess(int pos, CommentItem data) {
                insertSubmitted(pos, data);
            }

            public void insertSubmitted(int pos, CommentItem data) {
                index = listCache.insertPublishingItem(data);
                if (callback != null) {
                    callback.onAfterSuccess(index, data);
                }
            }

            public void finishSubmitted(int pos, CommentItem data) {
                if (callback != null) {
                    callback.onSuccess(index, data);
                }
                cursor.updateCursor(data.getCommentId());
                resetIndex();
            }

            @Override
            public void onError(int pos, Exception e) {
                if (callback != null) {
                    callback.onError(index, e);
                }
            }

            private void resetIndex() {
                index = -1;
            }
        });
    }

    /**
     * Passes the call through without touching the cache or the cursor, so applying the returned
     * cid is up to the caller.
     */
    public void resendComment(CommentItem commentItem, String pbData, StringCallback callback) {
        dataSource.resendComment(commentItem, pbData, new StringCallback() {

            @Override
            public void onSuccess(String cid) {
                if (callback != null) {
                    callback.onSuccess(cid);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * The cache gets the caller's original position, the remaining store list, and the value
     * arriving as listSize, which is the store's removal position (-1 when a root was removed).
     */
    public void deleteComment(int position, CommentItem comment, PagedCallback<CommentItem> callback) {
        dataSource.deleteComment(position, comment, new DataCallback<CommentItem>() {
            @Override
            public void onLoaded(List<CommentItem> list, int listSize) {
                listCache.deleteItem(position, list, listSize, callback);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    public boolean isListEnd() {
        return listCache.isListEnd();
    }


    public void loadMoreReplies(int totalClickCount, CommentItem replyComment, CommentListCallback<CommentItem> callback) {
        dataSource.fetchPreviousReplies(totalClickCount, replyComment, new CommentListCallback<CommentItem>() {
            @Override
            public void onItemsLoaded(int position, int clickCount, int replySize, List<CommentItem> list) {
                // Worked example, with c = clickCount - rootPosition. For a group of 20,
                // c = 4 and clickedCount 0: 11 < 20, so items 4..9 are shown plus a type-2 entry
                // with 20 - 4 - 6 = 10 remaining. For a group of 11, items 4..10 are shown plus a
                // type-3 entry.
                List<CommentItem> displayList;
                // rootPosition and clickedCount come from the cache, while list is the store's
                // full group with the root first; clickCount - rootPosition is used as an offset
                // into that group.
                int rootPosition = listCache.findRootPosition((ReplyComment) replyComment);
                int clickedCount = listCache.countShowAfterMore(rootPosition);

                // show up to 6 more replies, then a type-2 entry with the rest
                if (clickCount - rootPosition + 6 + 1 >= list.size()) {
                    // subList is a view, so adding the end entry also inserts it into list; list
                    // is a fresh copy from collectReplies, so the store is unaffected.
                    displayList = list.subList(clickCount - rootPosition - clickedCount, list.size());
                    ReplyComment replyLoading = new ReplyComment();
                    // Type 3 closes a group once all remaining replies fit, and it carries the
                    // root's commentId, as the type-2 entry does.
                    replyLoading.setType(3);
                    replyLoading.setRootId(list.get(0).getCommentId());
                    displayList.add(replyLoading);
                } else {
                    displayList = list.subList(clickCount - rootPosition - clickedCount, clickCount - rootPosition + 6);
                    ReplyComment replyComment = new ReplyComment();
                    replyComment.setType(2);
                    replyComment.setRootId(list.get(0).getCommentId());
                    replyComment.setRemainingCount(list.size() - (clickCount - rootPosition) - 6);
                    displayList.add(replyComment);
                }

                listCache.updateListWhenMoreClick(clickCount, displayList);
                // The caller receives the countShowAfterMore value plus one in the replySize slot.
                callback.onItemsLoaded(position, clickCount, clickedCount + 1, displayList);
            }

            @Override
            public void onItemsInserted(int position, int length, List<CommentItem> list) {
                // Expansion expects only onItemsLoaded; this branch throws so that a wrongly
                // routed call shows up at once.
                throw new RuntimeException("close click listener can't be call here");
            }
        });
    }

    public void loadCollapsedReplies(int totalClickCount, CommentItem replyComment, CommentListCallback<CommentItem> callback) {
        dataSource.fetchNextReplies(totalClickCount, replyComment, new CommentListCallback<CommentItem>() {
            @Override
            public void onItemsLoaded(int position, int length, int replySize, List<CommentItem> list) {
                throw new RuntimeException("more click listener can't be call here");
            }

            @Override
            public void onItemsInserted(int position, int length, List<CommentItem> preloadList) {
                // The group's first item is the root, so its commentId locates the group in the
                // cache. The close entry counts the hidden replies; for example, length 15 with
                // the root at 5 gives 15 - 5 - 3 - 1 = 6.
                String rootId = preloadList.get(0).getCommentId();
                int rootPosition = listCache.findGroupStart(rootId);
                ReplyComment closeButton = new ReplyComment();
                closeButton.setType(2);
                closeButton.setRootId(preloadList.get(0).getCommentId());
                closeButton.setRemainingCount(length - rootPosition - 3 - 1);
                preloadList.add(closeButton);

                // The cache is updated before the caller receives the same list together with the
                // cache's root position.
                listCache.updateListWhenCloseClick(rootPosition, preloadList);
                callback.onItemsInserted(rootPosition, length, preloadList);
            }
        });
    }

    /**
     * Shapes a raw store page. Roots and type-4 entries pass through, up to three replies are kept
     * per root, the fourth reply becomes one type-2 entry counting the rest from the store, and
     * later replies of that root are dropped. For example, a root plus 5 replies gives root, r1,
     * r2, r3 and a type-2 entry with 6 - 3 - 1 = 2.
     */
    private List<CommentItem> buildCommentList(List<CommentItem> commentList, boolean updateLatest, boolean updateOldest, String rootId) {
        List<CommentItem> convertList = new ArrayList<>();
        String currentRootId = "";
        int currentRootReplySize = 0;
        for (int i = 0; i < commentList.size(); i++) {
            CommentItem item = commentList.get(i);
            // Both callers pass an empty rootId, so this holds only for items whose commentId is
            // empty.
            boolean isBelongToRoot = item.getCommentId().equals(rootId);
            if (item.getType() == 0) {
                convertList.add(item);
                currentRootId = item.getCommentId();
                // Starting at 1 counts the root itself, so the check against 3 first fires on the
                // fourth reply.
                currentRootReplySize = 1;
                // latestId comes only from the first root of the page. oldestId ends up as the
                // page's last root.
                if (updateLatest && i == 0) {
                    cursor.setLatestId(item.getCommentId());
                }
                if (updateOldest) {
                    cursor.setOldestId(item.getCommentId());
                }
            } else if (item.getType() == 1) {

                boolean isRootLevelReply = false;
                if (isBelongToRoot) {
                    isRootLevelReply = true;
                    currentRootReplySize++;
                    // When a type-2 entry already closes the group, the matching reply goes in
                    // just before it, highlighted, and the entry's remainingCount drops by one,
                    // for example from 7 to 6.
                    if (convertList.get(convertList.size() - 1).getType() == 2) {
                        ((ReplyComment) item).setHighlighted(true);
                        convertList.add(convertList.size() - 1, item);
                        ((ReplyComment) convertList.get(convertList.size() - 1)).setRemainingCount(((ReplyComment) convertList.get(convertList.size() - 1)).getRemainingCount() - 1);
                        continue;
                    } else {
                        convertList.add(item);
                    }
                }
                // after 3 replies the rest collapse into a type-2 entry
                if (convertList.get(convertList.size() - 1).getType() != 2) {
                    if (currentRootReplySize > 3) {
                        ReplyComment collapsedButton = new ReplyComment();
                        collapsedButton.setType(2);
                        collapsedButton.setRootId(currentRootId);
                        // getReplyShowCount counts the root and all its store replies, so
                        // subtracting the 3 shown replies and the root leaves the number hidden.
                        collapsedButton.setRemainingCount(dataSource.getReplyShowCount(collapsedButton) - 3 - 1);
                        convertList.add(collapsedButton);
                    } else if (!isRootLevelReply) {
                        convertList.add(item);
                        currentRootReplySize++;
                    }
                }
            } else if (item.getType() == 4) {
                // Type-4 loading entries pass through; items of any other type are dropped.
                convertList.add(item);
            }
        }
        return convertList;
    }
}
