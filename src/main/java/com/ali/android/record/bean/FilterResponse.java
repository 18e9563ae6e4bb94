/*
 * Material response whose data holds the list of filter entries.
 */
package com.ali.android.record.bean;

import java.io.Serializable;
import java.util.List;

public class FilterResponse extends MaterialResponse implements Serializable {
    private static final long serialVersionUID = -1592417046153409925L;
    public List<FilterBean> data;
}
