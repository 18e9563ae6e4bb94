/*
 * Serializable makeup item record. Lombok generates getters, setters and value-based
 * equals/hashCode over every instance field, so two beans are equal only when all of their fields
 * match.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class MakeupBean implements Serializable {
    private static final long serialVersionUID = -6729119121810111493L;
    private String id;
    private String url;
    private String md5;
    private String version;
    private String name;
    private String showName;
    private String zip;
    private String img;
    private int deleted;
}
