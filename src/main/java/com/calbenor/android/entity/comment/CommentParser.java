/*
 * Flattens server comment responses into one list for the tree comment view. Each top-level item
 * becomes a type 0 CommentItem and is followed directly by its replies as type 1 ReplyComment
 * entries, so the order of the list alone keeps each reply with its parent. Every reply also
 * carries its parent's cid as its root id.
 */
package com.calbenor.android.entity.comment;

import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;
import com.calbenor.android.ui.ugc.comment.treecomment.model.ReplyComment;

import java.util.ArrayList;
import java.util.List;

public class CommentParser {
    /**
     * An empty input gives an empty list, and a null input throws at the loop. Example: two
     * comments with 2 and 0 replies give four entries: parent, reply, reply, parent.
     */
    public static List<CommentItem> parse(List<CommentResponseItem> responseItems) {
        List<CommentItem> models = new ArrayList<>();
        for (CommentResponseItem item : responseItems) {
            CommentItem parentComment = parseNormalItem(item);
            models.add(parentComment);
            // A null reply list and an empty one are both treated as no replies.
            if (item.getReplys() != null && item.getReplys().size() != 0) {
                for (CommentResponseReplyItem replyItem : item.getReplys()) {
                    models.add(parseReplyItem(replyItem, item.getCid()));
                }
            }
        }

        return models;
    }

    private static CommentItem parseReplyItem(CommentResponseReplyItem replyItem, String cid) {
        ReplyComment commentItem = new ReplyComment();
        commentItem.setType(1);
        commentItem.setId(replyItem.getVid());
        commentItem.setCommentId(replyItem.getCid());
        commentItem.setText(replyItem.getContent());
        commentItem.setCreateTime(replyItem.getTm());

        // Without userinfo, the user id, avatar and nickname stay unset.
        if(replyItem.getUserinfo()!=null){
            commentItem.setUserId(replyItem.getUserinfo().getUid());
            commentItem.setAvatarUrl(replyItem.getUserinfo().getAvatar());
            commentItem.setNickname(replyItem.getUserinfo().getNick());
        }
        // The root id comes from the enclosing top-level item, not from the reply's own ref
        // fields.
        commentItem.setRootId(cid);

      // replyTo supplies the nickname and user id of the user being replied to.
      if(replyItem.getReplyTo()!=null){
          commentItem.setParentNickname(replyItem.getReplyTo().getNick());
          commentItem.setParentUserId(replyItem.getReplyTo().getUid());
      }

        return commentItem;
    }

    private static CommentItem parseNormalItem(CommentResponseItem responseItem) {
        CommentItem commentItem = new CommentItem();
        commentItem.setType(0);
        commentItem.setId(responseItem.getVid());
        commentItem.setCommentId(responseItem.getCid());
        commentItem.setText(responseItem.getContent());
        commentItem.setCreateTime(responseItem.getTm());
        if(responseItem.getUserinfo()!= null){
            commentItem.setUserId(responseItem.getUserinfo().getUid());
            commentItem.setAvatarUrl(responseItem.getUserinfo().getAvatar());
            commentItem.setNickname(responseItem.getUserinfo().getNick());
        }

        // Only top-level items get gifts here; replies are never given any, even though their type
        // inherits giftEntities.
        commentItem.setGifts(responseItem.getGiftEntities());

        return commentItem;
    }
}
