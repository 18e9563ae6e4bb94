/*
 * Material response that carries a list of magic tab entries along with the inherited status
 * fields.
 */
package com.ali.android.record.bean;

import java.io.Serializable;
import java.util.List;

public class MagicTabResponse extends MaterialResponse implements Serializable {
    private static final long serialVersionUID = -3530582499156800602L;
    public List<MagicTabBean> tab;
}
