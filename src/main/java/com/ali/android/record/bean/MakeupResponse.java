/*
 * Material response whose data list carries the makeup items, along with the inherited status
 * fields.
 */
package com.ali.android.record.bean;

import java.io.Serializable;
import java.util.List;

public class MakeupResponse extends MaterialResponse implements Serializable {
    private static final long serialVersionUID = -4970267585997255799L;
    public List<MakeupBean> data;
}
