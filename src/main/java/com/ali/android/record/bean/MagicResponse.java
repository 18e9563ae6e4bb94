/*
 * Material response whose data holds the list of magic entries.
 */
package com.ali.android.record.bean;

import java.io.Serializable;
import java.util.List;

public class MagicResponse extends MaterialResponse implements Serializable {
    private static final long serialVersionUID = 5216375508116934627L;
    public List<MagicBean> data;
}
