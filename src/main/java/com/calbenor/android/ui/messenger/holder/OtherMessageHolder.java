/*
 * Binds a text message from the other party. The avatar loads from the item's icon URL and the
 * text is capped at two-thirds of the screen width. A tap on the avatar logs an analytics event
 * and opens the sender's profile, and a long press opens the copy menu with the message text.
 */
package com.calbenor.android.ui.messenger.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.messenger.MessengerAnalytics;
import com.calbenor.android.ui.messenger.MessengerDimens;
import com.calbenor.android.ui.messenger.MessengerUtils;
import com.calbenor.android.ui.messenger.detail.MessengerAdapter;
import com.calbenor.android.ui.messenger.detail.MessengerAdapter.MessageViewHolder;
import com.calbenor.android.ui.messenger.message.MsgItemWrapper;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

public class OtherMessageHolder extends MessageViewHolder {
    private RoundedImageView avatarIcon;
    private TextView contentText;

    public OtherMessageHolder(MessengerAdapter adapter, View itemView) {
        super(adapter, itemView);
        avatarIcon = itemView.findViewById(R.id.avatar_icon);
        contentText = itemView.findViewById(R.id.content);
        // Integer division: on a 1080-pixel screen, 1080 / 3 * 2 gives a 720-pixel cap.
        contentText.setMaxWidth(ScreenUtils.getScreenWidth() / 3 * 2);
    }

    @Override
    public void bindBase(final MsgItemWrapper item, int position, int size) {
        super.bindBase(item, position, size);

        String iconUrl = item.getMsgItem().getIcon();
        // Skipped for an empty icon URL; otherwise requested as a square at the chat avatar size.
        if (!TextUtils.isEmpty(iconUrl))
            ImageBinder.bindUrl(avatarIcon, ImageUrlBuilder.buildSquareUrl(iconUrl, MessengerDimens.getChatAvatarSize()));
        contentText.setText(item.getMsgItem().getContent());

        avatarIcon.setOnClickListener(v -> {
            MessengerAnalytics.ChatEventTracker.trackAvatarClick();
            // Passes the sender's uid and the MESSENGER source tag.
            NavigationUtils.openUserInfoById(getContext(), item.getMsgItem().getFromUid(), "MESSENGER");
        });

        itemView.setOnLongClickListener(v -> {
            MessengerUtils.showCopyMenu((Activity) v.getContext(), item.getMsgItem().getContent());
            return false;
        });
    }
}
