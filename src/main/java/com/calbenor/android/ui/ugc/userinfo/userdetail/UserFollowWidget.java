/*
 * A follow button for the profile header that maps an integer followState to visibility, label,
 * text colour, background and an optional leading icon. setFollowState stores the value and
 * re-renders through refreshState. The constructor renders state 0, which hides the view.
 * setFollowSource takes effect only at the next refreshState.
 */
package com.calbenor.android.ui.ugc.userinfo.userdetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.calbenor.android.R;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.followview.FollowView;

public class UserFollowWidget extends FollowView {
    private int followState = 0;
    private String followSource = null;
    private boolean iconEnabled = true;
    private Drawable followIcon;

    public UserFollowWidget(Context context) {
        this(context, null);
    }

    public UserFollowWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserFollowWidget(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set once
        // here to the icon's intrinsic size.
        followIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_follow_source);
        if (followIcon != null) {
            followIcon.setBounds(0, 0, followIcon.getIntrinsicWidth(),
                    followIcon.getIntrinsicHeight());
        }
        refreshState();
    }

    public void setFollowSource(String followSource) {
        this.followSource = followSource;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
        refreshState();
    }

    @Override
    public void refreshState() {
        // States 0 and 1 hide the button. State 2 shows a red "follow" button. State 3 shows a
        // grey button with the source text and icon when a source is set, otherwise a "following"
        // label. Any other value leaves the current look unchanged.
        switch (followState) {
            case 0:
            case 1:
                setVisibility(GONE);
                break;
            case 2:
                // With alpha 0 the visibility is left as it was, so a faded-out button is not made
                // visible here.
                if (getAlpha() > 0) {
                    setVisibility(VISIBLE);
                }
                setText(R.string.follow);
                this.requestFollow();
                setFollowTextColor(R.color.white);
                setBackgroundResource(R.drawable.follow_view_state_red);
                break;
            case 3:
                if (getAlpha() > 0) {
                    setVisibility(VISIBLE);
                }
                if (TextUtils.isEmpty(followSource)) {
                    setText(R.string.follow_following);
                    this.requestFollow();
                } else {
                    setText(followSource);
                    initClickListener();
                }
                setFollowTextColor(R.color.C3);
                setBackgroundResource(R.drawable.follow_view_state_gray_stroke);
                break;
        }
    }

    /**
     * Puts the source icon at the left of the text with 5dp padding. No listener is set here.
     */
    public void initClickListener() {
        getTextTv().setCompoundDrawables(followIcon, null, null, null);
        getTextTv().setCompoundDrawablePadding(ScreenUtils.dpToPx(5));
    }

    /**
     * Removes the leading icon and its padding. This undoes initClickListener when the state
     * switches back.
     */
    public void requestFollow() {
        getTextTv().setCompoundDrawables(null, null, null, null);
        getTextTv().setCompoundDrawablePadding(ScreenUtils.dpToPx(0));
    }

    public int getState() {
        return followState;
    }

}
