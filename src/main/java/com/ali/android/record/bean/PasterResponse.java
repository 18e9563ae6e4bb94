/*
 * Material response whose data list carries the paster entries, along with the inherited status
 * fields.
 */
package com.ali.android.record.bean;

import java.io.Serializable;
import java.util.List;

public class PasterResponse extends MaterialResponse implements Serializable {
    private static final long serialVersionUID = 6022910282047382073L;
    public List<PasterBean> data;
}
