/*
 * Serializable data holder that carries a single public update-time string.
 */
package com.ali.android.record.bean;

import java.io.Serializable;

public class Response implements Serializable {

    private static final long serialVersionUID = 2825691101381991947L;

    public String updateTime;

}
