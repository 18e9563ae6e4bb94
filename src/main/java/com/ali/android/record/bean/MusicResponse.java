/*
 * Material response with two music lists, data and music, plus background music tags. @Keep stops
 * code shrinking from removing or renaming the class.
 */
package com.ali.android.record.bean;

import android.support.annotation.Keep;

import com.calbenor.base.basefragment.model.detail.MusicBean;

import java.io.Serializable;
import java.util.List;

@Keep
public class MusicResponse extends MaterialResponse implements Serializable {

    private static final long serialVersionUID = 8940218990700817892L;
    public List<MusicBean> data;
    public List<BgMusicTag> tab;
    public List<MusicBean> music;
}
