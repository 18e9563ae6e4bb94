/*
 * Hosts the search screen. A search box starts collapsed and non-focusable above a container that
 * shows the topic list. Tapping the box narrows it to make room for a Cancel button and swaps in
 * the author search fragment; Cancel reverses both changes. expandSearch and collapseSearch set
 * animating, animate the box width, and post onSearchExpanded or onSearchCollapsed after the same
 * duration. Those callbacks clear animating and flip searchExpanded, and the two flags together
 * block overlapping or repeated toggles. The activity also registers "SEARCH" as a follow source
 * for its lifetime and reports page views and exits.
 */
package com.calbenor.android.ui.ugc.search;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.mainframe.follow.TopicListFragment;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.followview.FollowSourceHelper;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

public class UGCSearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView backButton;
    protected RelativeLayout searchLayout;
    protected RelativeLayout searchEditLayout;
    protected TextView cancelButton;
    protected EditText searchInput;

    /**
     * True from the start of a width animation until its posted completion callback runs.
     */
    protected boolean animating;
    protected boolean searchExpanded;
    /**
     * The same params object that searchEditLayout uses; each animation frame changes its width
     * and sets it back to force a relayout.
     */
    private RelativeLayout.LayoutParams editLayoutParams;
    private ImageView clearButton;
    /**
     * Made visible only while the search is expanded.
     */
    private View clickMask;
    /**
     * The full width of the edit box, captured on the first expand; 0 means it has not been
     * measured yet. Both animations use it as their base.
     */
    private int searchEditWidth = 0;
    /**
     * Gap in dp left between the narrowed edit box and the Cancel button.
     */
    private int cancelSpacingDp = 20;
    /**
     * Used both as the animation length and as the delay before the completion callback.
     */
    private long animDuration = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        initViews();
        // Paired with removeSource in onDestroy.
        FollowSourceHelper.addSource("SEARCH");
    }

    private void initViews() {
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);

        clickMask = findViewById(R.id.viewClick);
        searchLayout = findViewById(R.id.rlSearch);
        searchLayout.setOnClickListener((View v) -> expandSearch());

        cancelButton = findViewById(R.id.tvCancel);
        cancelButton.setOnClickListener((view) -> collapseSearch());
        cancelButton.setVisibility(View.GONE);

        searchEditLayout = findViewById(R.id.rlSearchEdit);
        editLayoutParams = (RelativeLayout.LayoutParams) searchEditLayout.getLayoutParams();

        searchInput = findViewById(R.id.etSearchInput);
        searchInput.setClickable(true);
        // Not focusable at first, so a tap triggers expandSearch instead of opening the keyboard.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        searchInput.setOnClickListener((view) -> expandSearch());
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field has text.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton = findViewById(R.id.ivSearchClear);
        clearButton.setOnClickListener((view) -> searchInput.setText(""));
        clearButton.setVisibility(View.INVISIBLE);
        // A swipe-back gesture is reported as an exit with the detail "slide".
        SwipeBackManager.getInstance().getSwipeBackLayout(this).setSlideCallback((type) -> {
            trackExit("slide");
        });

        // The screen starts on the topic list.
        switchFragment(ShowType.TOPIC);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                KeyboardUtils.hideKeyboard(searchInput, this);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideKeyboardFromActivity(this);
        FollowSourceHelper.removeSource("SEARCH");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A page view event is sent on pause, and the page view is also reported on resume.
        PageViewEvent event = new PageViewEvent();
        event.setPage("search_home");
        AnalyticsReporter.report(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsReporter.reportPageView("search_home");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A system back press is reported as an exit with the detail "system".
        trackExit("system");
    }

    private void trackExit(String type) {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("top");
        event.setActionAndRecord("exit");
        event.addArg("action_detail",type);
        AnalyticsReporter.reportTask(event);
    }

    /**
     * Looks up an existing fragment by its class's simple name. If none is found, it creates one
     * and adds it under that tag; otherwise it puts the found instance back in the container.
     * commitAllowingStateLoss lets the switch run even after the activity state has been saved.
     */
    private void switchFragment(ShowType showType) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment fragment;
        if (showType == ShowType.TOPIC) {
            fragment = fm.findFragmentByTag(TopicListFragment.class.getSimpleName());
            if (fragment == null) {
                fragmentTransaction.replace(R.id.container, TopicListFragment.newInstance(true, "search"), TopicListFragment.class.getSimpleName());
                fragmentTransaction.commitAllowingStateLoss();
                return;
            }
        } else {
            fragment = fm.findFragmentByTag(UGCAuthorSearchFragment.class.getSimpleName());
            if (fragment == null) {
                fragmentTransaction.replace(R.id.container, UGCAuthorSearchFragment.newInstance(), UGCAuthorSearchFragment.class.getSimpleName());
                fragmentTransaction.commitAllowingStateLoss();
                return;
            }
        }
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public enum ShowType {
        TOPIC, SEARCH
    }

    public void collapseSearch() {
        // Ignored mid-animation or when already collapsed.
        if (animating || !searchExpanded) {
            return;
        }
        switchFragment(ShowType.TOPIC);
        animating = true;
        clearButton.setVisibility(View.GONE);
        searchInput.setText("");
        // Animates the width fraction from narrowed back to full. With a 1000px box, a 120px
        // Cancel and 60px of spacing, it starts at 1 - 180/1000 = 0.82 and ends at 1, so the width
        // grows from 820 to 1000.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat((1 - (cancelButton.getMeasuredWidth() + ScreenUtils.dpToPx(cancelSpacingDp)) * 1.0f / searchEditWidth), 1);
        valueAnimator.addUpdateListener((ValueAnimator animation) -> {
            editLayoutParams.width = (int) (searchEditWidth * (float) (animation.getAnimatedValue()));
            searchEditLayout.setLayoutParams(editLayoutParams);
        });
        valueAnimator.setDuration(animDuration);
        valueAnimator.start();
        // Completion is posted after animDuration rather than tied to the animator's end.
        new Handler().postDelayed(UGCSearchActivity.this::onSearchCollapsed, animDuration);
    }

    private void expandSearch() {
        // Ignored mid-animation or when already expanded.
        if (animating || searchExpanded) {
            return;
        }

        switchFragment(ShowType.SEARCH);
        cancelButton.setVisibility(View.VISIBLE);
        animating = true;
        if (searchEditWidth == 0) {
            // Measured only once, so later expands start from the full width rather than a
            // narrowed one.
            searchEditWidth = searchEditLayout.getWidth();
        }
        int cancelWidth = cancelButton.getMeasuredWidth();
        if (cancelWidth == 0) {
            // not measured yet, fall back to the text width
            Paint textPaint = cancelButton.getPaint();
            String text = cancelButton.getText().toString();
            cancelWidth = (int) textPaint.measureText(text);
        }
        // The same fraction as in collapseSearch, run in reverse: from 1 down to 0.82 in the
        // 1000px example.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 1 - (cancelWidth + ScreenUtils.dpToPx(cancelSpacingDp)) * 1.0f / searchEditWidth);
        valueAnimator.addUpdateListener((ValueAnimator animation) -> {
            editLayoutParams.width = (int) (searchEditWidth * (float) (animation.getAnimatedValue()));
            searchEditLayout.setLayoutParams(editLayoutParams);
        });
        valueAnimator.setDuration(animDuration);
        valueAnimator.start();
        new Handler().postDelayed(UGCSearchActivity.this::onSearchExpanded, animDuration);
    }

    private void onSearchExpanded() {
        animating = false;
        searchExpanded = true;
        // Focusability is turned on only now, so the keyboard can open after the box has narrowed.
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.findFocus();
        // The soft keyboard is requested only while the activity is not finishing.
        if (!isFinishing()) {
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                inputMgr.showSoftInput(searchInput, 0);
            }
        }
        clickMask.setVisibility(View.VISIBLE);

    }

    private void onSearchCollapsed() {
        animating = false;
        searchExpanded = false;
        // Restores the collapsed state: Cancel hidden, field non-focusable, keyboard closed and
        // click mask hidden.
        cancelButton.setVisibility(View.GONE);
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        if (!isFinishing()) {
            KeyboardUtils.hideKeyboard(searchInput, this);
        }
        clickMask.setVisibility(View.GONE);

    }
}
