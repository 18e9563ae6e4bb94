/*
 * Binds a follow notice row with one avatar, a type icon, linked text, a relative time and a
 * follow button. The button shows only when exactly one user is attached and that user's follow
 * flag is 0; otherwise it is INVISIBLE, which keeps its layout space. bind sets the views and
 * click listeners and installs a follow callback. That callback marks the bound notice's first
 * user as followed.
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
import com.calbenor.base.widget.followview.FollowView;

import java.util.List;

/**
 * 关注类通知视图
 *
 * 单个用户且未关注时，右侧显示关注按钮
 */
public class NoticeFollowViewHolder extends NoticeViewHolder {

    private ImageView avatarImage;
    private ImageView noticeTypeImage;
    private TextView contentText;
    private TextView timeText;
    /**
     * Its visibility and callback are set again on every bind, so a recycled row does not keep the
     * button state of an earlier notice.
     */
    private FollowView followView;

    public NoticeFollowViewHolder(View itemView) {
        super(itemView);
        avatarImage = itemView.findViewById(R.id.itemLeft1);
        noticeTypeImage = itemView.findViewById(R.id.notice_type_img);
        contentText = itemView.findViewById(R.id.item_content);
        timeText = itemView.findViewById(R.id.item_time);
        // 让内容中的昵称链接可点击
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        followView = itemView.findViewById(R.id.itemRightFollow);
    }

    /**
     * 绑定数据到视图
     * @param data 消息数据
     * @param position 位置
     */
    @Override
    public void bind(Notice data, int position) {
        // The follow button is shown only when exactly one user is attached. With zero or
        // several users the button is hidden.
        if (data.getUserDetailList() != null && data.getUserDetailList().size() == 1){
            NoticeUserDetail noticeUserDetail = data.getUserDetailList().get(0);
            // A flag of 0 is the only case that shows the button, so bind is always given false
            // for the followed state here.
            if (noticeUserDetail.getFollowFlag() == 0){
                followView.setVisibility(View.VISIBLE);
                // The user id and source "NOTICE" go to the FollowView, which carries out the
                // follow action itself.
                followView.bind(noticeUserDetail.getUid(), noticeUserDetail.getFollowFlag() != 0, "NOTICE");

            }else {
                // INVISIBLE rather than GONE keeps the row's layout the same with or without the
                // button.
                followView.setVisibility(View.INVISIBLE);
            }
        } else {
            followView.setVisibility(View.INVISIBLE);
        }
        // 加载头像
        bindAvatar(data, position);

        // 设置时间
        timeText.setText(UgcVideoHelper.formatTimeAgo(getContext(), (Long.parseLong(data.getCtime()) / 1000) + ""));

        // 设置消息内容
        contentText.setText(NoticeHelper.buildNickSpans(getContext(), data, data.getContentDetail().getTitle(), position));

        // 设置消息类型图标
        noticeTypeImage.setImageResource(NoticeHelper.getNoticeIcon(data));

        contentText.setOnClickListener(v -> {
            NoticeHelper.handleNoticeClick(getContext(), data, position);
        });

        itemView.setOnClickListener(v -> {
            NoticeHelper.handleNoticeClick(getContext(), data, position);
        });

        // Replaced on each bind by a lambda over the current notice, so a follow updates the
        // notice this row now shows.
        followView.setFollowCallBack((integer, view) -> {
            // Acts only when the view handed back is non-null and still has a parent.
            if (view != null && view.getParent() != null) {

                NoticeHelper.NoticeTracker.trackSub(data, position);
                // Setting the first user's flag to 1 means a later bind of this same notice finds
                // a non-zero flag and hides the button.
                if (data.getUserDetailList() != null && !data.getUserDetailList().isEmpty()){
                    NoticeUserDetail noticeUserDetailOne = data.getUserDetailList().get(0);
                    if (noticeUserDetailOne != null){
                        noticeUserDetailOne.setFollowFlag(1);
                    }
                }
            }
        });
    }

    /**
     * 绑定头像
     */
    private void bindAvatar(Notice notice, int position) {
        List<NoticeUserDetail> userDetails = notice.getUserDetailList();

        // The avatar image and its click listener are set only when the list is non-empty and its
        // first entry is non-null. Otherwise the image shows the default header and has no click.
        avatarImage.setImageResource(R.drawable.home_user_header_default);
        // Clearing the listener and clickable state first stops a recycled row from opening the
        // earlier user's profile.
        avatarImage.setOnClickListener(null);
        avatarImage.setClickable(false);
        if (!CollectionUtils.isEmpty(userDetails)) {
            final NoticeUserDetail noticeUserDetail = userDetails.get(0);
            if (noticeUserDetail != null) {
                // 加载头像
                ImageBinder.bindUrlWithPlaceholder(avatarImage,
                        ImageUrlBuilder.buildSquareUrl(noticeUserDetail.getAvatarUrl(), ScreenUtils.dpToPx(40.0F)),
                        R.drawable.home_user_header_default);

                // 设置点击事件
                avatarImage.setOnClickListener((v) -> {
                    // The tap is tracked first, then the first user's profile opens with source
                    // "NOTICE".
                    NoticeHelper.NoticeTracker.trackAvatar(notice, noticeUserDetail, position);
                    Log.e("NoticeAdapter", "Item Icon Click");
                    NavigationUtils.openUserInfoById(itemView.getContext(), noticeUserDetail.getUid(), "NOTICE");
                });

            }
        }
    }
}
