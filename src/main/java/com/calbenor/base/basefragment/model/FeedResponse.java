/*
 * Serializable feed reply holding status, message, a FeedHead and the Entity list; @Data adds
 * accessors to public fields, and @Keep stops shrinking from removing them.
 */
package com.calbenor.base.basefragment.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
@Keep
public class FeedResponse implements Serializable {
    private static final long serialVersionUID = -2721703145593870878L;
    public int status;
    public String msg;
    public FeedHead header;
    public String cost;
    public String recoid;
    public String request_id;
    public List<Entity> entities;

}
