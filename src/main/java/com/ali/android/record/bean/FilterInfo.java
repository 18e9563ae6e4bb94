/*
 * Pairs a FilterBean with its local path, list position and download, default, selection and
 * report state.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

public class FilterInfo implements Serializable {
    private static final long serialVersionUID = -2291763510418760371L;
    public FilterBean filterBean;
    public String path;
    public int pos;
    /**
     * 2 once the filter is on disk.
     */
    public int download;
    /**
     * 1 for the built-in filters.
     */
    public int defaultData;
    /**
     * 1 while the filter is the chosen one.
     */
    public int selected;
    /**
     * How the filter was picked, for the report: action "open"/"select", arg2 "button"/"slide".
     */
    public String action;
    public String arg2;
}
