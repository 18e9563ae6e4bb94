/*
 * Read-only view of one push's data; it is Serializable so the presenter can put it into intent
 * extras.
 */
package com.calbenor.android.core.push;

import java.io.Serializable;

public interface IPushAdapter extends Serializable {
    String getId();

    String getMessageId();

    String getType();
    String getSubType();

    String getIcon();

    String getPoster();

    String getTitle();

    String getTicker();

    String getInfo();

    String getUrl();

    int getTemplate();

    String getCaller();

    String getExtra();

    /**
     * PushTracker treats this as milliseconds and getTtl as seconds.
     */
    long getCreateTime();

    int getTtl();

    int getRemoteType();
}
