/*
 * A slide-up panel of magic tabs: each tab is a MagicCategoryView in a ViewPager, and the tab list
 * is fetched the first time the panel finishes showing. show and hide animate translationY between
 * 260dp down and 0 and report through MagicViewCallback, and the space area takes no taps while
 * hiding runs. A selection in any category goes to the callback, after which every other category
 * reloads its selected item from the shared video, so the tabs agree on one highlight. setVideo
 * has to be called before the tabs load, because each category view is built with it.
 */
package com.ali.android.record.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ali.android.R;
import com.ali.android.record.bean.MagicInfo;
import com.ali.android.record.bean.MagicTabBean;
import com.ali.android.record.controller.module.data.MagicLoader;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.MagicCategoryAdapter;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.tab.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * 魔法页
 */
public class MagicView extends LinearLayout {

    private View space;
    private ImageView cancelButton;

    private Video video;
    private MagicViewCallback callback;
    private ViewPager viewPager;
    private Tab tab;

    /**
     * Parallel lists: the name at each index belongs to the category view at the same index.
     */
    private List<String> tabNames = new ArrayList<>();
    private List<MagicCategoryView> categoryViews = new ArrayList<>();

    private boolean hiding = false;

    public MagicView(Context context) {
        super(context);
        initViews();
        bindListeners();
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public void setMagicViewCallback(MagicViewCallback magicViewCallback) {
        this.callback = magicViewCallback;
    }

    public boolean isHiding() {
        return hiding;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_record_magic, this, true);

        space = findViewById(R.id.record_magic_view_space);
        cancelButton = (ImageView) findViewById(R.id.record_magic_cancel);
        viewPager = (ViewPager) findViewById(R.id.record_magic_viewpager);
        tab = (Tab) findViewById(R.id.record_magic_tab);
        tab.enableBoldText();
        tab.setTabTextSize(14);
        tab.setTextColors(ContextCompat.getColor(AppContext.getAppContext(), R.color.white_80_p),
                ContextCompat.getColor(AppContext.getAppContext(), R.color.white));

    }

    private void setupPager() {
        MagicCategoryAdapter adapter = new MagicCategoryAdapter(tabNames, categoryViews);
        viewPager.setAdapter(adapter);
        tab.setViewPager(viewPager);
    }

    private void getMagicTabData() {
        MagicLoader.loadMagicTabs(new MagicLoader.MagicTabCallback() {
            @Override
            public void onTabsLoaded(List<MagicTabBean> tabBeans) {
                tabNames.clear();
                categoryViews.clear();
                // A successful load replaces all tabs and builds a new pager adapter; each
                // category gets the current video and the shared click listener.
                for (MagicTabBean bean : tabBeans) {
                    tabNames.add(bean.name);

                    MagicCategoryView categoryView = new MagicCategoryView(getContext(), video, bean.id);
                    categoryView.setMagicClickListener(categoryClickListener);
                    categoryViews.add(categoryView);
                }
                tab.setTabTitles(tabNames);
                setupPager();
            }

            @Override
            public void onFailure() {
                ToastUtils.showToastRes(R.string.load_more_fail_click_retry);
            }
        });
    }

    private void bindListeners() {

        // Tapping the space area outside the panel hides it.
        space.setOnClickListener(v -> {
            hide();
        });
        cancelButton.setOnClickListener(v -> {
            // Cancel clears the magic through the callback, then passes null so every category
            // re-reads the video's selection. Nothing happens if no callback is set.
            if (callback != null) {
                callback.onCancel();
                for (MagicCategoryView categoryView : categoryViews) {
                    categoryView.onTabChanged(null);
                }
            }
        });
    }

    public void show() {

        // Slides up from 260dp below its resting place to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this,
                "translationY",
                ScreenUtils.dpToPx(260.0F),
                0.0F);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
                if (callback != null) {
                    callback.onShowing();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each show refreshes filtering and selection in the existing categories. Tabs are
                // requested only while none are loaded, so a failed load is tried again on the
                // next show.
                for (MagicCategoryView categoryView : categoryViews) {
                    categoryView.refreshMagics();
                }
                if (CollectionUtils.isEmpty(tabNames)) {
                    getMagicTabData();
                }
            }
        });
        objectAnimator.start();
    }

    public void hide() {

        // The same 260dp-to-0 animator is played in reverse, moving the panel down. The space view
        // stops taking clicks until the animation ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this,
                "translationY",
                ScreenUtils.dpToPx(260.0F),
                0.0F);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                space.setClickable(true);
                // hiding is reset only when the panel was visible at the end of the animation.
                if (getVisibility() == VISIBLE) {
                    setVisibility(GONE);
                    hiding = false;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                space.setClickable(false);
                hiding = true;
                if (callback != null) {
                    callback.onHiding();
                }
            }
        });
        objectAnimator.reverse();
    }

    /**
     * Forwards category selections; the tabId lets the source tab skip its own re-sync while the
     * others update.
     */
    private MagicViewClickListener categoryClickListener = new MagicViewClickListener() {

        @Override
        public void onMagicCleared(String tabId, MagicInfo magicInfo) {
            if (callback != null) {
                callback.onCancel();
                for (MagicCategoryView categoryView : categoryViews) {
                    categoryView.onTabChanged(tabId);
                }
            }
        }

        @Override
        public void onMagicApplied(String tabId, MagicInfo magicInfo) {
            if (callback != null) {
                callback.onMagicSelected(magicInfo);
                for (MagicCategoryView categoryView : categoryViews) {
                    categoryView.onTabChanged(tabId);
                }
            }
        }
    };

    public interface MagicViewClickListener {
        void onMagicCleared(String tabId, MagicInfo magicInfo);

        void onMagicApplied(String tabId, MagicInfo magicInfo);
    }

    public interface MagicViewCallback {
        void onShowing();

        void onMagicSelected(MagicInfo magicInfo);

        void onHiding();

        void onCancel();
    }
}
