/*
 * Plain serializable holder of three public strings, title, content and uri, kept from code
 * shrinking.
 */
package com.calbenor.base.model.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class LaunchNotifyBean implements Serializable {

    public static final long serialVersionUID = 52423334668999419L;

    public String title;

    public String content;

    public String uri;

}
