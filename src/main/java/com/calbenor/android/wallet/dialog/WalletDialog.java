/*
 * Builds a fullscreen-themed wallet dialog whose texts, top image and layout depend on an integer
 * type set through chained setters. A caller gets an instance from create, stores values with the
 * setters, then calls setupAndShow. That call routes the close, earn and dismiss events to the
 * listener, copies the stored texts into the views, applies the type-specific labels and margins,
 * and shows the window centred. The setters only store values, so nothing reaches the views until
 * setupAndShow runs. A tips button swaps the title and content for a non-focusable field that
 * holds the input text, and a back button swaps them back.
 */
package com.calbenor.android.wallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;

public class WalletDialog extends Dialog {
    private TextView contentView;
    private TextView titleView;
    private TextView tipsButton;
    private TextView tipsBackButton;
    private TextView makeMoneyTextView;
    private LinearLayout contentLayout;
    private EditText tipsEdit;
    private View rootView;
    private FrameLayout topLayout;
    private RelativeLayout earnButton;
    private ImageView closeButton;
    private TextView confirmTextView;
    private ImageView confirmIcon;
    private ImageView topImage;

    private String content;
    private String titleText;
    private String makeMoneyText;
    private String confirmText;
    /**
     * May stay null; every callback checks it before use, so the dialog still closes without a
     * listener.
     */
    private WalletDialogListener listener;
    /**
     * Values with effects are 1 and 3 (complete label), 2, 4 and 5 (submit label, tips button), 6
     * (guide styling) and 7 (make-money layout only, dismissible). Any other value keeps the
     * layout defaults and is not cancelable.
     */
    private int type;
    private RelativeLayout makeMoneyLayout;
    /**
     * Zero means unset, and the layout's own image is kept.
     */
    private int topImageRes;
    /**
     * Shown in the tips field; if it is non-empty for types 2, 4 or 5, the tips button is
     * revealed.
     */
    private String inputText;


    public interface WalletDialogListener {
        void onEarn();
        void onClose();
        void onDismiss();
    }

    /**
     * Private, so instances come only from create. It inflates the layout and finds the views at
     * once, so the view fields are set before any setter or show call.
     */
    private WalletDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.wallet_dialog_layout);
        initViews();
    }


    /**
     * All views must be looked up before bindClicks, which attaches listeners to tipsButton and
     * tipsBackButton and would throw on a null field.
     */
    private void initViews() {
        rootView = findViewById(R.id.wallet_dialog_root);
        contentView = findViewById(R.id.wallet_dialog_content);
        titleView = findViewById(R.id.wallet_dialog_title);
        tipsButton = findViewById(R.id.wallet_dialog_tips_btn);
        tipsBackButton = findViewById(R.id.wallet_dialog_tips_back_btn);
        makeMoneyTextView = findViewById(R.id.make_money_text);
        makeMoneyLayout = findViewById(R.id.make_money_layout);
        contentLayout = findViewById(R.id.content_layout);
        tipsEdit = findViewById(R.id.wallet_dialog_tips);
        topLayout = findViewById(R.id.top_layout);
        earnButton = findViewById(R.id.wallet_earn_btn);
        closeButton = findViewById(R.id.wallet_btn_close);
        confirmTextView = findViewById(R.id.wallet_confirm_tv);
        confirmIcon = findViewById(R.id.wallet_confirm_icon);
        topImage = findViewById(R.id.top_img);
        bindClicks();
        lockTipsEdit();
    }

    /**
     * The field gets no focus and no cursor, so the user cannot type into it; it only displays
     * inputText.
     */
    private void lockTipsEdit() {
        tipsEdit.setCursorVisible(false);
        tipsEdit.setFocusable(false);
        tipsEdit.setFocusableInTouchMode(false);
    }

    /**
     * The two handlers mirror each other: tips shows the field and back button and hides the
     * title, content and tips button; back reverses every change.
     */
    private void bindClicks() {
        tipsBackButton.setOnClickListener(v -> {
            ViewUtils.setVisibility(tipsEdit, View.GONE);
            ViewUtils.setVisibility(contentView, View.VISIBLE);
            ViewUtils.setVisibility(titleView, View.VISIBLE);
            ViewUtils.setVisibility(tipsButton, View.VISIBLE);
            ViewUtils.setVisibility(tipsBackButton, View.GONE);
        });
        tipsButton.setOnClickListener(v -> {
            ViewUtils.setVisibility(tipsEdit, View.VISIBLE);
            ViewUtils.setVisibility(contentView, View.GONE);
            ViewUtils.setVisibility(titleView, View.GONE);
            ViewUtils.setVisibility(tipsButton, View.GONE);
            ViewUtils.setVisibility(tipsBackButton, View.VISIBLE);
            // The heights it reads are those from the last layout pass, because setting GONE only
            // requests a new layout.
            adjustTipsLayout();
        });
    }

    // Sizes the tips field to cover the area of the title and content it replaces
    private void adjustTipsLayout() {
        // The cast assumes the field's parent is a LinearLayout; any other parent would throw
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tipsEdit.getLayoutParams();
        layoutParams.width = ScreenUtils.dpToPx(210.0F);
        // Example: content 120px, title 40px, and dpToPx(10) giving 30 yields a height of 190px.
        layoutParams.height = contentView.getHeight() + titleView.getHeight() + ScreenUtils.dpToPx(10.0F);
        tipsEdit.setLayoutParams(layoutParams);
    }

    public static WalletDialog create(Context context) {
        return new WalletDialog(context, R.style.DialogFullscreen);
    }

    public WalletDialog setContent(String text) {
        this.content = text;
        return this;
    }

    public WalletDialog setInputText(String text) {
        this.inputText = text;
        return this;
    }
    public WalletDialog setTitleText(String text) {
        this.titleText = text;
        return this;
    }

    public WalletDialog setConfirmText(String text) {
        this.confirmText = text;
        return this;
    }


    public WalletDialog setType(int type) {
        this.type = type;
        return this;
    }

    public WalletDialog setTopImageRes(int res) {
        this.topImageRes = res;
        return this;
    }

    public WalletDialog setListener(WalletDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Order matters: the callbacks are attached, bindTexts sets the confirm text,
     * applyConfirmLabel may overwrite it for types 1 to 5, type 7 changes visibility, then the
     * window is shown and adjusted.
     */
    public WalletDialog setupAndShow() {
        closeButton.setOnClickListener(v-> {
            if (listener != null) {
                listener.onClose();
            }
            // cancel also dismisses, so a close tap calls onClose and then onDismiss.
            this.cancel();
        });

        earnButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEarn();
            }
            this.cancel();
        });
        this.setOnDismissListener(v-> {
            if (listener != null) {
                listener.onDismiss();
            }
            // The dismiss listener clears itself, so onDismiss fires once per setup even if the
            // dialog is dismissed again.
            this.setOnDismissListener(null);
        });
        bindTexts();
        // This must follow bindTexts, because it replaces the confirmText set there for types 1 to
        // 5.
        applyConfirmLabel();
        // Type 7 only shows the make-money layout and closes on a tap anywhere on the root
        if (type == 7) {
            ViewUtils.setVisibility(contentLayout, View.GONE);
            ViewUtils.setVisibility(topLayout, View.GONE);
            ViewUtils.setVisibility(makeMoneyLayout, View.VISIBLE);
            // Only type 7 allows the back key and outside taps; other types block both, so the
            // user must use the buttons.
            setDismissible(true);
            // Here a tap on the root behaves like the close button: onClose, then cancel.
            ViewUtils.setOnClickById(rootView, R.id.wallet_dialog_root, v -> {
                if (listener != null) {
                    listener.onClose();
                }
                this.cancel();
            });
        } else {
            setDismissible(false);
        }


        super.show();
        Window window = this.getWindow();
        if (window != null) {
            // The window wraps its content vertically, is centred, and uses the dialog animation
            // style.
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.CENTER);
            window.setAttributes(params);
            window.setWindowAnimations(R.style.mage_dialog_anim);
        }
        return this;
    }

    private void bindTexts() {
        // Zero is never a valid resource id, so it serves as the unset marker.
        if (this.topImageRes != 0) {
            topImage.setImageResource(topImageRes);
        }

        // The content view is only made visible when there is text; otherwise it keeps the
        // visibility from the layout.
        if (!CollectionUtils.isEmpty(content)) {
            ViewUtils.setVisibility(contentView, View.VISIBLE);
            contentView.setText(content);
        }
        // The title, confirm and input texts are set even when null, which leaves those views with
        // empty text.
        titleView.setText(titleText);
        if (!CollectionUtils.isEmpty(makeMoneyText)) {
            makeMoneyTextView.setText(makeMoneyText);
        }
        confirmTextView.setText(confirmText);
        tipsEdit.setText(inputText);

        // Type 6 restyles the dialog: a 264dp wrap-height root, a guide background with no
        // margins, a 16sp normal-weight title, a visible confirm icon with the guide colour, and
        // 24dp margins above and below the earn button.
        if (type == 6) {
            FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
            closeParams.setMargins(0, ScreenUtils.dpToPx(62.4f), 0, 0);
            closeButton.setLayoutParams(closeParams);

            ViewGroup.LayoutParams dParams = rootView.getLayoutParams();
            dParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dParams.width = ScreenUtils.dpToPx(264.0F);
            rootView.setLayoutParams(dParams);

            contentLayout.setBackgroundResource(R.drawable.wallet_dialog_guide_text_bg);
            LinearLayout.LayoutParams conParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            conParams.setMargins(0, 0, 0, 0);
            contentLayout.setLayoutParams(conParams);

            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.setMargins(0, ScreenUtils.dpToPx(16f), 0, 0);
            titleView.setTextSize(16f);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            ViewUtils.setVisibility(confirmIcon, View.VISIBLE);
            confirmTextView.setTextColor(getContext().getResources().getColor(R.color.wallet_dialog_guide_text_color));

            LinearLayout.LayoutParams earnParams = (LinearLayout.LayoutParams) earnButton.getLayoutParams();
            earnParams.setMargins(0, ScreenUtils.dpToPx(24f), 0, ScreenUtils.dpToPx(24f));
            earnButton.setLayoutParams(earnParams);
        }
    }

    private void applyConfirmLabel() {
        // Types 2, 4 and 5 ignore confirmText and use the submit string, with tighter earn
        // margins.
        if (type == 2 || type == 5 || type == 4) {
            confirmTextView.setText(R.string.wallet_invite_dialog_submit);
            adjustEarnMargin();
            // The tips button appears only when there is input text to show behind it.
            if (!CollectionUtils.isEmpty(inputText)) {
                ViewUtils.setVisibility(tipsButton, View.VISIBLE);
            }
        } else if (type == 3) {
            confirmTextView.setText(R.string.wallet_dialog_complete_confirm);
        } else if (type == 1) {
            confirmTextView.setText(R.string.wallet_dialog_complete_confirm);
        }
    }

    private void setDismissible(boolean dismissible) {
        this.setCancelable(dismissible);
        this.setCanceledOnTouchOutside(dismissible);
    }

    private void adjustEarnMargin() {
        // Sets a 10dp top margin and a 24dp bottom margin, replacing the layout's values.
        LinearLayout.LayoutParams earnParams = (LinearLayout.LayoutParams) earnButton.getLayoutParams();
        earnParams.setMargins(0, ScreenUtils.dpToPx(10f), 0, ScreenUtils.dpToPx(24f));
        earnButton.setLayoutParams(earnParams);
    }

    @Override
    public void show() {
        super.show();
        setupAndShow();
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
