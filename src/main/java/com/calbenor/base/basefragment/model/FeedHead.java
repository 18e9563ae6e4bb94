/*
 * Lombok @Data generates getters, setters, equals, hashCode and toString for these private feed
 * header fields.
 */
package com.calbenor.base.basefragment.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class FeedHead implements Serializable {
    private static final long serialVersionUID = -1223847447968015855L;
    private long total;
    private boolean hasMore;
    private String nextParams;
    private int updateCount;
    private String feedType;
    private String updateTime;
}
