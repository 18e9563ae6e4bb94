/*
 * Builds a beauty panel that pages between a makeup tab and a beauty level tab, and forwards picks
 * from both tabs to one BeautyCallback. The constructor must run initViews, initPages and
 * bindListeners in that order, because each needs views made by the one before. Makeup entries
 * load through MakeupRepository and are turned into a list led by an "Original" entry. show and
 * hide slide the panel vertically over 158dp, and hide also drives isHiding.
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
import android.widget.LinearLayout;

import com.ali.android.R;
import com.ali.android.record.bean.MakeupBean;
import com.ali.android.record.bean.MakeupInfo;
import com.ali.android.record.bridge.material.MakeupRepository;
import com.ali.android.record.nier.model.Makeup;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.ui.adapter.BeautyTabAdapter;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.tab.Tab;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BeautyView extends LinearLayout {

    private Context context;
    private ViewPager viewPager;
    private Tab tab;
    private View spaceView;
    /**
     * Set only while hide's animation runs; show never sets it.
     */
    private boolean isAnimating = false;

    private BeautyCallback callback;

    // 底部tab 美颜级别
    private BeautyLevelView levelView;
    private MakeupView makeupView;


    private int level;
    private String selectedMakeupPath;
    private Video video;

    public BeautyView(Context context) {
        super(context);
    }

    public BeautyView(Context context, Video video, int level, String selectedMakeupPath) {
        super(context);

        this.context = context;
        this.level = level;
        this.selectedMakeupPath = selectedMakeupPath;
        this.video = video;
        initViews();
        initPages();
        bindListeners();
    }

    public boolean isHiding() {
        return isAnimating;
    }

    public void setBeautyCallback(BeautyCallback callback) {
        this.callback = callback;
    }

    private void initViews() {

        LayoutInflater.from(context).inflate(R.layout.layout_record_beauty, this, true);

        spaceView = findViewById(R.id.beauty_view_space);
        tab = (Tab) findViewById(R.id.record_beauty_tab);
        viewPager = (ViewPager) findViewById(R.id.record_beauty_viewpager);

        tab.enableBoldText();
        tab.setTabTextSize(14);
        tab.setTextColors(ContextCompat.getColor(AppContext.getAppContext(), R.color.white_70_p),
                ContextCompat.getColor(AppContext.getAppContext(), R.color.white));
    }

    private void bindListeners() {
        // Tapping the empty space above the panel hides it.
        spaceView.setOnClickListener(v -> hide());

        levelView.setCallback(index -> {
            if (callback != null) {
                callback.onLevelSelected(index);
            }
        });

        makeupView.setMakeupCallback(makeupInfo -> {
            if (callback != null) {
                callback.onMakeupSelected(makeupInfo);
            }
        });
    }

    private void initPages() {

        // makeup tab
        makeupView = new MakeupView(context,video);

        // beauty level tab
        levelView = new BeautyLevelView(context, level);

        List<View> pageViews = new ArrayList<>();
        pageViews.add(makeupView);
        pageViews.add(levelView);
        BeautyTabAdapter adapter = new BeautyTabAdapter(pageViews);
        viewPager.setAdapter(adapter);

        tab.setViewPager(viewPager);

        // The makeup list loads through MakeupRepository's listener; on error only a toast is
        // shown and the makeup tab gets no list.
        getMakeupData();
    }

    private void getMakeupData() {

        MakeupRepository.getMakeup(new MakeupRepository.MakeupListener() {
            @Override
            public void onSuccess(List<MakeupBean> makeupData) {
                makeupView.setMakeupList(buildMakeupInfos(makeupData));
            }

            @Override
            public void onError() {
                ToastUtils.showToastRes(R.string.load_more_fail_click_retry);
            }
        });
    }

    /**
     * Builds the list shown on the makeup tab. Entry 0 is always a selected, downloaded "Original"
     * with id "0"; each bean follows at position i + 1. A bean counts as downloaded (1) when a
     * file at overlay dir + md5 + separator + name exists, and -1 when it doesn't. If that path
     * equals selectedMakeupPath, the bean is marked selected and "Original" is unmarked. For
     * example, with two beans where the second matches, positions run 0, 1, 2 and only position 2
     * is selected.
     */
    private ArrayList<MakeupInfo> buildMakeupInfos(List<MakeupBean> originMakeupInfos) {

        ArrayList<MakeupInfo> makeupInfos = new ArrayList<>();
        MakeupInfo origin = new MakeupInfo();
        MakeupBean low = new MakeupBean();
        low.setId("0");
        low.setShowName("Original");
        origin.setMakeupBean(low);
        origin.setDownloadStatus(1);
        origin.setSelectedStatus(1);
        origin.setPosition(0);
        makeupInfos.add(origin);
        if (!CollectionUtils.isEmpty(originMakeupInfos)) {
            for (int i = 0; i < originMakeupInfos.size(); i++) {
                MakeupBean makeupBean = originMakeupInfos.get(i);
                MakeupInfo makeupInfo = new MakeupInfo();
                // 判断该妆容索引的资源是否存在
                String path = StoragePaths.getOverlayDir() + makeupBean.getMd5() + File.separator + makeupBean.getName();
                makeupInfo.setMakeupBean(makeupBean);
                makeupInfo.setDownloadStatus(FileUtils.isFileExists(path) ? 1 : -1);
                makeupInfo.setPosition(i + 1);

                // 重置当前元素选中状态
                if (path.equals(this.selectedMakeupPath)) {
                    makeupInfo.setSelectedStatus(1);
                    origin.setSelectedStatus(0);
                }
                makeupInfos.add(makeupInfo);
            }
        }
        return makeupInfos;
    }

    /**
     * 设置当前选中的美颜等级
     */
    public void setSelectedLevel(int selectedLevel) {
        if (levelView != null) {
            levelView.setSelectedLevel(selectedLevel);
        }
    }

    /**
     * 设置当前选中的妆容
     */
    public void setMakeup(Makeup makeDTO) {

        if (makeupView == null) {
            return;
        }
        if (makeDTO == null) {

            MakeupInfo makeupInfo = new MakeupInfo();
            MakeupBean makeupBean = new MakeupBean();
            makeupBean.setId("0");
            makeupBean.setShowName("Original");
            makeupInfo.setMakeupBean(makeupBean);
            makeupInfo.setDownloadStatus(1);
            makeupInfo.setSelectedStatus(1);
            makeupInfo.setPosition(0);
            makeupView.setMakeupSelected(makeupInfo);

        } else {

            MakeupInfo makeupInfo = new MakeupInfo();
            MakeupBean makeupBean = new MakeupBean();
            makeupBean.setId(makeDTO.getId());
            makeupInfo.setMakeupBean(makeupBean);
            makeupView.setMakeupSelected(makeupInfo);
        }
    }


    /**
     * Slides in from 158dp below to its resting place; the view becomes visible and the callback
     * is told when the slide starts.
     */
    public void show() {

        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                ScreenUtils.dpToPx(158.0F), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onShowStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        animator.start();
    }

    public void hide() {
        // Built with the same values as show and then reversed, so the panel slides from its
        // resting place down by 158dp.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                ScreenUtils.dpToPx(158.0F), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While the panel slides away, taps on the space are blocked and isHiding reports
                // true.
                spaceView.setClickable(false);
                isAnimating = true;
                if (callback != null) {
                    callback.onHideStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                spaceView.setClickable(true);
                isAnimating = false;
                // The panel is made GONE only once the slide finishes, so it stays on screen until
                // then.
                if (getVisibility() == View.VISIBLE) {
                    setVisibility(View.GONE);
                }
            }
        });
        animator.reverse();
    }

    public interface BeautyCallback {

        void onLevelSelected(int index);

        void onMakeupSelected(MakeupInfo makeupInfo);

        void onShowStart();

        void onHideStart();
    }
}
