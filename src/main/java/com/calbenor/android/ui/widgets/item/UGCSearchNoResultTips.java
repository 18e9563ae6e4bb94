/*
 * A static tips row for searches with no results: it sets the ripple selector as its background
 * and inflates its layout into itself.
 */
package com.calbenor.android.ui.widgets.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calbenor.android.R;

public class UGCSearchNoResultTips extends RelativeLayout {
    public UGCSearchNoResultTips(Context context) {
        this(context, null);
    }

    public UGCSearchNoResultTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCSearchNoResultTips(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The background is set on the row itself, so the inflated children draw over it.
        setBackgroundResource(R.drawable.ripple_selector);

        inflate(context, R.layout.ugc_search_noresult_tips_item, this);
    }
}
