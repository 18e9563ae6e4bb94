/*
 * Inflates a loading footer on the first call to any public method, then switches it between shown
 * and gone.
 */
package com.calbenor.android.ui.ugc.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.base.util.ScreenUtils;

public class LoadingFooterView {
    private Context context;
    private View footerView;
    private View loadingView;

    public LoadingFooterView(Context context) {
        this.context = context;
    }

    public View getView(){
        ensureInflated();
        return footerView;
    }
    public void showLoading(){
        ensureInflated();
        footerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }
    /**
     * Hiding sets the whole footer to GONE so it takes no space, but sets the inner loading view
     * only to INVISIBLE. showLoading makes both visible again.
     */
    public void hideLoading(){
        ensureInflated();
        footerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.INVISIBLE);
    }
    private void ensureInflated() {
        // footerView serves as the inflated flag. loadingView is looked up in the same step, so
        // the two are always set together.
        if (footerView == null){
            footerView = LayoutInflater.from(context).inflate(R.layout.loading_more_lottie_footer,null);
            footerView.setMinimumHeight(ScreenUtils.dpToPx(50.0F));
            loadingView = footerView.findViewById(R.id.loading_view);
        }
    }
}
