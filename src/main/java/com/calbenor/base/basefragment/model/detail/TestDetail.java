/*
 * Serializable holder of one group string, set and read either through the public field or the
 * setter and getter.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class TestDetail implements Serializable {

    private static final long serialVersionUID = 434094556282274287L;

    public String group;

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }
}
