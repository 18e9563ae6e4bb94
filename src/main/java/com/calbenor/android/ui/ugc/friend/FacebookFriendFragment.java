/*
 * Binds one feed card for a suggested user: avatar, name, a follow button and, when present, a
 * line built from the card's Facebook detail. The follow button is hidden once the user is already
 * followed. The follow button and a tap on the card both report the same click event, and the card
 * tap also opens the user's profile. trackClick adds user and Facebook fields only when the
 * wrapper carries them.
 */
package com.calbenor.android.ui.ugc.friend;

import android.view.View;
import android.widget.ImageView;

import com.calbenor.android.R;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.detail.FacebookDetail;
import com.calbenor.base.basefragment.model.detail.UserDetail;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.widget.followview.FollowView;
import com.calbenor.android.core.manager.NavigationUtils;

public class FacebookFriendFragment extends BasePresenter {

    private ImageView avatarView;
    private FollowView followView;
    private View rootView;
    private EntityWrapper feedItem;

    @Override protected void onBindModel(EntityWrapper item) {
        rootView = getView();
        feedItem = item;
        avatarView = (ImageView) rootView.findViewById(R.id.avatar_img);
        followView = (FollowView) rootView.findViewById(R.id.follow_view);

        UserDetail user = item.getUserDetail();
        if(user != null){
            // The avatar is requested as a square image sized to 48dp converted to pixels, with a
            // default header drawable as placeholder.
            ImageBinder.bindUrlWithPlaceholder(avatarView, ImageUrlBuilder.buildSquareUrl(user.icon, ScreenUtils.dpToPx(48.0F)), R.drawable.home_user_header_default);
            ViewUtils.setTextById(rootView, R.id.mage_name, user.username);
            // The uid is passed as a string, with "FACEBOOK_FRIEND" as the source string.
            followView.bind("" + user.uid, user.followed, "FACEBOOK_FRIEND");
            // Visibility is decided from followed at bind time only; nothing here changes it after
            // a follow from this card.
            followView.setVisibility(user.followed ? View.GONE : View.VISIBLE);

            // This listener only reports the click event.
            followView.setClickListener(v-> trackClick("content", "sub", item));

            rootView.setOnClickListener(v->{
                NavigationUtils.openUserInfoById(rootView.getContext(), String.valueOf(user.uid), "FACEBOOK_FRIEND");
                trackClick("content", "sub", item);
            });
        }

        FacebookDetail facebook = item.getFacebookDetail();
        if (facebook != null) {
            // The R.string.fb_friends format gets the Facebook name as its single argument.
            ViewUtils.setTextById(rootView, R.id.fb_name,
                String.format(rootView.getContext().getResources().getString(R.string.fb_friends), facebook.name));
        }
    }

    @Override
    protected void onUnbind() {
        super.onUnbind();
    }

    private void trackClick(String action, String module, EntityWrapper entityWrapper) {
        ClickEvent event = new ClickEvent();
        event.setAction(action);
        event.setModule(module);
        if(entityWrapper != null) {
            if (entityWrapper.getUserDetail() != null) {
                event.addArg("avatar_id", String.valueOf(entityWrapper.getUserDetail().uid));
                event.addArg("avatar_title", entityWrapper.getUserDetail().username);
                // feed_pos is 1-based, so a wrapper at position 0 reports "1". It is sent only
                // when user detail exists.
                event.addArg("feed_pos", String.valueOf(entityWrapper.getPosition() + 1));
            }

            if (entityWrapper.getFacebookDetail() != null) {
                // total is the value FriendsFeedProvider.fillTotalCount copies from the feed head.
                event.addArg("facebook_num", String.valueOf(entityWrapper.getFacebookDetail().total));
            }
        }
        AnalyticsReporter.reportTask(event);
    }
}
