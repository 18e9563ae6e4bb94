/*
 * Binds a notice row with one user avatar, a type icon, linked content text, a relative time and a
 * record icon. The layout matches the single-avatar rows, but the record icon takes the place of a
 * cover image. The icon shows only for notice type 17. bind refills every view for each notice,
 * and taps on the text or the row go to NoticeHelper.handleNoticeClick. A tap on the avatar is
 * tracked before the first user's profile opens.
 */
package com.calbenor.android.ui.notice2;

import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.msg.Notice;
import com.calbenor.android.entity.msg.NoticeUserDetail;
import com.calbenor.android.ui.notice.NoticeHelper;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.util.List;

/**
 * 带记录图标的通知视图
 */
public class NoticeRecordViewHolder extends NoticeViewHolder {

    private ImageView avatarImage;
    private ImageView noticeTypeImage;
    private TextView contentText;
    private TextView timeText;
    /**
     * Visible only when the notice type is 17; for every other type it is GONE and takes no space.
     */
    private ImageView recordIcon;

    public NoticeRecordViewHolder(View itemView) {
        super(itemView);
        avatarImage = itemView.findViewById(R.id.itemLeft1);
        noticeTypeImage = itemView.findViewById(R.id.notice_type_img);
        contentText = itemView.findViewById(R.id.item_content);
        timeText = itemView.findViewById(R.id.item_time);
        recordIcon = itemView.findViewById(R.id.record_icon);
        // 让内容中的昵称链接可点击
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 绑定数据到视图
     * @param data 消息数据
     * @param position 位置
     */
    @Override
    public void bind(Notice data, int position) {
        // 加载头像
        bindAvatar(data, position);

        // 设置时间
        timeText.setText(UgcVideoHelper.formatTimeAgo(getContext(), (Long.parseLong(data.getCtime()) / 1000) + ""));

        // 设置消息内容
        contentText.setText(NoticeHelper.buildNickSpans(getContext(), data, data.getContentDetail().getTitle(), position));

        // 设置消息类型图标
        noticeTypeImage.setImageResource(NoticeHelper.getNoticeIcon(data));

        // The text and the whole row send taps to the same handler with this notice and position.
        contentText.setOnClickListener(v -> {
            NoticeHelper.handleNoticeClick(getContext(), data, position);
        });

        itemView.setOnClickListener(v -> {
            NoticeHelper.handleNoticeClick(getContext(), data, position);
        });

        // 记录图标，仅类型 17 显示
        recordIcon.setVisibility(data.getNoticeType() == 17 ? View.VISIBLE : View.GONE);
    }

    /**
     * 绑定头像
     */
    private void bindAvatar(Notice notice, int position) {
        List<NoticeUserDetail> userDetails = notice.getUserDetailList();

        // The avatar and its click are bound only when the first user exists. Otherwise the image
        // shows the default header and has no click listener.
        avatarImage.setImageResource(R.drawable.home_user_header_default);
        // Resetting the listener and clickable state before the checks stops a recycled avatar
        // from opening the earlier user's profile.
        avatarImage.setOnClickListener(null);
        avatarImage.setClickable(false);
        if (!CollectionUtils.isEmpty(userDetails)) {
            // Only index 0 is read, so a notice with several users shows just the first avatar.
            final NoticeUserDetail noticeUserDetail = userDetails.get(0);
            if (noticeUserDetail != null) {
                // 加载头像
                ImageBinder.bindUrlWithPlaceholder(avatarImage,
                        ImageUrlBuilder.buildSquareUrl(noticeUserDetail.getAvatarUrl(), ScreenUtils.dpToPx(40.0F)),
                        R.drawable.home_user_header_default);

                // 设置点击事件
                avatarImage.setOnClickListener((v) -> {
                    // The tap is tracked first, then the profile opens with source "NOTICE".
                    NoticeHelper.NoticeTracker.trackAvatar(notice, noticeUserDetail, position);
                    Log.e("NoticeAdapter", "Item Icon Click");
                    NavigationUtils.openUserInfoById(itemView.getContext(), noticeUserDetail.getUid(), "NOTICE");
                });

            }
        }
    }
}
