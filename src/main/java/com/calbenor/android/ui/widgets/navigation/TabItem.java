/*
 * A single navigation tab that inflates one of two item layouts into itself and offers setters for
 * its icon, title, text color, size, background, divider and radio button. The layout is chosen by
 * the vertical flag, which must be assigned before initView inflates, so only the two-argument
 * constructor can choose the vertical layout. setTabItemSelected pushes a selected state to the
 * parts so state-based resources can switch. TabItemBuilder gathers resource ids, creates the tab,
 * applies each id that is non-zero and attaches a tag that identifies the tab to selection
 * listeners.
 */
package com.calbenor.android.ui.widgets.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.android.R;

public class TabItem extends LinearLayout {

    /**
     * Read only inside initView. The other constructors leave it false, so they always inflate
     * view_nav_item.
     */
    private boolean vertical;
    private ImageView icon;
    private TextView title;
    private View divider;
    private RadioButton radioButton;
    /**
     * Root view of the inflated item layout. It carries the background and its own selected state.
     */
    private RelativeLayout container;

    public TabItem(Context context) {
        super(context);
        initView(context);
    }

    public TabItem(Context context, boolean vertical) {
        super(context);
        this.vertical = vertical;
        initView(context);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setImgResId(int resId) {
        icon.setImageResource(resId);
    }

    public void setTvColorId(int resId) {
        // A color state list lets the title color follow the selected state that
        // setTabItemSelected applies.
        title.setTextColor(getResources().getColorStateList(resId));
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    /**
     * Takes a dimension resource id, not a size. The resolved value is applied in raw pixels, so
     * it is not scaled again.
     */
    public void setTextSize(int resId) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(resId));
    }

    public void setDividerVisibility(boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden divider takes up no space.
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setItemBg(int resId){
        container.setBackgroundResource(resId);
    }

    public void setRadioButtonDrawable(int resId){
        radioButton.setButtonDrawable(resId);
    }

    /**
     * Both layouts must provide nav_item, nav_item_img and nav_item_tv, because the setters use
     * them without null checks. The radio button may be absent and is null-checked wherever it is
     * used.
     */
    private void initView(Context context) {
        if (vertical) {
            inflate(context, R.layout.view_nav_item_vertical, this);
        } else {
            inflate(context, R.layout.view_nav_item, this);
        }
        container = findViewById(R.id.nav_item);
        icon = findViewById(R.id.nav_item_img);
        title = findViewById(R.id.nav_item_tv);
        divider = findViewById(R.id.nav_item_divider);
        radioButton = findViewById(R.id.nav_radio_button);
        if(radioButton != null) {
            // Not clickable, so the button does not consume taps itself. Its checked state is
            // driven only through setTabItemSelected.
            radioButton.setClickable(false);
        }
    }

    public void setTabItemSelected(boolean selected){
        setSelected(true);
        // Passes the state to the container, title and icon so that selector drawables and color
        // lists on them can change appearance.
        container.setSelected(selected);
        title.setSelected(selected);
        icon.setSelected(selected);
        if(radioButton != null) {
            // Mirrors the selection on the radio button when the layout has one.
            radioButton.setChecked(selected);
        }
    }

    /**
     * <pre>
     * 使用示例:
     *  TabItem.TabItemBuilder tabItemBuilder = new TabItemBuilder(this);
     * tabItemBuilder.setImageResId(R.drawable.drawable_bg_tab_follow)
     *              .setTextColorResId(R.drawable.tab_text_selector)
     *              .setTitleResId(R.xx)
     *              .setTag("follow")
     *              .build();
     * </pre>
     */
    public static class TabItemBuilder {
        /**
         * Resource id fields use 0 to mean not set, and build() skips any setter whose id is 0.
         */
        private int imageResId;
        private int textColorResId;
        private int titleResId;
        private int textSizeResId;
        private int itemBgResId;
        private int radioButtonDrawableResId;
        private boolean dividerVisible = false;
        private boolean vertical;
        private Context context;
        /**
         * Stored with View.setTag. BottomNavigationLayout passes it to OnTabSelectListener to
         * identify the tab.
         */
        private Object tag;

        public TabItemBuilder(Context context) {
            this.context = context;
        }

        public TabItemBuilder setImageResId(int m) {
            this.imageResId = m;
            return this;
        }

        public TabItemBuilder setTextColorResId(int m) {
            this.textColorResId = m;
            return this;
        }

        public TabItemBuilder setTitleResId(int m) {
            this.titleResId = m;
            return this;
        }

        public TabItemBuilder setDividerVisible(boolean m) {
            this.dividerVisible = m;
            return this;
        }

        public TabItemBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Creates a fresh TabItem on each call, so one builder can produce several tabs with the
         * same settings.
         */
        public TabItem build() {
            TabItem tabItem = new TabItem(context, vertical);
            if (imageResId != 0) {
                tabItem.setImgResId(imageResId);
            }

            if (textColorResId != 0) {
                tabItem.setTvColorId(textColorResId);
            }

            if (titleResId != 0) {
                // The title id is resolved to a string through the builder's context before it is
                // set.
                tabItem.setTitle(context.getString(titleResId));
            }

            if (textSizeResId != 0) {
                tabItem.setTextSize(textSizeResId);
            }

            if(itemBgResId != 0) {
                tabItem.setItemBg(itemBgResId);
            }

            if(radioButtonDrawableResId != 0){
                tabItem.setRadioButtonDrawable(radioButtonDrawableResId);
            }

            // Divider visibility is always applied and defaults to hidden.
            tabItem.setDividerVisibility(dividerVisible);
            // The tag is applied even when none was given, in which case it is null.
            tabItem.setTag(tag);
            return tabItem;
        }
    }

}
