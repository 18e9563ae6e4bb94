/*
 * Shows a message sent by the current user together with its delivery state. While sending, a
 * loading animation plays; once sent, nothing extra is shown; on failure, a warning icon appears
 * with either gray copywriter text or red action text. A tap on a failed message whose permission
 * tag is allowed goes to the adapter's listener, and a long press opens the copy menu.
 */
package com.calbenor.android.ui.messenger.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.ui.messenger.MessengerUtils;
import com.calbenor.android.ui.messenger.detail.MessengerAdapter;
import com.calbenor.android.ui.messenger.detail.MessengerAdapter.MessageViewHolder;
import com.calbenor.android.ui.messenger.message.MsgItemWrapper;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.loading.MageLoadingView;

public class MeMessageHolder extends MessageViewHolder {
    private TextView contentText;
    private MageLoadingView loadingView;
    private ImageView warnIcon;
    private TextView grayText;
    private TextView redText;

    public MeMessageHolder(MessengerAdapter adapter, View itemView) {
        super(adapter, itemView);
        contentText = itemView.findViewById(R.id.content);
        loadingView = itemView.findViewById(R.id.loading);
        warnIcon = itemView.findViewById(R.id.ic_warn);
        grayText = itemView.findViewById(R.id.gray_text);
        redText = itemView.findViewById(R.id.red_text);
        // Integer division caps the bubble at two-thirds of the screen width, e.g. 1080 / 3 * 2 =
        // 720 pixels.
        contentText.setMaxWidth(ScreenUtils.getScreenWidth() / 3 * 2);
    }

    @Override
    public void bindBase(MsgItemWrapper item, int position, int size) {
        super.bindBase(item, position, size);
        contentText.setText(item.getMsgItem().getContent());
        // All status views are hidden first because holders are recycled. The switch below turns
        // on only what the current status needs, and any status it doesn't list leaves them all
        // hidden.
        loadingView.setVisibility(View.GONE);
        grayText.setVisibility(View.GONE);
        warnIcon.setVisibility(View.GONE);
        redText.setVisibility(View.GONE);

        // The click is forwarded only for a failed send whose permission tag is -1000 or -909; any
        // other click does nothing.
        itemView.setOnClickListener(v -> {
            if (item.getSendStatus() == 10002 && isPermitted(item))
                getAdapter().getListener().onActionClick(item, position);
        });
        switch (item.getSendStatus()) {
            // send failed
            case 10002:
                loadingView.setVisibility(View.GONE);
                grayText.setVisibility(View.VISIBLE);
                grayText.setText(item.getMsgItem().getCopywriter());
                warnIcon.setVisibility(View.VISIBLE);
                // An allowed tag replaces the gray explanation with the red text; otherwise the
                // gray copywriter text stays.
                if (isPermitted(item)) {
                    redText.setVisibility(View.VISIBLE);
                    grayText.setVisibility(View.GONE);
                } else {
                    grayText.setVisibility(View.VISIBLE);
                    grayText.setText(item.getMsgItem().getCopywriter());
                }
                break;
            // sent
            case 10000:
                loadingView.setVisibility(View.GONE);
                loadingView.stopLottie();
                break;
            // sending
            case 10001:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.playLottie();
                break;
        }
        itemView.setOnLongClickListener(v -> {
            MessengerUtils.showCopyMenu((Activity) v.getContext(), item.getMsgItem().getContent());
            // Returning false leaves the long press unconsumed.
            return false;
        });
    }

    // Permission tags for which a failed message offers an action
    private boolean isPermitted(MsgItemWrapper item) {
        switch (item.getMsgItem().getPermissionTag()) {
            case -1000:
            case -909:
                return true;
            default:
                return false;
        }
    }
}
