/*
 * Follow button that shows the follow or following state for one user and runs follow and unfollow
 * requests on click. bind stores the user, the state and the source tag, then calls refreshState
 * to redraw. The click listener routes a tap through login, through a confirmation dialog for
 * unfollow, or to requestFollow. Network results come back through FollowManager callbacks, which
 * rebind the view only while it is attached; the detached flag, set in the window attach and
 * detach hooks, tracks this.
 */
package com.calbenor.base.widget.followview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.base.R;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.follow.FollowResponse;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.widget.dialog.CommonDialog;

import java.util.HashMap;

public class FollowView extends LinearLayout {
    /**
     * When true, a successful follow hides the button instead of leaving it in the following
     * state.
     */
    private boolean addGoneSelf = true;
    private String userId;
    private String source;
    private boolean following;
    private TextView textView;
    private Context context;
    /**
     * Passed to the login dialog when a logged-out user taps the button.
     */
    private IUserManager.LoginSource loginSource;
    private View.OnClickListener clickListener = null;
    private FollowCallback followCallback = null;
    private int position;

    public void setAddGoneSelf(boolean addGoneSelf) {
        this.addGoneSelf = addGoneSelf;
    }

    public void setLoginReason(IUserManager.LoginSource loginSource) {
        this.loginSource = loginSource;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setFollowCallBack(FollowCallback followCallback){
        this.followCallback = followCallback;
    }

    public interface FollowCallback{
        void onFollowResult(boolean success, View v);
    }

    public FollowView(Context context) {
        this(context, null);
    }

    public FollowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_follow, this);
        setBackgroundResource(R.drawable.follow_view_state_red);
        textView = (TextView) findViewById(R.id.follow_tv);
        // Starts in the unfollowed state with an empty user id. source is still null here, so it
        // stays null until a later bind.
        bind("", false, source);

        initClickListener();
    }

    /**
     * Size is in dp, not sp, so it ignores the system font scale.
     */
    public void setTextSize(int size){
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Takes a color resource id, and refreshState overwrites the color on the next bind.
     */
    public void setFollowTextColor(int id){
        textView.setTextColor(getResources().getColor(id));
    }

    public void setText(int id){
        textView.setText(getResources().getString(id));
    }

    public void setText(String str){
        textView.setText(str);
    }

    /**
     * Callers must bind before the button can act, because once logged in the click handler
     * rejects an empty user id.
     */
    public void bind(String userId, boolean following, String source) {
        this.userId = userId;
        this.following = following;
        this.source = source;
        refreshState();
    }

    public void refreshState() {
        // hidden on the current user's own profile
        if (userId != null && userId.equals(ServiceRegistry.getUserManager().getUid())) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        if (following) {
            textView.setText(R.string.follow_following);
            textView.setTextColor(context.getResources().getColor(R.color.C3));
            setBackgroundResource(R.drawable.follow_view_state_gray);
        } else {
            textView.setText(R.string.follow);
            textView.setTextColor(Color.WHITE);
            setBackgroundResource(R.drawable.follow_view_state_red);
        }
    }

    public void setPosition(int position){
        this.position = position;
    }

    /**
     * The async follow callbacks check this so they do not rebind a view that is no longer in the
     * window.
     */
    private boolean detached;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    private void initClickListener(){
        setOnClickListener(v -> {
            Log.e("NoticeAdapter", "Item Follow Click");
            if (clickListener != null) {
                // The external listener runs first on every tap, whatever the login or follow
                // outcome.
                clickListener.onClick(this);
            }
            if (!ServiceRegistry.getUserManager().isLoggedIn()) {
                Log.e("FollowView", "click error : not login");
                HashMap<String, String> followDataMap = new HashMap<>();
                followDataMap.put("user_id",userId);
                // After login succeeds the follow request goes out directly, without re-checking
                // the following flag or whether the user id belongs to the newly logged-in user.
                ServiceRegistry.getUserManager().createLoginDialog((Activity) getContext(), new IUserManager.LoginCallback(){
                    @Override
                    public void onSuccess() {
                        requestFollow();
                    }
                } ,loginSource);
            } else if (!TextUtils.isEmpty(userId)) {
                if (userId.equals(ServiceRegistry.getUserManager().getUid())) {
                    Log.e("FollowView", "click error : follow self");
                } else {
                    if (following) {
                        // ask for confirmation before unfollowing
                        CommonDialog.create(getContext())
                                .setContentRes(R.string.ugc_video_unfollow_tip)
                                .setRightTextRes(R.string.ugc_video_unfollow)
                                .setListener(new CommonDialog.Listener() {
                                    @Override
                                    public void onLeftClick() {

                                    }

                                    // Only the right button unfollows; the left-click, dismiss and
                                    // single-button callbacks are empty.
                                    @Override
                                    public void onRightClick() {
                                        ServiceRegistry.getFollowManager().unfollowUser(userId, new FollowManager.FollowCallback() {
                                            @Override
                                            public void onFollowResult(FollowResponse followResponse) {
                                                // Status 0 counts as success. Any other status or a
                                                // null response leaves the button unchanged, and
                                                // errors are only logged.
                                                if (followResponse != null && followResponse.getStatus() == 0) {
                                                    if(!detached) {
                                                        bind(userId, false, source);
                                                        setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFollowError(Throwable e) {
                                                Logger.error("follow", "onResponseFailed:" + e.toString());
                                            }
                                        });
                                    }

                                    @Override
                                    public void onDismiss(boolean isClickRight) {

                                    }

                                    @Override
                                    public void onSingleButtonClick() {

                                    }
                                })
                                .display();
                    } else {
                        requestFollow();
                    }
                }
            } else {
                Log.e("FollowView", "click error : empty uid");
            }
        });
    }

    private void requestFollow(){
        // The view's own tag takes priority. The shared tag list decides only when that tag maps
        // to FOR_YOU, which has id 1 and is also the result for null or unknown tags. Example:
        // source "SEARCH" sends 4, while a null source with "VD_DUET" last in the list sends 7.
        int followId = FollowSourceHelper.mapSourceInfo(source).id;
        if(followId == FollowSourceHelper.FollowSourceInfo.FOLLOW_FROM_FOR_YOU.id){
            followId = FollowSourceHelper.getSourceInfo().id;
        }
        ServiceRegistry.getFollowManager().followUser(userId, followId, new FollowManager.FollowCallback() {
            @Override
            public void onFollowResult(FollowResponse followResponse) {
                // followCallback fires on success even when the view is detached, but a non-zero
                // status or a null response calls it neither way.
                if (followResponse != null && followResponse.getStatus() == 0) {
                    if(!detached) {
                        // Rebinding first and then hiding matters, because refreshState inside
                        // bind sets VISIBLE and the GONE below overrides it.
                        bind(userId, true, source);
                        if(addGoneSelf) {
                            setVisibility(View.GONE);
                        }
                    }
                    if(followCallback != null){
                        followCallback.onFollowResult(true, FollowView.this);
                    }
                }
            }

            @Override
            public void onFollowError(Throwable e) {
                // Only errors delivered to onFollowError report false.
                if(followCallback != null){
                    followCallback.onFollowResult(false, FollowView.this);
                }
                Logger.error("follow", "onResponseFailed:" + e.toString());
            }
        });
    }

    /**
     * Gives subclasses direct access to the label that refreshState rewrites on each bind.
     */
    protected TextView getTextTv(){
        return textView;
    }
}
