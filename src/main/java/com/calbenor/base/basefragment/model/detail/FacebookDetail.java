/*
 * Serializable id, name and long total, with a JVM-computed serialVersionUID.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class FacebookDetail implements Serializable {
    public String id;
    public String name;
    public long total;
}
