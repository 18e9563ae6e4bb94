/*
 * Creates one LrcView on first show and adds it to or removes it from a ConstraintLayout
 * container. The instance is kept between hide and show, so getLyricsView returns null only before
 * the first show.
 */
package com.ali.android.record.controller.module.view;

import android.support.constraint.ConstraintLayout.LayoutParams;
import android.view.ViewGroup;

import com.ali.android.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.lrc.LrcView;

/**
 * 歌词控制器，负责显示和隐藏歌词视图
 */
public class LyricsController {

    private ViewGroup container;
    private LrcView lyricsView;

    public LyricsController(ViewGroup container) {
        this.container = container;
    }

    public LrcView getLyricsView() {
        return lyricsView;
    }

    public void show() {
        if (lyricsView == null) {
            lyricsView = new LrcView(AppContext.getAppContext());
        }
        // Re-adds the view only when it is detached, so repeated show calls do not add it twice.
        if (container.indexOfChild(lyricsView) == -1) {
            LayoutParams lyricsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A fixed 212 by 96 dp box, 68dp from the top, centred by constraining both left and
            // right to the parent.
            lyricsParams.width = ScreenUtils.dpToPx(212);
            lyricsParams.height = ScreenUtils.dpToPx(96);
            lyricsParams.topMargin = ScreenUtils.dpToPx(68);
            lyricsParams.topToTop = 0;
            lyricsParams.leftToLeft = 0;
            lyricsParams.rightToRight = 0;
            lyricsView.setBackgroundResource(R.color.transparent);
            container.addView(lyricsView, lyricsParams);
        }
    }

    public void hide() {
        if (lyricsView != null && container.indexOfChild(lyricsView) != -1) {
            container.removeView(lyricsView);
        }
    }
}
