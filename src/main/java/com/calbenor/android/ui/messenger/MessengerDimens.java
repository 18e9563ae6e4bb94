/*
 * Reads the two messenger avatar sizes from dimension resources through the application context,
 * returned as whole pixels.
 */
package com.calbenor.android.ui.messenger;

import com.calbenor.android.R;
import com.calbenor.base.app.AppContext;

public class MessengerDimens {

    public static int getConversationAvatarSize() {
        return AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.messenger_conversation_avatar_size);
    }

    public static int getChatAvatarSize() {
        return AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.messenger_chat_avatar_size);
    }

}
