/*
 * Static messenger helpers: client message ids, relative time text, the copy menu, and building
 * outgoing messages and conversation rows from MsgItem data. createOutgoingMsg fills in the sender
 * from the signed-in user through ServiceRegistry and gets its client id from buildClientMsgId.
 */
package com.calbenor.android.ui.messenger;

import android.app.Activity;
import android.content.Context;

import com.calbenor.android.R;
import com.calbenor.android.entity.messenger.ConversationItem;
import com.calbenor.android.entity.messenger.MsgItem;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.dialog.MoreMenuDialog;
import com.calbenor.base.widget.dialog.MenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessengerUtils {

    /**
     * Joins the current uid, the recipient uid and the current time in milliseconds with
     * underscores; uid a, recipient b and time 1234 give a_b_1234.
     */
    public static String buildClientMsgId(String toUid) {
        return ServiceRegistry.getUserManager().getUid() + "_" + toUid + "_" + System.currentTimeMillis();
    }

    /**
     * timestamp is in seconds. A gap of 60 s or less, which includes future times, gives the
     * just-now text. A gap under an hour gives whole minutes, so 150 s gives 2. Anything older
     * gives a full date and time. Any exception leaves the empty string.
     */
    public static String formatTime(Context context, long timestamp) {
        String timeText = "";
        try {
            long diff = (System.currentTimeMillis() / 1000) - timestamp;
            if (diff <= 60) {
                timeText = context.getResources().getString(R.string.ugc_time_just_now);
            } else if (diff < 3600) {
                timeText = context.getResources().getString(R.string.ugc_time_mins, String.valueOf(diff / 60));
            } else {
                // Multiplied by 1000 because Date takes milliseconds.
                timeText = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault()).format(new Date(timestamp * 1000));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeText;
    }

    /**
     * The user's language setting, sent as lang.
     */
    public static String getLanguage() {
        return AppSettings.getLanguageUser();
    }

    public static void showCopyMenu(final Activity context, final String content) {
        MoreMenuDialog dialog = new MoreMenuDialog(context);
        dialog.addItem(new MenuItem(0, R.drawable.detail_ic_comment_copy, context.getString(R.string.ugc_video_comment_popu_copy)));
        // The dialog has one item, so the listener ignores which item was picked.
        dialog.setMenuListener(item -> {
                AndroidUtil.copyToClipboard(content);
                ToastUtils.showToastRes(R.string.ugc_video_comment_copy_suc);
        });
        dialog.show();
    }

    /**
     * Mirrors the message: its sender becomes the conversation's to side and its recipient the
     * from side, so the row is seen by the receiving user; it starts with one unread.
     */
    public static ConversationItem toConversation(MsgItem msg) {
        ConversationItem conv = new ConversationItem();
        conv.setId(null);
        conv.setToUid(msg.getFromUid());
        conv.setToMageId(msg.getFromMageId());
        conv.setFromUid(msg.getToUid());
        conv.setFromMageId(msg.getToMageId());
        conv.setNickname(msg.getNickName());
        conv.setIcon(msg.getIcon());
        conv.setLastMsg(msg.getContent());
        conv.setLastTime(msg.getCreatedTime());
        conv.setUnread(1);
        conv.setUserType(0);
        return conv;
    }

    public static MsgItem createOutgoingMsg(String toUid, String toMageId, String text) {
        // Created time is in seconds, while buildClientMsgId reads the clock again in
        // milliseconds, so the two values come from separate reads.
        long time = System.currentTimeMillis() / 1000;
        String clientId = buildClientMsgId(toUid);
        MsgItem msg = new MsgItem();
        msg.setId("");
        msg.setFromUid(ServiceRegistry.getUserManager().getUid());
        msg.setFromMageId(ServiceRegistry.getUserManager().getMageId());
        msg.setNickName(ServiceRegistry.getUserManager().getUser().getNickname());
        msg.setIcon(ServiceRegistry.getUserManager().getUser().getAvatarUrl());
        msg.setToUid(toUid);
        msg.setToMageId(toMageId);
        msg.setContent(text);
        msg.setCreatedTime(time);
        msg.setClientMsgId(clientId);
        msg.setServerSendType(-1);
        msg.setUserType(0);
        msg.setMsgType(1);
        msg.setPermissionTag(0);
        msg.setEventType(0);
        msg.setCopywriter(null);
        msg.setBody(null);
        return msg;
    }
}
