/*
 * Full-screen-themed prompt with a title, read-only content text, two buttons and a top image
 * sized to the screen. The fluent setters only store values. show() then calls setup(), which
 * copies those values into the views and wires the buttons, so settings must be made before show.
 * Each button notifies the listener and then cancels the dialog. A forced dialog cannot be closed
 * by back or outside taps, and a non-forced one records its dismissal time through SpUtil.
 */
package com.calbenor.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.calbenor.base.R;
import com.calbenor.base.language.widget.TextView;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.SpUtil;

public class UpdateDialog extends Dialog {
    private Button leftButton;
    private Button rightButton;
    private EditText editText;
    private TextView titleText;
    private ImageView topImage;
    private String content;
    private String title;
    private ClickListener clickListener;
    private boolean forced;

    /**
     * Private, so instances come only from create; findViewById works only after setContentView
     * has inflated the layout.
     */
    private UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.ugc_update_dialog_layout);
        initViews();
    }

    private void initViews() {
        editText = findViewById(R.id.update_dialog_et);
        titleText = findViewById(R.id.update_dialog_title);
        leftButton = findViewById(R.id.update_dialog_left_btn);
        rightButton = findViewById(R.id.update_dialog_right_btn);
        topImage = findViewById(R.id.update_dialog_top_img);
        resizeTopImage();
        disableEditText();
    }

    /**
     * The EditText serves purely as a display: with no cursor and no focus, it cannot be edited.
     */
    private void disableEditText() {
        editText.setCursorVisible(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
    }

    public static UpdateDialog create(Context context) {
        return new UpdateDialog(context, R.style.DialogFullscreen);
    }

    public UpdateDialog setForced(boolean forced) {
        this.forced = forced;
        return this;
    }

    public UpdateDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public UpdateDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateDialog setClickListener(ClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public UpdateDialog setup() {
        leftButton.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onLeftClick();
            }

            // Cancelling also dismisses the dialog, which runs the dismiss listener set below.
            cancel();
        });

        rightButton.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onRightClick();
            }

            cancel();
        });

        // When CollectionUtils reports a value empty, the layout's own text stays in place.
        if (!CollectionUtils.isEmpty(content)) {
            editText.setText(content);
        }

        if (!CollectionUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        // Removes itself after one run; because each show calls setup again, every show installs
        // it anew.
        setOnDismissListener(dialog -> {
            if (!forced) {
                SpUtil.putLong("key_normal_update_time", System.currentTimeMillis());
            }
            setOnDismissListener(null);
        });

        if (forced) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);

        }

        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams winLayoutParams = win.getAttributes();

            winLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            win.setGravity(Gravity.CENTER);

            win.setAttributes(winLayoutParams);
            win.setWindowAnimations(R.style.mage_dialog_anim);
        }

        return this;
    }

    private void resizeTopImage() {

        ViewGroup.LayoutParams layoutParams = topImage.getLayoutParams();
        // Width is the screen width less 80dp, and height keeps a 90:280 ratio; 1080px at density
        // 3 gives 840 × 270. Multiplying before dividing keeps integer precision.
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(80.0F);
        layoutParams.height = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(80.0F)) * ScreenUtils.dpToPx(90.0F) / ScreenUtils.dpToPx(280.0F);
        topImage.setLayoutParams(layoutParams);
    }

    @Override
    public void show() {
        // setup runs on every show, so settings changed afterwards apply only at the next show.
        super.show();
        setup();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public interface ClickListener {
        void onLeftClick();

        void onRightClick();
    }

}
