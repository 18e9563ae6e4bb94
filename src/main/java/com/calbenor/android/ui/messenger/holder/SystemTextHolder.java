/*
 * Renders system rows by event type: a block notice with a tappable keyword, an unblocked notice,
 * server-provided copywriter text, or the formatted time of a divider entry built by
 * MessageListManager. Only the block notice reports back, through the adapter listener's
 * onBlockLinkClick.
 */
package com.calbenor.android.ui.messenger.holder;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.ui.messenger.MessengerUtils;
import com.calbenor.android.ui.messenger.detail.MessengerAdapter;
import com.calbenor.android.ui.messenger.detail.MessengerAdapter.MessageViewHolder;
import com.calbenor.android.ui.messenger.message.MsgItemWrapper;

public class SystemTextHolder extends MessageViewHolder {
    private TextView contentText;

    public SystemTextHolder(MessengerAdapter adapter, View itemView) {
        super(adapter, itemView);
        contentText = itemView.findViewById(R.id.content);
        // LinkMovementMethod is what lets the ClickableSpan set in showBlockPrompt receive taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void bindBase(final MsgItemWrapper item, int position, int size) {
        super.bindBase(item, position, size);

        switch (item.getMsgItem().getEventType()) {
            // blocked
            case 1:
                showBlockPrompt(item);
                break;
            // unblocked
            case 2:
                contentText.setText(getContext().getString(R.string.message_unblocked_message));
                break;
            case 3:
                contentText.setText(item.getMsgItem().getCopywriter());
                break;
            // time divider
            case -1:
                // Divider entries carry the createdTime of the message placed right after them.
                String timeStr = MessengerUtils.formatTime(getContext(), item.getMsgItem().getCreatedTime());
                contentText.setText(timeStr);
                break;
        }
    }

    private void showBlockPrompt(MsgItemWrapper item) {
        String originalText = getContext().getString(R.string.message_block_message);
        String keyWord = getContext().getString(R.string.message_block_message_key);
        // The keyword is located inside the full notice, and only that range becomes the styled,
        // clickable span.
        int start = originalText.indexOf(keyWord);
        int end = start + keyWord.length();

        SpannableStringBuilder spannable = new SpannableStringBuilder(originalText);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // getAdapterPosition is read at tap time, so it gives the row's current position
                // rather than the one it was bound at.
                getAdapter().getListener().onBlockLinkClick(item, getAdapterPosition());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the keyword in color C8 with an underline.
                int color = getContext().getResources().getColor(R.color.C8);
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentText.setText(spannable);
    }
}
