/*
 * Binds an author row with avatar, name, optional biography, gender icon and a follow button, and
 * opens the author's profile when the row is tapped. onBindModel looks up the views and then fills
 * them from the model's user detail. While the card is shown, a follow callback is registered with
 * the shared follow manager and is removed on hide. A follow or unfollow of this user made
 * elsewhere then updates the stored followed flag and hides or shows the button.
 */
package com.calbenor.android.ui.ugc.detail;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.user.User;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.followview.FollowView;

public class AuthorCard extends BasePresenter {
    private ImageView avatarImage,genderImage;
    private TextView nameText,descText;
    private FollowView followView;

    @Override
    protected void onBindModel(EntityWrapper myEntityWrapper) {
        // Views are looked up on every bind. The follow callback uses followView, so it depends on
        // an earlier bind having set that field.
        findViews();
        // With no model or user detail, the views keep whatever the previous bind put in them.
        if (getModel() != null && getModel().getUserDetail() != null) {
            bindAuthor();
        } 
    }

    private void findViews() {
        avatarImage = getView().findViewById(R.id.user_img);
        genderImage = getView().findViewById(R.id.user_sex_img);
        nameText = getView().findViewById(R.id.user_name_text);
        descText = getView().findViewById(R.id.user_desc_text);
        followView = getView().findViewById(R.id.follow_view);
    }

    @SuppressLint("DefaultLocale")
    private void bindAuthor() {
        // Requests a square avatar of 42 dp converted to pixels, with the default header drawable
        // as placeholder.
        ImageBinder.bindUrlWithPlaceholder(avatarImage,
                ImageUrlBuilder.buildSquareUrl(getModel().getUserDetail().icon,  ScreenUtils.dpToPx(42.0F)),
                R.drawable.home_user_header_default);
        nameText.setText(getModel().getUserDetail().username);
        // Caps the name width at the screen width minus 200 dp. For example, a 1080 px screen at
        // density 3 gives 1080 - 600 = 480 px.
        nameText.setMaxWidth(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(200.0F));
        if (!TextUtils.isEmpty(getModel().getUserDetail().biography)) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(getModel().getUserDetail().biography);
        } else {
            descText.setVisibility(View.GONE);
        }

        // Gender 0 hides the icon. The male constant shows the male drawable, and any other
        // non-zero value shows the female drawable.
        if (getModel().getUserDetail().gender == 0) {
            genderImage.setVisibility(View.GONE);
        } else {
            if (getModel().getUserDetail().gender == User.GENDER_MALE) {
                genderImage.setImageResource(R.drawable.author_gender_male);
                genderImage.setVisibility(View.VISIBLE);
            } else {
                genderImage.setImageResource(R.drawable.author_gender_female);
                genderImage.setVisibility(View.VISIBLE);
            }

        }
        // The listener set here only logs the subscribe event. The login reason is handed to the
        // follow view for its own use.
        followView.setLoginReason(IUserManager.LoginSource.LIKE_FOLLOW);
        followView.setClickListener(v -> {
            FeedLogUtils.logLikeSubscribe(getModel());
        });
        // An already-followed author gets no button. Otherwise the button is bound as not
        // followed, with the uid as a string and the LIKE scene.
        if (getModel().getUserDetail().followed) {
            followView.setVisibility(View.GONE);
        } else {
            followView.setVisibility(View.VISIBLE);
            followView.bind(getModel().getUserDetail().uid +"", false, "LIKE");
        }
        // A tap anywhere on the card logs an avatar event and opens the profile for the author's
        // uid.
        ViewUtils.setDebouncedClickListener(getView(), v -> {
            FeedLogUtils.logAvatarShow(getModel());
            NavigationUtils.openUserInfoById(getView().getContext(),getModel().getUserDetail().uid +"", "LIKE");
        });
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Registration here and removal in onHide must stay paired, so the callback is only
        // attached while the card is shown.
        ServiceRegistry.getFollowManager().addFollowActionListener(userListener);
    }

    @Override
    protected void onHide() {
        super.onHide();
        ServiceRegistry.getFollowManager().removeFollowActionListener(userListener);
    }

    /**
     * Kept in a field so that the same instance is both added and removed.
     */
    private FollowManager.FollowActionCallback userListener = new FollowManager.FollowActionCallback() {

        @Override
        public void onFollowAction(boolean followed, String targetId) {
            // Reacts only to events for this author. Integer.valueOf throws on a non-numeric id,
            // and its result is compared with uid.
            if (getModel() != null && getModel().getUserDetail() != null && targetId != null && getModel().getUserDetail().uid == Integer.valueOf(targetId)) {
                getModel().getUserDetail().followed = followed;
                // Rebinds the button with the new state, then hides it when followed, matching the
                // logic in bindAuthor.
                followView.bind(targetId, getModel().getUserDetail().followed, "LIKE");
                if (getModel().getUserDetail().followed) {
                    followView.setVisibility(View.GONE);
                } else {
                    followView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public String getTargetId() {
            // Returns the uid as text, or an empty string when there is no model or user detail.
            return getModel() != null && getModel().getUserDetail() != null ? getModel().getUserDetail().uid +"" : "";
        }
    };
}
