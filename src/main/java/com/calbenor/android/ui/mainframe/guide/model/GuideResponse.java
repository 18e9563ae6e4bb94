/*
 * Result type handed to the fetchGuideList callback: one magic, music and filter detail each, plus
 * a numeric status and a message.
 */
package com.calbenor.android.ui.mainframe.guide.model;

import com.ali.android.record.bean.MagicBean;
import com.calbenor.base.basefragment.model.detail.FilterDetail;
import com.calbenor.base.basefragment.model.detail.MusicBean;

import java.io.Serializable;

public class GuideResponse implements Serializable {

    private static final long serialVersionUID = 8218582818985986537L;

    public MagicBean magicDetail;
    public MusicBean musicDetail;
    public FilterDetail filterDetail;
    public int status;
    public String msg;
}
