/*
 * Pairs a MagicBean with its category, local path, list position, download state, progress and
 * selection.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

public class MagicInfo implements Serializable {
    private static final long serialVersionUID = -6014227935311866532L;
    public MagicBean magicBean;
    public String categoryId;
    public String path;
    public int pos;
    /**
     * 0 queued, 1 started, 2 downloading, 4 done, 5 failed.
     */
    public int download;
    public int progress;
    public int selected;
}
