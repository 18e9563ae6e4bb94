/*
 * Lazily creates one shared factory that builds the beauty chain: a GroupFilter holding the
 * buffing filter, then the slim-face filter, each tagged with its own category bit.
 */
package com.uc.falcon.graphics.filter;

import com.uc.falcon.core.FalconContext;

public class BeautyFilterFactory {
    private static BeautyFilterFactory instance;

    public static BeautyFilterFactory instance() {
        if (instance == null)
            instance = new BeautyFilterFactory();
        return instance;
    }

    public IFilter create(FalconContext context) {
        GroupFilter groupFilter = new GroupFilter(context);
        BeautyBuffingFilter beautyBuffingFilter = new BeautyBuffingFilter(context);
        // 524288 is 1<<19; the slim-face filter below uses 262144, which is 1<<18.
        beautyBuffingFilter.setCategory(524288L);
        groupFilter.addFilter(beautyBuffingFilter);
        BeautySlimFaceFilter beautySlimFaceFilter = new BeautySlimFaceFilter(context);
        beautySlimFaceFilter.setCategory(262144L);
        groupFilter.addFilter(beautySlimFaceFilter);
        return groupFilter;
    }
}
