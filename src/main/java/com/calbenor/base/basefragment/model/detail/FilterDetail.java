/*
 * Serializable integer id and name pair, exposed as public fields without accessors.
 */
package com.calbenor.base.basefragment.model.detail;

import java.io.Serializable;

public class FilterDetail implements Serializable {
    private static final long serialVersionUID = 530968405628976799L;
    public int id;
    public String name;
}
