/*
 * Binds an entry card whose icon, text and tap action depend on the wrapper's template type. Each
 * of three known types sets all three; any other type leaves the views as they were and sets no
 * listener. Taps report analytics through trackFacebookClick or trackPhoneListClick. For
 * "FIND_FRIENDS_TIPS", a tap either opens the Facebook friends screen directly or first runs a
 * Facebook login and opens the screen on success.
 */
package com.calbenor.android.ui.ugc.friend;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.third.FacebookPlatform;
import com.calbenor.android.third.LoginPlatform;
import com.calbenor.android.third.PlatformFactory;
import com.calbenor.android.ui.contact.ContactActivity;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.card.BasePresenter;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.log.Logger;

public class FriendsEntryFragment extends BasePresenter {

    private View rootView;

    @Override protected void onBindModel(EntityWrapper model) {
        rootView = getView();
        ImageView icon = (ImageView) rootView.findViewById(R.id.iv_icon);
        TextView desc = (TextView) rootView.findViewById(R.id.tv_desc);
        ServiceRegistry.getUserManager();
        // A tap on this card only reports the click; it opens nothing.
        if ("FACEBOOK_FRIENDS_TIPS".equals(model.getTemplateType())) {
            icon.setImageResource(R.drawable.fb_invite_friend);
            desc.setText(R.string.fb_invite_your_friends);
            rootView.setOnClickListener(v-> {
                trackFacebookClick(model);
            });
        } else if ("FIND_FRIENDS_TIPS".equals(model.getTemplateType())) {
            icon.setImageResource(R.drawable.ic_facebook);
            desc.setText(R.string.find_facebook_friends);
            rootView.setOnClickListener(v-> {
                // When AccessToken.getCurrentAccessToken() is non-null and user_friends is granted, the Facebook
                // friends list opens right away. Otherwise a Facebook login runs first behind a
                // loading dialog.
                if (AccessToken.getCurrentAccessToken() != null && FacebookPlatform.hasPermission("user_friends")) {
                    // Opens with "FACEBOOK_FRIENDS_TIPS", the same type the login success path
                    // below passes.
                    NavigationUtils.openUGCFriends(getView().getContext(), "FACEBOOK_FRIENDS_TIPS");
                } else {
                    // Every login outcome dismisses this dialog. Only success goes on to open the
                    // friends screen; cancel and failure just log.
                    Dialog mLoadingDialog = DialogHelper.showLoading(rootView.getContext(), false, null);
                    FacebookPlatform facebookPlatform = (FacebookPlatform) PlatformFactory.create(PlatformFactory.Platform.FACEBOOK, rootView.getContext());
                    facebookPlatform.login(new LoginPlatform.LoginCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            mLoadingDialog.dismiss();
                            NavigationUtils.openUGCFriends(getView().getContext(), "FACEBOOK_FRIENDS_TIPS");
                        }

                        @Override
                        public void onCancel() {
                            Logger.error("FbFriendsTipsPresenter", "FacebookPlatform login onCancel");
                            mLoadingDialog.dismiss();
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            Logger.error("FbFriendsTipsPresenter", "FacebookPlatform login onError");
                            mLoadingDialog.dismiss();
                        }
                    });
                }
                // Reported right away on both paths, before any login finishes, so the event
                // counts taps, not completed logins.
                trackFacebookClick(model);
            });
        } else if ("INVITE_FRIENDS".equals(model.getTemplateType())) {
            icon.setImageResource(R.drawable.ic_find_contacts);
            desc.setText(R.string.find_contacts);
            rootView.setOnClickListener(v -> {
                // Taps for which ViewUtils.isFastClick() returns true are ignored, both for
                // starting ContactActivity and for the click event.
                if (!ViewUtils.isFastClick()) {
                    // The view's context is cast to FragmentActivity, so the card must be hosted
                    // in one.
                    ContactActivity.start((FragmentActivity) getView().getContext());
                    trackPhoneListClick();
                }
            });
        }
    }

    /**
     * facebook_num is added only when the wrapper has Facebook detail; it is the total copied from
     * the feed head.
     */
    private void trackFacebookClick(EntityWrapper entityWrapper){
        ClickEvent event = new ClickEvent();
        event.setModule("head");
        event.setAction("facebook");
        if (entityWrapper != null && entityWrapper.getFacebookDetail() != null) {
            event.addArg("facebook_num", String.valueOf(entityWrapper.getFacebookDetail().total));
        }
        AnalyticsReporter.reportTask(event);
    }

    private void trackPhoneListClick(){
        ClickEvent event = new ClickEvent();
        event.setModule("top");
        event.setAction("phone_list");
        AnalyticsReporter.reportTask(event);
    }
}
