/*
 * Non-cancelable dialog as wide as the screen, pinned to the top or bottom with a matching
 * animation. It shows a poster, a preparing label, a cancel control whose click handler the caller
 * supplies, and a percentage progress bar. updateProgress may be called from any thread because it
 * hands the view update to the main looper.
 */
package com.calbenor.android.manager.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;

public class PreparingDialog extends Dialog {
    private ImageView posterView;
    private ProgressBar progressBar;
    private TextView progressText;
    private View cancelView;
    private TextView preparingText;
    private Handler handler;

    public PreparingDialog(Context context, boolean gravityTop) {
        super(context, R.style.DialogTransparent);
        handler = new Handler(Looper.getMainLooper());

        setContentView(R.layout.ugc_share_preparing);
        setCancelable(false);

        posterView = findViewById(R.id.ivPoster);
        progressBar = findViewById(R.id.progressBar1);
        progressText = findViewById(R.id.tvProgressText);
        progressText.setText("0%");
        cancelView = findViewById(R.id.shareCancle);
        preparingText = findViewById(R.id.tvPreparing);

        Window window = getWindow();
        // A failure here is caught, so the gravity and animation below are still applied.
        try {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = ScreenUtils.getScreenWidth();
            window.setAttributes(windowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (gravityTop) {
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(R.style.DialogTopAnim);
        } else {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottomAnim);
        }
    }

    public void loadPoster(String url) {
        ImageBinder.bindUrlWithPlaceholder(posterView, url, R.drawable.image_default_video);
    }

    public void setPreparingText(int resId) {
        preparingText.setText(resId);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    /**
     * Example: 1500 of 6000 gives 25; the float result is truncated, so 1999 of 2000 gives 99. max
     * of 0 returns early, which avoids dividing by zero.
     */
    public void updateProgress(final long progress, final long max) {
        if (progressText == null || progressBar == null || max == 0) {
            return;
        }
        int p = (int) (progress * 100f / max);
        final int mProgress =p;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only forward moves up to 100 are applied, so late or overshooting updates never
                // move the bar back or past full.
                if (progressBar.getProgress() < mProgress && mProgress <= 100) {
                    progressBar.setProgress(mProgress);
                    progressText.setText(String.valueOf(mProgress + "%"));
                }
            }
        });
    }
}
