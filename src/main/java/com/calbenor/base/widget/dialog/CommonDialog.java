/*
 * Builds a configurable modal dialog in fluent style: the setters only store values, and display()
 * applies them all to the inflated layout, wires the buttons and shows the window. The layout
 * holds an optional top image with a close button, a title, message text, either a choice list or
 * a radio group, and one or two buttons. Button taps cancel the dialog and are reported through
 * Listener, and onDismiss is told whether the right button caused the dismissal. show() is routed
 * through display(), so any show call applies the stored settings.
 */
package com.calbenor.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.calbenor.base.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.ScreenUtils;

import java.util.List;

public class CommonDialog extends Dialog {
    public interface Listener {
        void onLeftClick();
        void onRightClick();
        void onDismiss(boolean rightClicked);
        void onSingleButtonClick();
    }

    /**
     * Radio option whose label comes from textRes when it is nonzero, otherwise from text,
     * otherwise the empty string. getText resolves it through the application context when the
     * buttons are built.
     */
    public static class RadioItem {
        public int id;
        public String text;
        public int textRes;

        public String getText() {
            if (textRes != 0) {
                return AppContext.getAppContext().getResources().getString(textRes);
            } else if (! TextUtils.isEmpty(text)) {
                return text;
            } else {
                return "";
            }
        }
    }

    private View paddingView;
    private FrameLayout topLayout;
    private ImageView topImage;
    private ImageView closeButton;
    private TextView titleView;
    private TextView contentView;
    private RecyclerView recyclerView;
    private Button leftButton;
    private Button rightButton;
    private Listener listener;
    private boolean rightClicked = false;
    private int leftTextColor = R.color.C1;
    private int rightTextColor = R.color.C7;
    private int leftTextRes = R.string.g_cancel;
    private int rightTextRes = R.string.record_quit_confirm;
    private boolean singleButton;
    /**
     * Copied from rightTextRes when the object is built, so a later setRightTextRes call does not
     * change the single-button label; only setSingleRightTextRes does.
     */
    private int singleRightTextRes = rightTextRes;

    /**
     * Likewise takes the default right color at construction and ignores later setRightTextColor
     * calls.
     */
    private int singleRightColor = rightTextColor;
    private boolean bigTopImage = true;
    private int topImageRes;
    private boolean topClosable;
    private List<Integer> textIds;
    private List<Integer> iconIds;
    private boolean hideContent;
    private int titleRes;
    private String content;
    private Context context;
    private boolean useRadioGroup;
    private RadioGroup radioGroup;
    private List<RadioItem> radioItems;
    private int checkedRadioId = 0;
    private RadioGroup.OnCheckedChangeListener checkedListener;
    private ChoiceListAdapter.OnItemClickListener itemListener;
    private View.OnClickListener closeListener;
    private String defaultText = "";

    /**
     * Private, so instances come from create(). The layout is inflated and its views are looked up
     * here, before any setter runs.
     */
    private CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.ugc_common_dialog_layout);
        bindViews();
    }

    private void bindViews() {
        paddingView = findViewById(R.id.padding);
        topLayout = findViewById(R.id.top_layout);
        topImage = findViewById(R.id.top_img);
        closeButton = findViewById(R.id.top_close);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        recyclerView = findViewById(R.id.recycler_view);
        leftButton = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);
        radioGroup = findViewById(R.id.radio_group);
    }

    public static CommonDialog create(Context context) {
        return new CommonDialog(context, R.style.DialogFullscreen);
    }

    public CommonDialog setTitleRes(int value) {
        titleRes = value;
        return this;
    }

    /**
     * The string is resolved at once, so it replaces any earlier setContent value and is replaced
     * in turn by a later one.
     */
    public CommonDialog setContentRes(int value) {
        content = context.getString(value);
        return this;
    }

    public CommonDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public CommonDialog setSingleButton(boolean single) {
        singleButton = single;
        return this;
    }

    public CommonDialog setSingleRightTextRes(int value) {
        singleRightTextRes = value;
        return this;
    }

    public CommonDialog setSingleRightColor(int value) {
        singleRightColor = value;
        return this;
    }

    public CommonDialog setLeftTextColor(int value) {
        leftTextColor = value;
        return this;
    }

    public CommonDialog setRightTextColor(int value) {
        rightTextColor = value;
        return this;
    }

    public CommonDialog setLeftTextRes(int value) {
        leftTextRes = value;
        return this;
    }

    public CommonDialog setRightTextRes(int value) {
        rightTextRes = value;
        return this;
    }

    /**
     * Besides hiding the message text, true makes display() show the choice list built from
     * textIds and iconIds.
     */
    public CommonDialog setHideContent(boolean hide) {
        hideContent = hide;
        return this;
    }

    public CommonDialog setIconIds(List<Integer> iconIds) {
        this.iconIds = iconIds;
        return this;
    }

    public CommonDialog setTextIds(List<Integer> textIds) {
        this.textIds = textIds;
        return this;
    }

    /**
     * A nonzero topImage shows the top area, and closable decides whether its close button is
     * visible.
     */
    public CommonDialog setTopImage(int topImage, boolean closable) {
        topImageRes = topImage;
        topClosable = closable;
        return this;
    }

    public CommonDialog setBigTopImage(boolean bigTopImage) {
        this.bigTopImage = bigTopImage;
        return this;
    }

    public CommonDialog setUseRadioGroup(boolean use) {
        useRadioGroup = use;
        return this;
    }

    public CommonDialog setRadioItems(List<RadioItem> items) {
        radioItems = items;
        return this;
    }

    public CommonDialog setCheckedRadioId(int id) {
        checkedRadioId = id;
        return this;
    }

    public CommonDialog setCheckedListener(RadioGroup.OnCheckedChangeListener listener) {
        checkedListener = listener;
        return this;
    }

    public CommonDialog setItemListener(ChoiceListAdapter.OnItemClickListener listener) {
        itemListener = listener;
        return this;
    }

    public CommonDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    private void applyBigTopLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topImage.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(80);
        // The height keeps a 9:28 ratio to the width. For example, on a 1080 px wide screen where
        // dpToPx gives 240 for 80, 27 for 9 and 84 for 28, the width is 840 and the height is 840
        // * 27 / 84 = 270, with integer division truncating.
        params.height = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(80)) * ScreenUtils.dpToPx(9) / ScreenUtils.dpToPx(28);
        topImage.setLayoutParams(params);
    }

    private void applySmallTopLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topImage.getLayoutParams();
        params.width = ScreenUtils.dpToPx(56);
        params.height = ScreenUtils.dpToPx(56);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = ScreenUtils.dpToPx(24);
        params.bottomMargin = ScreenUtils.dpToPx(12);
        topImage.setLayoutParams(params);
    }

    /**
     * Applies the stored settings, calls the base show, then sizes the window. It must run after
     * all setters, because setter calls made later do not update a dialog that is already
     * displayed.
     */
    public CommonDialog display() {
        leftButton.setText(leftTextRes);
        rightButton.setText(rightTextRes);
        leftButton.setTextColor(context.getResources().getColor(leftTextColor));
        rightButton.setTextColor(context.getResources().getColor(rightTextColor));

        // Single-button mode hides the left button and overrides the right button's text and color
        // set just above.
        if (singleButton) {
            leftButton.setVisibility(View.GONE);
            rightButton.setText(singleRightTextRes);
            rightButton.setTextColor(context.getResources().getColor(singleRightColor));
        }
        leftButton.setOnClickListener(v -> {
            cancel();
            if (listener != null) {
                listener.onLeftClick();
            }
        });
        rightButton.setOnClickListener(v -> {
            // Set before cancel() so the dismiss listener can report that the right button closed
            // the dialog.
            rightClicked = true;
            cancel();
            if (listener != null) {
                if (singleButton) {
                    listener.onSingleButtonClick();
                } else {
                    listener.onRightClick();
                }
            }
        });
        // Every dismissal reaches this listener, including back press and outside touch. It resets
        // the flag and then removes itself, so a later display() installs a fresh one.
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDismiss(rightClicked);
            }
            rightClicked = false;
            setOnDismissListener(null);
        });

        if (titleRes == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleRes);
        }

        // An empty message or hideContent hides the text view; with hideContent, the list below is
        // shown in its place.
        if (TextUtils.isEmpty(content) || hideContent) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
        }

        // Without a top image, the padding view is shown instead and the close button stays
        // hidden.
        if (topImageRes != 0) {
            topLayout.setVisibility(View.VISIBLE);
            topImage.setBackgroundResource(topImageRes);
            paddingView.setVisibility(View.GONE);
            closeButton.setVisibility(topClosable ? View.VISIBLE : View.GONE);
            closeButton.setOnClickListener(v -> {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
                cancel();
            });

            if (bigTopImage) {
                applyBigTopLayout();
            } else {
                applySmallTopLayout();
            }
        } else {
            topLayout.setVisibility(View.GONE);
            paddingView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }

        // The list adapter is rebuilt on each display(). A tap reports the position, then cancels
        // the dialog.
        if (hideContent) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            ChoiceListAdapter adapter = new ChoiceListAdapter(textIds, iconIds);
            adapter.setItemClickListener(position -> {
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
                cancel();
            });
            recyclerView.setAdapter(adapter);
        }

        // This runs after the list setup and bindRadioGroup hides the recycler view, so when both
        // options are on, the radio group is what shows.
        if (useRadioGroup) {
            bindRadioGroup();
        }

        // Cancelable by default; showUncancelable turns both settings off after this shows.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        super.show();

        // Window attributes are changed after super.show() so the dialog wraps its content height
        // and sits centered.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * Rebuilds the radio buttons from radioItems and uses each item's id as the button id, so
     * checkedRadioId and the checked-change callback work with those ids.
     */
    private void bindRadioGroup() {
        recyclerView.setVisibility(View.GONE);
        radioGroup.setVisibility(View.VISIBLE);
        if (!CollectionUtils.isEmpty(radioItems)) {
            // Clearing first keeps repeated display() calls from duplicating buttons. With an
            // empty or null list, the existing children stay.
            radioGroup.removeAllViews();
            for (int i = 0; i < radioItems.size(); i ++) {
                RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.mage_dialog_radio_button, null);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                radioButton.setId(radioItems.get(i).id);
                radioButton.setText(radioItems.get(i).getText());
                radioGroup.addView(radioButton, params);
            }
        }
        radioGroup.check(checkedRadioId);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(group, checkedId);
            }
        });
    }

    /**
     * Shows through display(), which makes the dialog cancelable, and only afterwards turns off
     * back-press and outside-touch cancelling.
     */
    public CommonDialog showUncancelable() {
        display();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return this;
    }

    /**
     * Routes every show request through display() so the stored settings are applied. display()
     * calls super.show(), so it does not recurse back here.
     */
    @Override
    public void show() {
        display();
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
