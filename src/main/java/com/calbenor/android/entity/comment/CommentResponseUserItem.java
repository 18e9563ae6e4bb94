/*
 * Lombok @Data generates getters, setters, equals, hashCode and toString over uid, nick and
 * avatar. @Keep keeps the class and its names through code shrinking.
 */
package com.calbenor.android.entity.comment;

import android.support.annotation.Keep;

import java.io.Serializable;

import lombok.Data;

/**
 * The author (userinfo) or the replied-to user (replyTo) of a comment.
 */
@Keep
@Data
public class CommentResponseUserItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uid;
    private String nick;
    private String avatar;
}
