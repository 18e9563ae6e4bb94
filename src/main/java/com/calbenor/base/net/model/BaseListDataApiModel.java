/*
 * Shorthand for an envelope whose data is a list of T.
 */
package com.calbenor.base.net.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class BaseListDataApiModel<T> extends BaseDataApiModel<List<T>> {
    private static final long serialVersionUID = 1L;
}
