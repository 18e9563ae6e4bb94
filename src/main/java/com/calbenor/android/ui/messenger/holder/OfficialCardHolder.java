/*
 * Binds an official card message. The avatar comes from the item's icon URL, the title and content
 * come from its body, and a detail button opens the body's URL in a web view. A tap on the avatar
 * opens the sender's profile, both taps log an analytics event, and a long press opens the copy
 * menu with the card text.
 */
package com.calbenor.android.ui.messenger.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.messenger.MsgBody;
import com.calbenor.android.ui.messenger.MessengerAnalytics;
import com.calbenor.android.ui.messenger.MessengerDimens;
import com.calbenor.android.ui.messenger.MessengerUtils;
import com.calbenor.android.ui.messenger.detail.MessengerAdapter;
import com.calbenor.android.ui.messenger.detail.MessengerAdapter.MessageViewHolder;
import com.calbenor.android.ui.messenger.message.MsgItemWrapper;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

public class OfficialCardHolder extends MessageViewHolder {
    private RoundedImageView avatarIcon;
    private TextView contentText;
    private TextView detailButton;
    private TextView titleText;

    public OfficialCardHolder(MessengerAdapter adapter, View itemView) {
        super(adapter, itemView);
        avatarIcon = itemView.findViewById(R.id.avatar_icon);
        titleText = itemView.findViewById(R.id.title);
        contentText = itemView.findViewById(R.id.content);
        detailButton = itemView.findViewById(R.id.btn_detail);
    }

    @Override
    public void bindBase(final MsgItemWrapper item, int position, int size) {
        super.bindBase(item, position, size);

        String iconUrl = item.getMsgItem().getIcon();
        // The avatar loads only when the icon URL is non-empty, requested as a square at the chat
        // avatar size.
        if (!TextUtils.isEmpty(iconUrl))
            ImageBinder.bindUrl(avatarIcon, ImageUrlBuilder.buildSquareUrl(iconUrl, MessengerDimens.getChatAvatarSize()));

        final MsgBody msgBody = item.getMsgItem().getBody();
        // The text, the button visibility and all three listeners are set only when the item has a
        // body.
        if (msgBody != null) {
            titleText.setText(msgBody.getTitle());
            contentText.setText(msgBody.getContent());

            // With no URL the button is hidden, so its click listener below can't be reached.
            if (TextUtils.isEmpty(msgBody.getUrl()))
                detailButton.setVisibility(View.GONE);
            else
                detailButton.setVisibility(View.VISIBLE);
            detailButton.setOnClickListener(v -> {
                NavigationUtils.openWebView(getContext(), msgBody.getUrl(), "");
                MessengerAnalytics.ChatEventTracker.trackChatDetailClick();
            });

            avatarIcon.setOnClickListener(v -> {
                MessengerAnalytics.ChatEventTracker.trackAvatarClick();
                // Passes the sender's uid and the MESSENGER source tag.
                NavigationUtils.openUserInfoById(getContext(), item.getMsgItem().getFromUid(), "MESSENGER");
            });

            itemView.setOnLongClickListener(v -> {
                // Title and content are joined with no separator to form the copied text.
                MessengerUtils.showCopyMenu((Activity) v.getContext(), item.getMsgItem().getBody().getTitle()+item.getMsgItem().getBody().getContent());
                return false;
            });
        }
    }
}
