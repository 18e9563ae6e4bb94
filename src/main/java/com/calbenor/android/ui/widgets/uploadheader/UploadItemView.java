/*
 * One row of the upload header. It shows a task's cover, title, percent text and progress bar, and
 * switches between waiting, uploading, success and failure looks. bind stores the task id, resets
 * progress, registers this view's own UploadManager listener and applies the bean's current
 * status. After that, the listener drives progress, success and failure, but only for the bound
 * id. Progress only moves forward: showProgress ignores smaller values, and animateProgressTo
 * eases the bar up from its current value. A long press offers a delete popup that cancels the
 * task, and the retry button cancels the task and reopens it as a draft. release stops the
 * animators and unregisters the listener.
 */
package com.calbenor.android.ui.widgets.uploadheader;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.android.record.bridge.upload.bean.UploadBean;
import com.ali.android.record.bridge.upload.listener.UploadListenerAdapter;
import com.ali.android.record.bridge.upload.core.UploadManager;
import com.ali.android.record.draft.DraftManager;
import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.wallet.manager.WalletDialogHelper;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.Easing;
import com.calbenor.base.util.image.ImageBinder;
import com.makeramen.roundedimageview.RoundedImageView;

public class UploadItemView extends RelativeLayout {
    private RoundedImageView coverImage;
    private View coverLayer;
    private ImageView retryButton;
    private ImageView successIcon;
    private TextView titleText;
    private TextView progressText;
    private UploadProgressView progressView;
    private String taskId;
    /**
     * Taken from the last bean that carried ugcVideoInfo. bind leaves it unchanged when
     * ugcVideoInfo is null.
     */
    private int videoType;
    /**
     * The highest integer the animator has already written to progressView. Animation frames at or
     * below it are skipped, so the bar never moves back.
     */
    private int displayedProgress = 0;
    private int maxProgress = 0;  // 锁，复用时清0
    private ValueAnimator progressAnimator;
    private ValueAnimator successAnimator;
    private PopupWindow popupWindow;
    /**
     * Holds the progress animation length once a 100 update arrives, so the success look waits for
     * the bar to fill. It is set back to 0 after that use.
     */
    private long dismissDelay;

    public UploadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ugc_video_uploading_header_item, this);

        coverImage = (RoundedImageView) findViewById(R.id.ugc_header_icon);
        coverLayer = findViewById(R.id.ugc_header_icon_layer);
        retryButton = (ImageView) findViewById(R.id.ugc_header_retry);
        successIcon = (ImageView) findViewById(R.id.ugc_header_success);
        titleText = (TextView) findViewById(R.id.ugc_header_title);
        progressText = (TextView) findViewById(R.id.ugc_header_progress);
        progressView = (UploadProgressView) findViewById(R.id.progressView);
    }

    public UploadItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadItemView(Context context) {
        this(context, null, 0);
    }

    /**
     * Runs on every bind and replaces both listeners. The success handler clears the long-click
     * listener when a popup has been created.
     */
    private void setupListeners(final Context context) {
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryUpload();
            }
        });

        setLongClickable(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View popupWindowView = LayoutInflater.from(context).inflate(R.layout.view_upload_delete_pop, null);
                int width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The popup is measured first so its width can center it over the row. The x
                // offset is half the row width minus half the popup width; for example, a 720 px
                // row and a 120 px popup give 300. The y offset lifts it by half the row height,
                // less 5dp.
                popupWindowView.measure(width, ScreenUtils.dpToPx(37));
                // A focusable popup with a background and outside touch enabled is dismissed by a
                // tap outside it.
                popupWindow = new PopupWindow(popupWindowView, width, ScreenUtils.dpToPx(37), true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                popupWindow.showAsDropDown(UploadItemView.this, UploadItemView.this.getWidth() / 2 -
                        popupWindowView.getMeasuredWidth() / 2, -UploadItemView.this.getHeight() / 2 + ScreenUtils.dpToPx(5));

                popupWindowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        FeedLogUtils.logDeleteProduce();
                        UploadManager.getInstance().cancel(taskId);

                        // Uploads with videoType 1 also get the wallet interrupt dialog, which
                        // needs an Activity context.
                        if (videoType == 1 && context instanceof Activity)
                            WalletDialogHelper.showInterruptDialog((Activity) context, 1);
                    }
                });

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

    }

    /**
     * Both progress trackers and the bar return to 0 before the draft opens, so a later upload of
     * this task counts up from zero.
     */
    private void retryUpload() {
        UploadManager.getInstance().cancel(taskId);
        maxProgress = 0;
        displayedProgress = 0;
        progressView.setProgress(maxProgress);

        FeedLogUtils.logRetryProduce();
        DraftManager.openDraft(this.getContext(), taskId);

    }

    private boolean isCurrentTask(String taskId) {
        // Returns false while no id is held, so an unbound view matches no event.
        return !CollectionUtils.isEmpty(this.taskId) && this.taskId.equals(taskId);
    }

    public void bind(UploadBean bean) {

        // Binding the task already shown returns early, so a full refresh from the header neither
        // resets progress nor registers a second listener.
        if (isCurrentTask(bean.id)) {
            return;
        }

        taskId = bean.id;
        if (bean.ugcVideoInfo != null) {
            videoType = bean.ugcVideoInfo.videoType;
        }
        // A reused view must forget the previous task's progress, or the forward-only checks would
        // hide lower values.
        displayedProgress = 0;
        maxProgress = 0;

        UploadManager.getInstance().addListener(uploadListener);

        if (bean.ugcVideoInfo != null) {
            ImageBinder.bindUrl(coverImage, bean.ugcVideoInfo.coverPath);
        }

        setStatusUI(bean);
        setupListeners(this.getContext());
        // The spinner starts on every bind, whatever the status; release stops it.
        progressView.startSpinning();
    }

    private void setStatusUI(UploadBean uploadBean) {
        if (uploadBean == null) return;
        // Status 0 and status 1 both show the waiting look, 2 shows the current progress, 3 shows
        // success and 4 shows failure. Any other value leaves the view unchanged.
        switch (uploadBean.status) {
            case 0:
                showWaitingState();
                break;
            case 1:
                showWaitingState();
                break;
            case 2:
                // Setting the bar directly first makes animateProgressTo start at this value, so a
                // task bound mid-upload does not animate from zero.
                progressView.setProgress(uploadBean.progress);
                showProgress(uploadBean.id, uploadBean.progress);
                break;
            case 3:
                showSuccess();
                break;
            case 4:
                showFailure();
                break;
        }

    }

    @SuppressLint("DefaultLocale")
    public void showWaitingState() {
        titleText.setText(getContext().getResources().getString(R.string.ugc_feed_header_title_wait));
        progressText.setVisibility(GONE);
        progressView.setVisibility(GONE);
        successIcon.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        coverLayer.setVisibility(GONE);

        // The format prints an int followed by a literal percent sign; 0 becomes "0%".
        progressText.setText(String.format("%d%%", 0));
        progressView.setProgress(0);

    }

    @SuppressLint("DefaultLocale")
    private void showProgress(String taskId, int progress) {
        // Events for other tasks are dropped. The uploading look is applied even when the value is
        // then ignored as lower than maxProgress.
        if (isCurrentTask(taskId)) {
            titleText.setText(getContext().getResources().getString(R.string.ugc_feed_header_title));
            progressText.setVisibility(VISIBLE);
            progressView.setVisibility(VISIBLE);
            successIcon.setVisibility(GONE);
            retryButton.setVisibility(GONE);
            coverLayer.setVisibility(GONE);

            // A late lower value, such as 40 arriving after 55, leaves both the text and the bar
            // unchanged.
            if (progress < maxProgress) { return; }
            maxProgress = progress;
            progressText.setText(String.format("%d%%", progress));
            animateProgressTo(progress);
        }
    }

    private void showSuccess() {
        playSuccessAnimation();
        titleText.setText(getContext().getResources().getString(R.string.ugc_feed_header_success));
        progressText.setVisibility(GONE);
        progressView.setProgress(0);
        progressView.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        coverLayer.setVisibility(GONE);

    }

    private void showFailure() {
        titleText.setText(getContext().getResources().getString(R.string.ugc_feed_header_fail));
        progressText.setVisibility(GONE);
        successIcon.setVisibility(GONE);
        progressView.setVisibility(GONE);
        retryButton.setVisibility(VISIBLE);
        coverLayer.setVisibility(VISIBLE);

    }

    private UploadListenerAdapter uploadListener = new UploadListenerAdapter() {

        @Override
        public void onProgress(String taskId, final int progress) {
            super.onProgress(taskId, progress);

            showProgress(taskId, progress);
        }

        @Override
        public void onSuccess(UploadBean bean) {
            super.onSuccess(bean);
            String taskId = bean.id;

            if (!isCurrentTask(taskId)) return;

            // The delay is dismissDelay, the length of the final progress animation, so the
            // success look follows the filled bar; it is 0 when no 100 update was animated. Any
            // delete popup is closed first.
            AppContext.postToMainDelayed(() -> {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    setOnLongClickListener(null);
                }
                showSuccess();

                dismissDelay = 0;
            }, dismissDelay);
        }

        @Override
        public void onFailed(String taskId) {
            super.onFailed(taskId);

            if (!isCurrentTask(taskId)) return;

            showFailure();

        }
    };

    /**
     * Animates from the bar's current value to the target at 20 ms per point, with a floor of 1000
     * ms. For example, going from 30 to 80 gives a gap of 50 and lasts 1000 ms, while going from
     * 20 to 100 gives a gap of 80 and lasts 1600 ms.
     */
    private void animateProgressTo(int progress) {
        if (progressAnimator != null) {
            // The running animation is cancelled first so two animators never write the bar at
            // once; the new one starts wherever the old one left it.
            progressAnimator.cancel();
        }
        float start = progressView.getProgress();
        float gap = progress - start;
        // The gap is negative only when the bar is already past the target, and then nothing
        // animates.
        if (gap < 0) {
            return;
        }
        final long total = Math.max((long) (20 * gap), 1000L);
        if (progress == 100) {
            dismissDelay = total;
        }
        progressAnimator = ObjectAnimator.ofFloat(0f, 1f);
        progressAnimator.setDuration(total);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame maps the animated fraction onto the range from start to start plus
                // gap. It is applied only if its truncated value rises above displayedProgress.
                float newProgress = animation.getAnimatedFraction() * gap + start;
                if (newProgress > displayedProgress) {
                    progressView.setProgress((int) newProgress);
                    displayedProgress = (int) newProgress;

                }
            }
        });
        progressAnimator.start();
    }

    private void playSuccessAnimation() {
        successIcon.setVisibility(VISIBLE);
        successAnimator = ValueAnimator.ofFloat(0f, 1f);
        successAnimator.setDuration(300);
        // Over 300 ms the icon grows from scale 0 to 1 while turning from 180 degrees back to 0.
        successAnimator.setInterpolator(Easing.getInterpolator(Easing.EasingOption.EaseOutBack));
        successAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                successIcon.setRotation(180 * (1 - animation.getAnimatedFraction()));
                successIcon.setScaleX(animation.getAnimatedFraction());
                successIcon.setScaleY(animation.getAnimatedFraction());
            }
        });
        successAnimator.start();
    }

    public void release() {
        if (progressAnimator != null) {
            // Update listeners are removed before cancelling so that no late frame touches the
            // views.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        if (successAnimator != null) {
            successAnimator.removeAllUpdateListeners();
            successAnimator.cancel();
        }
        if (progressView != null) {
            progressView.stopSpinning();
        }
        UploadManager.getInstance().removeListener(uploadListener);
        // Cleared so a later bind of the same task registers the listener again.
        taskId = null;
    }

}
