/*
 * A list footer that centres a loading animation with 16dp margins above and below it. show and
 * hide switch visibility and start or stop the animation together, so a hidden footer does not
 * keep playing.
 */
package com.calbenor.base.basefragment.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calbenor.base.widget.loading.MageLoadingView;
import com.calbenor.base.widget.smartrefreshlayout.util.DensityUtil;

public class FooterLoadingView extends RelativeLayout {

    private MageLoadingView loadingView;

    /**
     * All three constructors lead into the three-argument one, so the loading child is built
     * whichever way the view is created.
     */
    public FooterLoadingView(Context context) {
        this(context, null);
    }

    public FooterLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadingView = new MageLoadingView(context, false, 0, 32);

        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = DensityUtil.dp2px(16f);
        lp.bottomMargin = DensityUtil.dp2px(16f);

        loadingView.setLayoutParams(lp);
        addView(loadingView);
    }

    public void hide(){
        // GONE rather than INVISIBLE, so the footer takes no space in the list while hidden.
        setVisibility(GONE);
        if (loadingView != null) {
            loadingView.stopLottie();
        }
    }

    public void show(){
        setVisibility(VISIBLE);
        if (loadingView != null) {
            loadingView.playLottie();
        }
    }
}
