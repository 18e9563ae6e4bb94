/*
 * Keeps a flat list of comment items that stands for a tree: each top-level comment (type 0) is
 * followed by its replies and the "md" (type 2) and "more" (type 3) entries, and an entry of type
 * 4 can close the list. Insert, delete, more-click and close-click operations edit this list in
 * place and return or report the positions they touched, so a caller can repeat the same change on
 * what is displayed. Groups are located by root id through CommentIndexFinder, and a group's
 * extent is found by scanning forward from its root.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.model;

import com.calbenor.android.ui.ugc.comment.treecomment.PagedCallback;
import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

class CommentTreeViewModelHelper {

    /**
     * Positions passed in by callers and positions returned or reported are indexes into this
     * list.
     */
    private List<CommentItem> items = new ArrayList<>();

    void addItems(List<CommentItem> items) {
        this.items.addAll(items);
    }

    /**
     * @param pos               deleted pos
     * @param alreadyShowList   list already show
     * @param waitReplaceIndex  pos in alreadyShowList will replace a show
     */
    void deleteItem(int pos, List<CommentItem> alreadyShowList, int waitReplaceIndex, PagedCallback<CommentItem> callback) {
        Logger.error("CommentTreeViewModelHelper::deleteWithPos");
        // Collects everything that will leave the list: the item at pos and, for a top-level
        // comment, its trailing replies.
        List<CommentItem> toDeleteItems = new ArrayList<>();
        // For a top-level delete these stay 0, false and null, so the callback reports no change
        // to any md or more entry.
        int insertPos = 0;
        boolean needDeleteInsertPos = false;
        CommentItem waitReplaceItem = null;
        CommentItem deleteItem = items.get(pos);
        toDeleteItems.add(deleteItem);
        // type 0: top-level comment
        if (deleteItem.getType() == 0) {
            // Stops at the first entry that is not a ReplyComment, or at the end of the list.
            for (int index = pos + 1; index < items.size(); ++index) {
                CommentItem next = items.get(index);
                if (next instanceof ReplyComment) {
                    toDeleteItems.add(next);
                } else {
                    break;
                }
            }
        } else {
            ReplyComment deleteReply = (ReplyComment) deleteItem;
            //1. 确定会话的起始pos
            int groupStartPos = findGroupStart(deleteReply.getRootId());
            //2. 查看有没有多出的md和more
            int size = 1;
            // size counts the root plus every later item up to the next top-level comment. For
            // example, a root with four replies and a more entry gives 6.
            int afterMoreStatus = 0; //0-> no more & md 1-> md 2-> more
            int remainingCount = 0;
            // Scans the whole group, so if it holds several md or more entries, the last one sets
            // insertPos and afterMoreStatus.
            for (int index = groupStartPos + 1; index < items.size(); ++index) {
                CommentItem next = items.get(index);
                if (next.getType() == 0) {
                    break;
                }
                size++;
                // type 3: more, type 2: md
                if (next.getType() == 3) {
                    afterMoreStatus = 2;
                    insertPos = index;
                } else if (next.getType() == 2) {
                    ReplyComment moreDivider = (ReplyComment) next;
                    remainingCount = moreDivider.getRemainingCount();
                    // Decrements the md entry's count in place, even when the entry is removed
                    // later. remainingCount keeps the value from before the decrement.
                    moreDivider.setRemainingCount(remainingCount - 1);
                    afterMoreStatus = 1;
                    insertPos = index;
                }
            }
            if (afterMoreStatus == 1) {
                // Picks the first entry of alreadyShowList, from waitReplaceIndex on, that the
                // list no longer holds (compared with equals), to refill the group. If none
                // qualifies, waitReplaceItem stays null.
                for (int i = waitReplaceIndex; i < alreadyShowList.size(); ++i) {
                    CommentItem candidate = alreadyShowList.get(i);
                    //使用equals
                    if (!items.contains(candidate)) {
                        waitReplaceItem = candidate;
                        break;
                    }
                }
            }
            //如果在more或者md后面的长度不超过3，删除more
            if (afterMoreStatus == 2 || afterMoreStatus == 1) {
                // toDeleteItems holds only the deleted reply here, so this equals size minus 3.
                // Root, four replies and a more entry give 6 - 1 - 2 = 3, which is at most 3, so
                // the entry at insertPos is removed. On the md path it is kept when more than one
                // reply was remaining.
                int showAfterMoreCount = size - toDeleteItems.size() - 2;
                if (showAfterMoreCount <= 3) {
                    needDeleteInsertPos = true;
                    if (remainingCount > 1) {
                        needDeleteInsertPos = false;
                    }
                }
            }
        }
        // pos and insertPos were both taken before any removal, so onPage reports positions in the
        // layout as it was before the delete.
        updateListAfterDelete(needDeleteInsertPos, waitReplaceItem, insertPos, toDeleteItems);
        callback.onPage(pos, toDeleteItems.size(), insertPos, waitReplaceItem, needDeleteInsertPos);
    }

    private void updateListAfterDelete(boolean needDeleteInsertPos, CommentItem waitReplaceItem, int insertPos, List<CommentItem> toDeleteItems) {
        Logger.error("CommentTreeViewModelHelper::updateListAfterDelete");
        //1. remove insertPos
        if (needDeleteInsertPos) {
            // The index-based removal runs before removeAll, so insertPos still points at the
            // intended entry; removeAll matches by equality and is unaffected by the shift.
            items.remove(insertPos);
        }
        //2. wait replace insert insertPos
        if (waitReplaceItem != null) {
            // If the md or more entry was kept, the replacement goes just before it; if it was
            // removed, the replacement takes its old index.
            items.add(insertPos, waitReplaceItem);
        }
        //3. delete toDeleteItems
        items.removeAll(toDeleteItems);
    }

    /**
     * @return insertPos
     */
    int insertPublishingItem(CommentItem item) {
        Logger.error("CommentTreeViewModelHelper::updateWhenPublishStart");
        //评论
        if (item.getType() == 0) {
            // New top-level comments go to the head of the list.
            items.add(0, item);
            return 0;
        }
        //回复
        else {
            ReplyComment reply = (ReplyComment) item;
            int rootCommentPos = CommentIndexFinder.indexOfRootComment(reply.getRootId(), items);
            //回复的评论无效
            if (rootCommentPos < 0 || items.size() <= 0) {
                return -1;
            }
            // A new reply goes directly under its root, ahead of older replies; a root at 5 gives
            // 6.
            int insertPos = rootCommentPos + 1;
            items.add(insertPos, reply);
            return insertPos;
        }
    }

    /**
     * Counts highlighted replies after rootPosition, up to the first non-reply. It clears each flag, so
     * a second call returns 0.
     */
    int countShowAfterMore(int rootPosition) {
        Logger.error("CommentTreeViewModelHelper::getShowAfterMoreCount");
        int count = 0;
        // Only the contiguous run of ReplyComment entries after the root is examined.
        for (int index = rootPosition + 1; index < items.size(); ++index) {
            CommentItem next = items.get(index);
            if (next instanceof ReplyComment) {
                ReplyComment reply = (ReplyComment) next;
                if (reply.isHighlighted()) {
                    count++;
                    reply.setHighlighted(false);
                }
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Returns the index of the reply's root comment.
     */
    int findRootPosition(ReplyComment reply) {
        //1. 确定会话的起始pos
        return findGroupStart(reply.getRootId());
    }

    /**
     * Throws rather than returning -1, so deleteItem and findRootPosition fail at once when the
     * root id is not in the list.
     */
    int findGroupStart(String rootId) {
        int groupStartPos = CommentIndexFinder.indexOfRootComment(rootId, items);
        if (groupStartPos < 0) {
            throw new RuntimeException("group start pos invalid");
        }
        return groupStartPos;
    }

    /**
     * The parameter items shadows the field, hence this.items below. Removes the entry at pos and
     * the ReplyComment run after it, then inserts the given items at pos; the returned index
     * equals pos.
     */
    int updateListWhenMoreClick(int pos, List<CommentItem> items) {
        Logger.error("CommentTreeViewModelHelper::updateListWhenMoreClick");
        List<CommentItem> toDeleteItems = new ArrayList<>();
        //1. 从list里面删除当前子会话的item
        toDeleteItems.add(this.items.get(pos));
        for (int index = pos + 1; index < this.items.size(); ++index) {
            CommentItem next = this.items.get(index);
            if (next instanceof ReplyComment) {
                toDeleteItems.add(next);
            } else {
                break;
            }
        }
        // removeAll drops every element equal to a collected one, anywhere in the list, not only
        // inside the run.
        this.items.removeAll(toDeleteItems);
        //2. 将new items加到list里面
        this.items.addAll(pos, items);
        return pos;
    }

    /**
     * Same removal as updateListWhenMoreClick, putting oldItems in place of the group that starts
     * at pos.
     */
    void updateListWhenCloseClick(int pos, List<CommentItem> oldItems) {
        Logger.error("CommentTreeViewModelHelper::updateListWhenCloseClick");
        List<CommentItem> toDeleteItems = new ArrayList<>();
        //1. 从list里面删除当前子会话的item
        toDeleteItems.add(this.items.get(pos));
        for (int index = pos + 1; index < this.items.size(); ++index) {
            CommentItem next = this.items.get(index);
            if (next instanceof ReplyComment) {
                toDeleteItems.add(next);
            } else {
                break;
            }
        }
        this.items.removeAll(toDeleteItems);
        //2. 将new items加到list里面
        this.items.addAll(pos, oldItems);
    }

    /**
     * True for an empty list, or when the last entry is of type 4.
     */
    boolean isListEnd() {
        // type 4: end of list
        return items.isEmpty() || items.get(items.size() - 1).getType() == 4;
    }
}
