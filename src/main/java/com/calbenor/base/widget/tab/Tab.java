/*
 * Shows a horizontally scrolling row of tab titles, usually bound to a ViewPager, with a
 * nine-patch indicator drawn under the selected tab. Titles come either from the pager's adapter,
 * which must also implement TabAdapter, or from setTabTitles and setTabTitleResIds. Each title is
 * inflated from tab_item into tabContainer. The indicator's place is kept in currentPosition plus
 * the fraction positionOffset. TabPageListener writes these while the pager scrolls,
 * animateIndicator writes them when no pager is bound, and onDraw reads them on every frame. Set
 * text size, colors and bold before adding titles, because addTabView reads them only when it
 * creates a tab.
 */
package com.calbenor.base.widget.tab;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calbenor.base.R;
import com.calbenor.base.language.widget.TextView;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.Easing;

import java.util.List;

/**
 * Swipe tab.
 */
public class Tab extends HorizontalScrollView {
   private ViewPager viewPager;
   private final TabPageListener pageListener = new TabPageListener();
   /**
    * Only its height, 3 dp, is used later, as the indicator's thickness; the width comes from the
    * tabs being drawn.
    */
   private Rect indicatorSize = new Rect();
   /**
    * Recomputed on every draw by updateIndicatorBounds and reused, so no Rect is allocated per
    * frame.
    */
   private Rect indicatorBounds = new Rect();
   /**
    * Index of the tab the indicator starts from. With positionOffset it gives a fractional place,
    * e.g. 2 and 0.4 mean 40 percent of the way from tab 2 to tab 3.
    */
   private int currentPosition = 0;
   /**
    * Start value for the next indicator animation; only animateIndicator writes it.
    */
   private int lastAnimatedPosition = 0;
   private float positionOffset = 0f;

   /**
    * Extra offset subtracted from the scroll position when scrolling to a tab.
    */
   private int tabSpacing = 52;

   /**
    * Horizontal padding of each tab item, also the outer margin of the first and last item.
    */
   private int tabPadding;

   /**
    * Last target applied by scrollToTab, kept so that repeated callbacks with the same target do
    * not call scrollTo again.
    */
   private int lastScrollX = 0;
   /**
    * Starts as 16 dp and holds pixels once the constructor converts it, which is why it is applied
    * with COMPLEX_UNIT_PX.
    */
   private int tabTextSize = 16;
   private int normalTextColor = 0xFFA0A0A0;
   private int selectedTextColor = 0xFF1D1D1D;
   private OnTabSelectedListener tabSelectListener = null;
   private boolean boldText;
   private LinearLayout tabContainer;
   private OnTabClickListener tabClickListener = null;
   private NinePatch indicatorPatch;
   /**
    * Resource id from the viewPager attribute, 0 when the attribute is absent; only
    * findViewPagerInActivity uses it.
    */
   private int viewPagerId;
   /**
    * Set before the tab views are created, so addTabView can tell which position is the last one.
    */
   private int tabCount;
   public Tab(Context context) {
      this(context, null);
   }

   public Tab(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   /**
    * Reads the viewPager id and tabPadding (10 dp by default) from the Tab styleable, then builds
    * the container and the indicator patch.
    */
   public Tab(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      TypedArray typedArray = getContext()
            .obtainStyledAttributes(attrs, R.styleable.Tab, 0, 0);
      viewPagerId = typedArray.getResourceId(R.styleable.Tab_viewPager, 0);
      tabPadding = typedArray.getDimensionPixelOffset(R.styleable.Tab_tabPadding, ScreenUtils.dpToPx(10));
      typedArray.recycle();
      setFillViewport(true);
      // A ViewGroup skips onDraw by default, and onDraw is where the indicator is painted.
      setWillNotDraw(false);
      tabContainer = new LinearLayout(context);
      tabContainer.setOrientation(LinearLayout.HORIZONTAL);
      tabContainer.setLayoutParams(
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                  FrameLayout.LayoutParams.MATCH_PARENT));
      addView(tabContainer);
      Bitmap indicator = BitmapFactory.decodeResource(getResources(), R.drawable.tab_red_line);
      // If the indicator bitmap cannot be decoded, the constructor returns here: tabSpacing and
      // tabTextSize keep their dp numbers unconverted, and adjustTabLayout does not run.
      if (indicator == null) {
         Log.e("TAB", "initIndicator Error indicator == null Return");
         return;
      }
      indicatorSize.set(0, 0, indicator.getWidth(), ScreenUtils.dpToPx(3.0F));
      // The bitmap's nine-patch chunk lets NinePatch.draw stretch it to whatever width
      // updateIndicatorBounds computes.
      indicatorPatch = new NinePatch(indicator, indicator.getNinePatchChunk(), null);
      // tabSpacing and tabTextSize are declared in dp and are converted to pixels here, once.
      tabSpacing = ScreenUtils.dpToPx(tabSpacing);
      tabTextSize = ScreenUtils.dpToPx(tabTextSize);
      adjustTabLayout();
   }

   public int getTabCount() {
      return tabCount;
   }

   /**
    * Set tab name text color.
    *
    * @param normalTextColor     normal color
    * @param selectedTextColor   selected color
    */
   public void setTextColors(int normalTextColor, int selectedTextColor) {
      // New colors reach existing tabs only when updateTabStyle next restyles them; tabs created
      // later start with normalTextColor.
      this.normalTextColor = normalTextColor;
      this.selectedTextColor = selectedTextColor;
   }

   /**
    * Set text size for tab name.
    *
    * @param textSize text size in DP
    */
   public void setTabTextSize(int textSize) {
      // Affects only tabs added after this call, since addTabView applies the size when it creates
      // each tab.
      tabTextSize = ScreenUtils.dpToPx(textSize);
   }

   /**
    * Set bold text.
    */
   public void enableBoldText() {
      // Only tabs added afterwards get the bold typeface; updateTabStyle also gives the selected
      // tab fake bold regardless of this flag.
      boldText = true;
   }

   public int getCurrentPosition() {
      return currentPosition;
   }

   /**
    * The adapter must already be set and must implement TabAdapter, since populateTabs casts it.
    */
   public void setViewPager(ViewPager pager) {
      viewPager = pager;
      if (viewPager.getAdapter() == null) {
         throw new IllegalStateException("ViewPager does not have adapter instance.");
      }
      if (pageListener != null) {
         // Removing the listener before adding it keeps repeated calls from attaching it twice.
         pager.removeOnPageChangeListener(pageListener);
         pager.addOnPageChangeListener(pageListener);
         // Any data set change on the adapter rebuilds every tab view from the new count and
         // titles.
         viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
               super.onChanged();
               populateTabs();
            }
         });
         populateTabs();
      }
   }

   /**
    * Rebuilds every tab from the adapter, then waits for the next layout pass before scrolling to
    * the pager's current item and highlighting it, because child positions are not valid until the
    * new views are laid out.
    */
   private void populateTabs() {
      tabContainer.removeAllViews();
      if (viewPager.getAdapter() != null) {
         // tabCount is set before the loop so that addTabView can give the last tab its right
         // margin.
         tabCount = viewPager.getAdapter().getCount();
         for (int i = 0; i < tabCount; i++) {
            TabAdapter adapter = ((TabAdapter) viewPager.getAdapter());
            addTabView(i, adapter.getTabTitleResId(i), adapter.getTabTitle(i));
         }
         getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
               // The listener removes itself at once, so the scroll and highlight happen only on
               // the first layout after a rebuild.
               getViewTreeObserver().removeOnGlobalLayoutListener(this);
               currentPosition = viewPager.getCurrentItem();
               scrollToTab(currentPosition, 0);
               updateTabStyle(currentPosition, true);
            }
         });
      }
   }

   /**
    * Indirect use strings for tab name array.
    *
    * @param resIds references for strings array
    */
   public void setTabTitleResIds(List<Integer> resIds) {
      // Unlike populateTabs, these setters neither scroll nor highlight a tab; call setCurrentTab
      // afterwards to select one.
      tabContainer.removeAllViews();
      tabCount = resIds.size();
      for (int i = 0; i < tabCount; i++) {
         addTabView(i, resIds.get(i), null);
      }
   }

   /**
    * Directly use strings for tab name array.
    *
    * @param names string list of tab name
    */
   public void setTabTitles(List<String> names) {
      tabContainer.removeAllViews();
      tabCount = names.size();
      for (int i = 0; i < tabCount; i++) {
         // -1 tells addTabView to use the string instead of a resource id.
         addTabView(i, -1, names.get(i));
      }
   }

   /**
    * Create and add a TabItem.
    *
    * @param position item position
    * @param resId    item name resource id
    * @param title    item name string text
    */
   private void addTabView(final int position, int resId, final String title) {
      // The root of tab_item must be a ConstraintLayout holding tv_tab_name, tab_red_img and
      // tab_red_num, because updateTabStyle and setRedDotCount cast it and look up these views.
      final View tabView = View.inflate(getContext(), R.layout.tab_item, null);
      final TextView textView = (TextView) tabView.findViewById(R.id.tv_tab_name);
      // -1 is the "no resource id" value that setTabTitles passes.
      if (resId != -1) {
         textView.setTextById(resId);
      } else {
         textView.setTextWithString(title);
      }
      textView.setGravity(Gravity.CENTER);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
      textView.setTextColor(normalTextColor);
      textView.setFocusable(true);
      if (boldText) {
         textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      }
      textView.setTag(R.id.tab_item_tag, "TabItem" + position);
      // A click is reported to the click listener first. With a pager bound, the click only
      // changes the page and lets TabPageListener restyle the tabs; without one, it selects the
      // tab directly through setCurrentTab.
      tabView.setOnClickListener(v -> {
         if (tabClickListener != null) {
            tabClickListener.onTabClick(position);
         }
         if (Tab.this.viewPager != null) {
            viewPager.setCurrentItem(position);
         } else {
            setCurrentTab(position);
         }
      });
      textView.setSingleLine();
      LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      // The first tab gets a left margin and the last tab a right margin, so the row has
      // tabPadding at both ends. A single tab is both first and last, but the else-if gives it
      // only the left margin.
      if (position == 0) {
         layoutParams.leftMargin = tabPadding;
      } else if (position == tabCount - 1) {
         layoutParams.rightMargin = tabPadding;
      }
      // updateIndicatorBounds subtracts this same padding, which keeps the indicator under the
      // title text.
      tabView.setPadding(tabPadding, 0, tabPadding, 0);
      layoutParams.gravity = Gravity.CENTER;
      tabContainer.addView(tabView, position, layoutParams);
   }

   /**
    * Used when no pager is bound: restyles every tab and animates the indicator, but does not
    * scroll or call the select listener.
    */
   public void setCurrentTab(int index) {
      for (int i = 0; i < tabCount; i++) {
         boolean selected = i == index;
         updateTabStyle(i, selected);
      }
      animateIndicator(index);
   }

   public void scrollToTab(int position, int offset) {
      int newScrollX = computeScrollX(position, offset);
      // A result of 0 means either no such tab or the first tab at rest, and nothing is scrolled
      // in either case; a target equal to the last one is skipped too.
      if (newScrollX == 0 || newScrollX == lastScrollX) {
         return;
      }
      lastScrollX = newScrollX;
      scrollTo(newScrollX, 0);
   }

   private void animateIndicator(int targetPosition) {
      // Each frame splits the animated float into a whole index and a fraction. Animating from 1
      // to 3, a value of 2.4 draws the indicator 40 percent of the way from tab 2 to tab 3.
      ValueAnimator animator = ValueAnimator.ofFloat(lastAnimatedPosition, targetPosition);
      animator.setDuration(300);
      animator.setInterpolator(Easing.getInterpolator(Easing.EasingOption.EaseOutCirc));
      animator.addUpdateListener(animation -> {
         currentPosition = (int) ((float) animation.getAnimatedValue());
         positionOffset = (float) animation.getAnimatedValue() - currentPosition;
         invalidate();
      });
      animator.start();
      // Set right away rather than when the animation ends, so a second call made mid-animation
      // starts from this target, not from where the indicator is currently drawn.
      lastAnimatedPosition = targetPosition;
   }

   /**
    * Computes a scroll target that leaves room before the tab: its left edge plus offset, minus
    * tabPadding, and minus tabSpacing for any case except the first tab at rest. With left 400,
    * offset 0, tabPadding 30 and tabSpacing 156, the result is 214. HorizontalScrollView.scrollTo
    * clamps values that fall outside the scroll range.
    */
   public int computeScrollX(int position, int offset) {
      if (tabCount == 0 || tabContainer.getChildAt(position) == null) {
         return 0;
      }
      int index = position;
      int newScrollX = tabContainer.getChildAt(index).getLeft() + offset - tabPadding;
      if (index > 0 || offset > 0) {
         newScrollX -= tabSpacing;
      }
      return newScrollX;
   }

   // ============================================== Draw ============================================== //

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // With no tabs there is no child to measure, so drawing stops before the indicator.
      if (tabCount == 0) {
         return;
      }
      // Update indicator
      updateIndicatorBounds();
      indicatorPatch.draw(canvas, indicatorBounds);
   }

   /**
    * Places the indicator under the text area of the current tab, slides it toward the next tab by
    * positionOffset, and stretches it in mid-slide.
    */
   private void updateIndicatorBounds() {
      final int height = getHeight();
      int indicatorY;

      // Get current view and calculate the location
      View currentTab = tabContainer.getChildAt(currentPosition);
      int selectionLeft = currentTab.getLeft();
      int newLeft = currentTab.getLeft();
      int newRight = currentTab.getRight();

      // Get next view and calculate the location
      if (positionOffset > 0f && currentPosition < tabCount - 1) {
         View nextTab = tabContainer.getChildAt(currentPosition + 1);
         int nextTabLeft = nextTab.getLeft();
         int nextTabRight = nextTab.getRight();
         newLeft = (int) (positionOffset * nextTabLeft + (1f - positionOffset) * newLeft);
         newRight = (int) (positionOffset * nextTabRight + (1f - positionOffset) * newRight);
      }
      float indicatorWidth;
      float indicatorOffset;
      indicatorWidth = newRight - newLeft - tabPadding * 2;
      // The added term is zero at offsets 0 and 1 and largest at 0.5. Example: current tab 0..200,
      // next tab 200..300, tabPadding 20 and offset 0.5 give edges 100 and 250, a base width of
      // 110, plus 100, so 210.
      indicatorWidth = indicatorWidth + (1 - Math.abs(positionOffset - 0.5f) * 2) * (newLeft - selectionLeft);
      indicatorOffset = tabPadding;
      // Only the middle 40 percent of the computed width is drawn; for 210 that is 63 to 147,
      // shifted right by newLeft plus tabPadding and down to the view's bottom edge.
      indicatorBounds.set((int) (indicatorWidth * 0.3f), 0, (int) (indicatorWidth * 0.7f), indicatorSize.height());
      int x = (int) (newLeft + indicatorOffset);
      indicatorY = height - indicatorBounds.height();
      indicatorBounds.offset(x, indicatorY);
   }

   public interface OnTabClickListener {
      void onTabClick(int position);
   }

   public void setTabClickListener(OnTabClickListener tabClickListener) {
      this.tabClickListener = tabClickListener;
   }

   public interface OnTabSelectedListener {
      void onTabSelected(int position);
   }

   public void setTabSelectListener(OnTabSelectedListener tabSelectListener) {
      this.tabSelectListener = tabSelectListener;
   }

   /**
    * Tab adapter for init tab, need tab name resource id array or tab name text array.
    */
   public interface TabAdapter {

      /**
       * Get tab resource id string by position.
       *
       * @param position position of tab
       * @return resource id of the position
       */
      int getTabTitleResId(int position);

      /**
       * Get tab name string by position.
       *
       * @param position tab position
       * @return tab name string
       */
      String getTabTitle(int position);
   }

   /**
    * Colors and fake-bolds the title of one tab; positions at or beyond tabCount are ignored.
    */
   private void updateTabStyle(int position, boolean selected) {
      if (position + 1 <= tabCount) {
         ConstraintLayout mImageView = (ConstraintLayout) tabContainer.getChildAt(position);
         android.widget.TextView tag = (android.widget.TextView) mImageView.findViewById(R.id.tv_tab_name);
         if (tag != null) {
            if (selected) {
               tag.setTextColor(selectedTextColor);
               tag.getPaint().setFakeBoldText(true);
            } else {
               tag.setTextColor(normalTextColor);
               tag.getPaint().setFakeBoldText(false);
            }
         }
      }
   }

   private class TabPageListener implements ViewPager.OnPageChangeListener {
      // Follows the scrolling pages with the tab strip
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
         // These are the same fields animateIndicator writes, so a swipe drives the indicator
         // frame by frame through onDraw.
         currentPosition = position;
         Tab.this.positionOffset = positionOffset;
         if (tabContainer.getChildAt(position) != null) {
            // The scroll follows the swipe by that fraction of the current tab's width: offset
            // 0.25 on a 200 px tab adds 50 px.
            scrollToTab(position, (int) (positionOffset * tabContainer.getChildAt(position).getWidth()));
         }
         invalidate();
      }

      @Override
      public void onPageScrollStateChanged(int state) {
         // 0 is ViewPager.SCROLL_STATE_IDLE; once the swipe settles, the strip snaps to the
         // selected page's tab.
         if (state == 0) {
            scrollToTab(viewPager.getCurrentItem(), 0);
         }
      }

      // Highlights the tab of the current page and notifies the select listener
      @Override
      public void onPageSelected(int position) {
         for (int i = 0; i < tabCount; i++) {
            // Styling uses the pager's current item; the callback's position goes only to the
            // select listener.
            boolean selected = i == viewPager.getCurrentItem();
            updateTabStyle(i, selected);
         }
         if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(position);
         }
      }
   }

   public void setRedDotVisible(int position, boolean visible) {
      setRedDotCount(position, visible, 0);
   }

   /**
    * A positive count hides the dot and hands the number view to ViewUtils.setBadgeCount;
    * otherwise the number is hidden and visible either shows the dot or sets it GONE. Positions
    * without a tab are ignored.
    */
   public void setRedDotCount(int postion, boolean visible, int count) {
      ConstraintLayout tabItemContainer = (ConstraintLayout) tabContainer.getChildAt(postion);
      if (tabItemContainer != null) {
         ImageView redDot = (ImageView) tabItemContainer.findViewById(R.id.tab_red_img);
         android.widget.TextView redNum = (android.widget.TextView) tabItemContainer.findViewById(R.id.tab_red_num);
         if (count > 0) {
            redDot.setVisibility(View.INVISIBLE);
            ViewUtils.setBadgeCount(redNum, count, visible);
         } else {
            redNum.setVisibility(View.INVISIBLE);
            redDot.setVisibility(visible ? View.VISIBLE : View.GONE);
         }
      }
   }

   /**
    * Get the visibility of the red number view of the tab at the position.
    */
   public int getRedDotVisibility(int position) {
      return ((ViewGroup) tabContainer.getChildAt(position)).findViewById(R.id.tab_red_num).getVisibility();
   }

   /**
    * Makes the container wrap its tabs horizontally at a fixed 44 dp height, so the scroll view
    * can scroll when the tabs are wider than the viewport.
    */
   public void adjustTabLayout() {
      if (tabContainer != null) {
         FrameLayout.LayoutParams layoutParams =
               (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
         layoutParams.width = LayoutParams.WRAP_CONTENT;
         layoutParams.height = ScreenUtils.dpToPx(44.0F);
         tabContainer.setLayoutParams(layoutParams);
      }
   }

   /**
    * Looks up the pager named by the viewPager attribute. It does nothing unless the context is an
    * Activity whose content already holds a ViewPager with that id, so call it after the layout is
    * set.
    */
   public void findViewPagerInActivity() {
      if (viewPagerId == 0 || !(getContext() instanceof Activity)) {
         return;
      }
      View vp = ((Activity) getContext()).findViewById(viewPagerId);
      if (vp == null || !(vp instanceof ViewPager)) {
         return;
      }
      setViewPager((ViewPager) vp);
   }

}
