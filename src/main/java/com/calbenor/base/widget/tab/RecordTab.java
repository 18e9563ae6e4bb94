/*
 * Horizontally scrolling tab strip that inflates one item per string resource and keeps the
 * selected tab centred on screen. Tabs live in an inner LinearLayout padded on both sides.
 * Selecting one restyles all tabs, smooth-scrolls its centre to the screen centre and notifies the
 * listener. When a drag on the strip ends, onTouchEvent picks a tab near the screen centre and
 * selects it through a deferred call, using touchActive and pendingTabIndex to tell taps and tab
 * clicks apart from drags.
 */
package com.calbenor.base.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.base.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ScreenUtils;

public class RecordTab extends HorizontalScrollView {
    private int currentTab = 0;
    /**
     * Starts in dp and is converted to pixels once in the constructor; used as item padding and
     * outer margin.
     */
    private int tabPadding = 10;
    private int tabCount;
    /**
     * String resource ids, one per tab.
     */
    private int[] tabNames;
    private int unselectedColor = 0xFFA0A0A0;
    private int selectedColor = 0xFF1D1D1D;
    private OnTabSelectListener tabClickListener = null;
    private LinearLayout tabContainer;
    /**
     * True from a down until a move or a tab click; an up while it is still true is treated as a
     * tap and only re-centres the current tab.
     */
    private boolean touchActive;
    /**
     * Index recorded by a tab click, -1 when none; an up whose current tab equals it only
     * re-centres.
     */
    private double pendingTabIndex = -1;
    /**
     * Local y at the down, used to ignore drags that drifted more than 150 px vertically.
     */
    private float downY;

    public RecordTab(Context context) {
        this(context, null);
    }

    public RecordTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //表列Tab自动占满一页
        setFillViewport(true);
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Leaves 400 dp of blank scroll room on each side of the tabs.
        tabContainer.setPadding(ScreenUtils.dpToPx(400.0F), 0, ScreenUtils.dpToPx(400.0F), 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tabContainer.setLayoutParams(params);
        addView(tabContainer);
        tabPadding = ScreenUtils.dpToPx(tabPadding);
        // Replaces the MATCH_PARENT params set above with wrap-content width and a 44 dp height.
        updateContainerLayout();
    }

    public void setTabColors(int unSelectColor, int selectColor) {
        unselectedColor = unSelectColor;
        selectedColor = selectColor;
    }

    public void setTabNames(int[] names) {
        tabNames = names;
        refreshTabs();
    }

    /**
     * tabCount is set before the loop because addTab uses it to find the last tab for its right
     * margin.
     */
    public void refreshTabs() {
        tabContainer.removeAllViews();
        if (tabNames != null) {
            tabCount = tabNames.length;
            for (int j = 0; j < tabCount; j++) {
                final int i = j;
                addTab(i, tabNames[i]);
            }
        }
    }

    /**
     * Always passes the event on to the scroll view so scrolling and flinging keep working;
     * selection changes only on up or cancel.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        View currentTabView;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchActive = true;
                downY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                currentTabView = getTabView(currentTab);
                if (currentTabView == null) {
                    break;
                }
                // A tap, a settled tab click or a mostly vertical drag just re-centres the current
                // tab and clears both flags.
                if (currentTab == pendingTabIndex || touchActive || Math.abs(downY - y) > 150) {
                    touchActive = false;
                    pendingTabIndex = -1;
                    setCurrentTabDelayed(currentTab);
                    break;
                }
                int width = currentTabView.getWidth();
                // Distance from the current tab's left edge to the screen centre; currentTabWidth
                // holds half the tab's width. For example, on a 1080 px screen a 200 px tab at x
                // 500 gives 40, which falls within the first half and selects the previous tab.
                int centerDistance = ScreenUtils.getScreenWidth() / 2 - getViewScreenX(currentTabView);
                int currentTabWidth = currentTabView.getWidth() / 2;
                int maxIndex = tabContainer.getChildCount() - 1;
                if (centerDistance >= 0 && centerDistance <= currentTabWidth) {
                    int index = currentTab - 1;
                    setCurrentTabDelayed(index < 0 ? 0 : index);
                }
                // A centre within the right half selects the next tab, staying on the last one at
                // the end.
                if (centerDistance > currentTabWidth && centerDistance <= width) {
                    int index = currentTab == maxIndex ? currentTab : currentTab + 1;
                    setCurrentTabDelayed(index);
                }
                // When the centre still lies on the current tab, the step above is the only
                // change.
                if (centerDistance >= 0 && centerDistance <= width) {
                    break;
                }
                // Otherwise the first tab whose right edge lies past the screen centre is chosen,
                // or the last tab when the centre is beyond its right edge.
                for (int i = 0; i < tabContainer.getChildCount(); i++) {
                    View view = getTabView(i);
                    int childCenterDistance = ScreenUtils.getScreenWidth() / 2 - getViewScreenX(view);
                    if (i == maxIndex && childCenterDistance > view.getWidth()) {
                        setCurrentTabDelayed(i);
                        break;
                    } else if (childCenterDistance < view.getWidth()) {
                        setCurrentTabDelayed(i);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchActive = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Hands the selection to AppContext.postToMain instead of applying it inside the touch
     * handler.
     */
    private void setCurrentTabDelayed(int index) {
        AppContext.postToMain(() -> setCurrentTab(index));
    }

    private int getViewScreenX(View view) {
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        return locations[0];
    }

    /**
     * Inflates one tab_item, styles its name, wires the click and inserts it at position i with
     * wrap-content width.
     */
    private void addTab(final int i, int nameRes) {
        int n = R.layout.tab_item;
        View tabView = View.inflate(getContext(), n, null);
        final TextView tvName = (TextView) tabView.findViewById(R.id.tv_tab_name);
        tvName.setText(nameRes);
        tvName.setGravity(Gravity.CENTER);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(14.0F));
        tvName.setTextColor(unselectedColor);
        tvName.setFocusable(true);
        tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tabView.setOnClickListener(v -> setCurrentTab(i));
        // Clicking another tab records it in pendingTabIndex so the following up in onTouchEvent
        // only re-centres; clicking the current tab does nothing.
        tabView.setOnClickListener(v -> {
            touchActive = false;
            if (i != currentTab) {
                pendingTabIndex = i;
                setCurrentTab(i);
            }
        });
        tvName.setSingleLine();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Only the outer tabs get the extra margin; with a single tab only the left margin applies
        // because the else branch is skipped.
        if (i == 0) {
            params.leftMargin = tabPadding;
        } else if (i == tabCount - 1) {
            params.rightMargin = tabPadding;
        }
        tabView.setPadding(tabPadding, 0, tabPadding, 0);
        params.gravity = Gravity.CENTER;
        tabContainer.addView(tabView, i, params);
    }

    /**
     * Indexes without a child are ignored. The scroll moves the tab's centre to the screen centre:
     * on a 1080 px screen a 200 px tab at x 700 gives a distance of -160 and a scroll of 260 px,
     * moving its centre from 800 to 540. The listener fires on every successful call, including
     * re-selecting the same tab.
     */
    public void setCurrentTab(int index) {
        View tabView = tabContainer.getChildAt(index);
        if (tabView != null) {
            currentTab = index;
            for (int i = 0; i < tabCount; i++) {
                updateTabStyle(i, i == index);
            }
            int distance = ScreenUtils.getScreenWidth() / 2 - getViewScreenX(tabView);
            smoothScrollBy(-(distance - tabView.getWidth() / 2), 0);
            if (tabClickListener != null) {
                tabClickListener.onTabSelected(index);
            }
        }
    }

    private View getTabView(int index) {
        return tabContainer.getChildAt(index);
    }

    public interface OnTabSelectListener {
        void onTabSelected(int index);
    }

    public void setTabClickListener(OnTabSelectListener listener) {
        tabClickListener = listener;
    }

    /**
     * The cast requires the tab_item root to be a ConstraintLayout; the selected tab gets
     * selectedColor and fake bold text.
     */
    private void updateTabStyle(int i, boolean selected) {
        int size = i + 1;
        if (size <= tabCount) {
            ConstraintLayout layout = (ConstraintLayout) tabContainer.getChildAt(i);
            TextView textView = layout.findViewById(R.id.tv_tab_name);
            if (textView == null) {
                return;
            }
            if (selected) {
                textView.setTextColor(selectedColor);
                TextPaint tp = textView.getPaint();
                tp.setFakeBoldText(true);
            } else {
                textView.setTextColor(unselectedColor);
                TextPaint tp = textView.getPaint();
                tp.setFakeBoldText(false);
            }
        }
    }

    /**
     * tab must index an existing tab; the dot image is forced to 6 by 6 dp.
     */
    public void setRedDotImage(int tab, int resId) {
        ViewGroup viewGroup = (ViewGroup) tabContainer.getChildAt(tab);
        ImageView imageView = viewGroup.findViewById(R.id.tab_red_img);
        imageView.setImageResource(resId);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.height = ScreenUtils.dpToPx(6.0F);
        lp.width = ScreenUtils.dpToPx(6.0F);
        imageView.setLayoutParams(lp);
    }

    /**
     * INVISIBLE hides the dot but keeps its space; a missing tab is ignored.
     */
    public void setRedDotVisible(int tab, boolean visible) {
        ConstraintLayout layout = (ConstraintLayout) tabContainer.getChildAt(tab);
        if (layout != null) {
            ImageView imageView = layout.findViewById(R.id.tab_red_img);
            imageView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Reports false for a missing tab.
     */
    public boolean isRedDotVisible(int tab) {
        ConstraintLayout layout = (ConstraintLayout) tabContainer.getChildAt(tab);
        if (layout != null) {
            ImageView imageView = layout.findViewById(R.id.tab_red_img);
            return imageView.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * Called from the constructor; the FrameLayout params cast matches the params the container
     * was given there.
     */
    public void updateContainerLayout() {
        if (tabContainer != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = ScreenUtils.dpToPx(44.0F);
            tabContainer.setLayoutParams(params);
        }
    }
}
