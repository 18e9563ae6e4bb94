/*
 * Follow button with an avatar and a background pill that collapses once the user is followed.
 * setFollowState either restores the full 66dp pill with the add icon, or switches to the added
 * icon while shrinking the pill to 32dp and fading it out, with or without animation. The
 * ValueAnimator field is the shared state: while it is set, new follow requests are ignored, and
 * showUnfollowed cancels it before restoring the pill.
 */
package com.calbenor.android.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calbenor.android.R;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;

public class FollowButton extends FrameLayout {

    private View bgView;
    private ImageView tagIcon;

    /**
     * Non-null only while a follow animation is pending or running; the end listener or
     * showUnfollowed clears it.
     */
    private ValueAnimator animator;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.button_follow, this, true);
        bgView = findViewById(R.id.bg_follow);
        tagIcon = findViewById(R.id.ic_follow_tag);
    }

    public void setFollowState(boolean isFollowed, boolean needAnimation) {
        if (isFollowed) {
            playFollowAnimation(needAnimation);
        } else {
            showUnfollowed();
        }
    }

    public void setAvatarUri(String url) {
        ImageView avatarView = findViewById(R.id.iv_avatar);
        ImageBinder.bindUrlWithPlaceholder(avatarView, url, R.drawable.home_user_header_default);
    }

    public void setAvatarClick(OnClickListener clickListener) {
        findViewById(R.id.iv_avatar).setOnClickListener(clickListener);
    }

    private void showUnfollowed() {
        if (animator != null) {
            // cancel() also fires onAnimationEnd, which hides bgView and nulls the field, so the
            // width, alpha and visibility below must be restored after it.
            animator.cancel();
            animator = null;
        }
        bgView.getLayoutParams().width = ScreenUtils.dpToPx(66f);
        bgView.setAlpha(1f);
        bgView.setVisibility(VISIBLE);
        tagIcon.setImageResource(R.drawable.detail_ic_add_follow);
        bgView.requestLayout();
    }

    private void playFollowAnimation(boolean needAnimation) {
        // While an animation is in flight, repeated follow calls do nothing; once it has ended, or
        // when none ran, the collapsed state is applied again.
        if (animator == null) {
            if (needAnimation) {
                if (animator != null && animator.isRunning()) {
                    return;
                }

                tagIcon.setImageResource(R.drawable.detail_ic_added_follow);

                // Values are in dp and converted on each frame, and alpha follows the same
                // fraction, so at fraction 0.5 the pill is 49dp wide and half transparent.
                animator = ValueAnimator.ofFloat(66, 32);
                animator.addUpdateListener(animation -> {
                    bgView.getLayoutParams().width = ScreenUtils.dpToPx((float) animation.getAnimatedValue());
                    requestLayout();
                    bgView.setAlpha(1 - animation.getAnimatedFraction());
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bgView.setVisibility(INVISIBLE);
                        animator = null;
                    }
                });
                // Starts 300ms after the call and runs for 300ms, so the icon switches before the
                // pill begins to shrink.
                animator.setDuration(300);
                animator.setStartDelay(300);
                animator.start();
            } else {
                bgView.getLayoutParams().width = ScreenUtils.dpToPx(32f);
                requestLayout();
                bgView.setAlpha(0f);
                bgView.setVisibility(INVISIBLE);
                tagIcon.setImageResource(R.drawable.detail_ic_added_follow);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        bgView.setOnClickListener(clickListener);
    }
}
