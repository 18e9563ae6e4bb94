/*
 * Reply record nested in CommentResponseItem.replys. It inherits every comment field and adds
 * reference fields plus replyTo, whose nick and uid CommentParser copies into the reply. The
 * parser does not read ref, refroot or refuid.
 */
package com.calbenor.android.entity.comment;

import android.support.annotation.Keep;

@Keep
public class CommentResponseReplyItem extends CommentResponseItem {
    String ref;
    String refroot;
    String refuid;
    CommentResponseUserItem replyTo;

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setRefroot(String refroot) {
        this.refroot = refroot;
    }

    public void setRefuid(String refuid) {
        this.refuid = refuid;
    }

    public void setReplyTo(CommentResponseUserItem replyTo) {
        this.replyTo = replyTo;
    }

    public String getRef() {
        return ref;
    }

    public String getRefroot() {
        return refroot;
    }

    public String getRefuid() {
        return refuid;
    }

    public CommentResponseUserItem getReplyTo() {
        return replyTo;
    }

}
