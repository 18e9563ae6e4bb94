/*
 * Serializable holder of public fields with no methods; strings stay null and videoCount stays 0
 * until assigned.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class TopicFavDetail implements Serializable {

    private static final long serialVersionUID = 6535159401742670859L;

    public String id;

    public String title;

    public int videoCount;

    public String sourceId;
}
