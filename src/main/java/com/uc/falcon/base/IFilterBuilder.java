/*
 * A factory contract with one method that returns an IFilter.
 */
package com.uc.falcon.base;

import com.uc.falcon.graphics.filter.IFilter;

public interface IFilterBuilder {
    IFilter build();
}
