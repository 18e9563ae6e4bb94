/*
 * Keeps the flat comment list that the tree display is built from: root comments (type 0), each
 * followed by its contiguous replies (type 1), and at most one trailing type-4 loading entry.
 * Server pages are parsed and merged by applyPage according to the load index. Local sends are
 * built by createComment or createGiftComment and then placed by insertComment. Deletes go through
 * removeComment, which also lowers totalCount. Root lookups and reply groups depend on replies
 * sitting right after their root.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.model;

import com.calbenor.android.R;
import com.calbenor.android.entity.comment.CommentParser;
import com.calbenor.android.entity.comment.CommentResponseItem;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.model.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class CommentListStore {
    private List<CommentItem> comments = new ArrayList<>();
    private int totalCount = -1;

    /**
     * index chooses the merge. 0 and 6 replace the whole list, 2 prepends and 3 appends; any other
     * value leaves the list unchanged. An empty page on 0, 6 or 3 adds a loading entry instead,
     * and that entry is also put into page so the caller sees it.
     */
    void applyPage(List<CommentItem> page, int index) {
        switch (index) {
            case 0:
            case 6: {
                if (page.isEmpty()) {
                    appendLoadingItem(page);
                } else {
                    // Clearing first makes index 0 and 6 replace the earlier contents instead of
                    // stacking on top of them.
                    comments.clear();
                    comments.addAll(page);
                }
                break;
            }
            case 2:
                comments.addAll(0, page);
                break;
            case 3: {
                if (page.isEmpty()) {
                    appendLoadingItem(page);
                } else {
                    comments.addAll(page);
                }
                break;
            }
            default:
                break;
        }
    }

    List<CommentItem> parseComments(List<CommentResponseItem> items, int index) {
        List<CommentItem> page = CommentParser.parse(items);
        // For index 2 the last parsed item is dropped before merging. A one-item page becomes
        // empty, and an empty page is left as is.
        if (index == 2 && page.size() >= 1) {
            page.remove(page.size() - 1);
        }
        return page;
    }

    /**
     * recoId is not read. The count drop is the size difference around the removal, so removing a
     * root with two replies lowers totalCount by 3. The floor at 0 also covers a count still at
     * its start of -1, since -1 - 3 becomes 0.
     */
    void removeComment(String recoId, CommentItem item, ListUpdateCallback callback) {
        int oldSize = comments.size();
        removeCommentTree(item, new ListUpdateCallback() {
            @Override
            public void onListUpdated(int position, List<CommentItem> newList) {
                int newSize = comments.size();
                int removeSize = oldSize - newSize;

                totalCount = totalCount - removeSize;
                if (totalCount < 0) {
                    totalCount = 0;
                }

                callback.onListUpdated(position, newList);
            }
        });
    }

    /**
     * Returns the position where the item was added, or -1 when it was not added. Type-0 items go
     * to the top. Any other item is cast to ReplyComment and placed right after the first root
     * whose commentId equals its rootId, so a root at 5 puts the reply at 6, above that root's
     * existing replies.
     */
    int insertComment(CommentItem item) {
        int position = -1;
        if (item.getType() == 0) {
            position = 0;
            comments.add(position, item);
        } else {
            // a reply goes right below its root comment
            position = CommentIndexFinder.indexOfRootComment(((ReplyComment) item).getRootId(), comments);
            if (position < 0 || comments.size() <= 0) {
                position = -1;
            } else {
                position++;
                comments.add(position, item);
            }
        }
        return position;
    }

    /**
     * The item's id, text and atUids take the first three arguments in that order. A null
     * parent makes a type-0 comment.
     */
    CommentItem createComment(String videoId, String content, String atUids, CommentItem parent) {
        // parent decides both the subclass and the type, which insertComment and removeCommentTree
        // rely on later.
        int type = parent == null ? 0 : 1;
        CommentItem item;
        if (type == 1) {
            item = new ReplyComment();
        } else {
            item = new CommentItem();
        }
        item.setId(videoId);
        item.setAtUids(atUids);
        item.setType(type);
        // 3: still sending
        item.setSendStatus(3);
        item.setText(content);

        // createTime is whole seconds; for example, 12345 ms gives "12".
        String nowTime = String.valueOf(System.currentTimeMillis() / 1000L);
        item.setCreateTime(nowTime);
        item.setUserId(ServiceRegistry.getUserManager().getMageId());
        User user = ServiceRegistry.getUserManager().getUser();
        item.setNickname(user != null ? user.getNickname() : "");
        item.setAvatarUrl(user != null ? user.getAvatarUrl() : "");
        if (type == 1) {
            ((ReplyComment) item).setParentUserId(parent.getUserId());
            ((ReplyComment) item).setParentNickname(parent.getNickname());
            ((ReplyComment) item).setParentCommentId(parent.getCommentId());

            // rootId always points at the type-0 head. A reply to a reply copies the parent's
            // rootId, and a reply to a root uses the root's commentId, so each thread stays one
            // level deep in the list.
            if (parent.getType() == 1) {
                ((ReplyComment) item).setRootId(((ReplyComment) parent).getRootId());
            } else {
                ((ReplyComment) item).setRootId(parent.getCommentId());
            }
        }
        return item;
    }

    /**
     * Builds a type-0 entry carrying one gift, with fixed text from resources and commentId left
     * empty. Without a logged-in user, the name, id and avatar stay empty strings.
     */
    CommentItem createGiftComment(Gift gift) {
        CommentItem item = new CommentItem();
        item.setType(0);
        item.setGifts(Arrays.asList(gift));

        String nowTime = String.valueOf(System.currentTimeMillis() / 1000L);
        item.setCreateTime(nowTime);
        item.setText(AppContext.getAppContext().getString(R.string.comment_sending_gift_def));

        User user = ServiceRegistry.getUserManager().getUser();
        if (user != null) {
            item.setNickname(user.getNickname());
            item.setUserId(user.getUid());
            item.setAvatarUrl(user.getAvatarUrl());
        }
        return item;
    }

    /**
     * Collects the item and, for a root, every ReplyComment directly after it, then removes them
     * with removeAll. removeAll matches through the CommentKey, CommentItem and ReplyComment
     * equals chain, so every equal entry goes, not only one at a given position. The callback gets
     * a copy of what remains, plus the reply's index, or -1 for a root.
     */
    private void removeCommentTree(CommentItem item, ListUpdateCallback callback) {
        List<CommentItem> visualReplyList = new ArrayList<>();
        int removePosition = -1;
        if (item instanceof ReplyComment) {
            visualReplyList.add(item);
            removePosition = comments.indexOf(item);
        } else {
            // a root comment takes its replies with it
            int start = comments.indexOf(item);
            visualReplyList.add(item);
            for (int i = start + 1; i < comments.size(); i++) {
                CommentItem tmp = comments.get(i);
                // The scan stops at the first non-reply, which is the next root or the loading
                // entry.
                if (!(tmp instanceof ReplyComment)) {
                    break;
                }
                visualReplyList.add(tmp);
            }
        }
        comments.removeAll(visualReplyList);
        callback.onListUpdated(removePosition, new ArrayList<>(comments));
    }

    CommentItem getComment(int position) {
        // Returns null for any position outside 0..size-1, including the -1 from an insert that
        // did not happen.
        return position >= 0 && position <= comments.size() - 1 ? comments.get(position) : null;
    }

    /**
     * Returns the position of the reply's root, not of the reply itself.
     */
    int indexOfReply(ReplyComment item) {
        return CommentIndexFinder.indexOfRootComment(item.getRootId(), comments);
    }

    /**
     * Returns the root followed by its contiguous type-1 items. A root must exist at rootPosition,
     * or get throws.
     */
    List<CommentItem> collectReplies(int rootPosition) {
        List<CommentItem> group = new ArrayList<>();
        group.add(comments.get(rootPosition));
        for (int i = rootPosition + 1; i < comments.size(); i++) {
            CommentItem comment = comments.get(i);
            if (comment.getType() != 1) {
                break;
            }
            group.add(comment);
        }
        return group;
    }

    /**
     * Uses the same walk as collectReplies, but stops once the group holds 4 items: the root plus
     * at most 3 replies.
     */
    List<CommentItem> collectRepliesPreview(int rootPosition) {
        List<CommentItem> group = new ArrayList<>();
        group.add(comments.get(rootPosition));
        for (int i = rootPosition + 1; i < comments.size(); i++) {
            CommentItem comment = comments.get(i);
            if (comment.getType() != 1) {
                break;
            }
            group.add(comment);
            if (group.size() > 3) {
                break;
            }
        }
        return group;
    }

    /**
     * recoId is not read.
     */
    void incrementTotal(String recoId) {
        totalCount++;
    }

    // adds a single type-4 item when a page comes back empty
    private void appendLoadingItem(List<CommentItem> page) {
        // Adds the entry only when the last item is not already type 4, so repeated empty pages
        // leave a single loading entry.
        if ((comments.isEmpty() || comments.get(comments.size() - 1).getType() != 4)) {
            CommentItem loading = new CommentItem();
            loading.setType(4);
            comments.add(loading);
            page.add(loading);
        }
    }

    /**
     * Receives the removal position and a copy of the remaining comments.
     */
    interface ListUpdateCallback {
        void onListUpdated(int position, List<CommentItem> list);
    }
}
