/*
 * Binds a notice row with several user avatars, a type icon, linked content text, a relative time
 * and a cover image. The constructor looks up every view once, including the five avatar slots in
 * subIconIds order. bind refills those views for each notice as rows are recycled. bindSubAvatars
 * hides all slots, shows the first five users, and shows a "+N" label when the fold count passes
 * five. Taps on the text or the row go to NoticeHelper.handleNoticeClick, and a tap on an avatar
 * is tracked before that user's profile opens.
 */
package com.calbenor.android.ui.notice2;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.msg.Notice;
import com.calbenor.android.entity.msg.NoticeUserDetail;
import com.calbenor.android.ui.notice.NoticeHelper;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 多用户头像通知视图
 * <p>
 * 最多展示 5 个用户头像，超出部分显示折叠数量
 */
public class NoticeAvatarStackViewHolder extends NoticeViewHolder {

    private TextView contentText;
    private ImageView noticeTypeImage;
    private TextView timeText;
    private ImageView likeImage;
    private TextView foldCountText;

    // 头像 ID 列表
    private static final int[] subIconIds = {
            R.id.sub_icon1,
            R.id.sub_icon2,
            R.id.sub_icon3,
            R.id.sub_icon4,
            R.id.sub_icon5,
    };
    /**
     * Filled in subIconIds order, so index i is the slot bindSubAvatars pairs with the i-th user
     * in the list.
     */
    private List<ImageView> subIconViews = new ArrayList<>();

    public NoticeAvatarStackViewHolder(View itemView) {
        super(itemView);
        contentText = itemView.findViewById(R.id.item_content);
        noticeTypeImage = itemView.findViewById(R.id.notice_type_img);
        timeText = itemView.findViewById(R.id.item_time);
        likeImage = itemView.findViewById(R.id.itemRightLike);
        foldCountText = itemView.findViewById(R.id.tv_fold);

        // 初始化子头像列表
        for (int id : subIconIds) {
            subIconViews.add((ImageView) itemView.findViewById(id));
        }
    }

    @Override
    public void bind(Notice data, int position) {
        // 设置通知类型图标
        noticeTypeImage.setImageResource(NoticeHelper.getNoticeIcon(data));

        // LinkMovementMethod lets the nickname spans built below receive taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置文本内容
        contentText.setText(NoticeHelper.buildNickSpans(getContext(), data, data.getContentDetail().getTitle(), position));

        contentText.setOnClickListener(v -> {
            NoticeHelper.handleNoticeClick(getContext(), data, position);
        });

        itemView.setOnClickListener(v -> {
            NoticeHelper.handleNoticeClick(getContext(), data, position);
        });

        // 设置时间
        timeText.setText(UgcVideoHelper.formatTimeAgo(getContext(), (Long.parseLong(data.getCtime()) / 1000) + ""));

        // 设置封面图
        likeImage.setImageBitmap(null);
        // The cover is cleared first so a recycled row never keeps the last notice's image; a new
        // one loads only when entity, baseDetail and imageCover are all non-null.
        if ((data.getEntity() != null && data.getEntity().baseDetail != null && data.getEntity().baseDetail.imageCover != null)) {
            ImageBinder.bindUrl(likeImage, NoticeHelper.getCoverUrl(data.getEntity().baseDetail));
        }

        // 设置子头像列表（最多显示5个）
        bindSubAvatars(data, position);

    }

    /**
     * 绑定子头像列表（最多5个）
     */
    private void bindSubAvatars(Notice notice, int position) {
        // 隐藏所有头像
        for (ImageView iv : subIconViews) {
            // Hiding every slot first keeps avatars from an earlier notice with more users from
            // showing in a recycled row.
            iv.setVisibility(View.GONE);
        }

        // 显示有数据的头像
        for (int i = 0; i < Math.min(5, notice.getUserDetailList().size()); i++) {
            // i stops at min(5, list size): a list of 7 users fills slots 0 to 4, a list of 2
            // fills slots 0 and 1, and the rest stay hidden.
            final NoticeUserDetail noticeUserDetail = notice.getUserDetailList().get(i);
            subIconViews.get(i).setVisibility(View.VISIBLE);
            // Each avatar asks for a square URL sized to 40dp in pixels and shows the default
            // header until it loads.
            ImageBinder.bindUrlWithPlaceholder(subIconViews.get(i),
                    ImageUrlBuilder.buildSquareUrl(noticeUserDetail.getAvatarUrl(), ScreenUtils.dpToPx(40.0F)),
                    R.drawable.home_user_header_default);

            // noticeUserDetail is captured per slot, so each avatar opens its own user's profile
            // with source "NOTICE".
            subIconViews.get(i).setOnClickListener(v -> {
                // 埋点
                NoticeHelper.NoticeTracker.trackAvatar(notice, noticeUserDetail, position);

                NavigationUtils.openUserInfoById(itemView.getContext(), noticeUserDetail.getUid(), "NOTICE");
            });

        }

        // 显示折叠数量（超过5个）
        if (notice.getFoldCount() - 5 > 0) {
            // The count comes from getFoldCount, not the list size: a fold count of 8 shows "3+".
            foldCountText.setVisibility(View.VISIBLE);
            foldCountText.setText(String.format(Locale.getDefault(), "%d+", notice.getFoldCount() - 5));
        } else {
            // A fold count of 5 or less hides the label.
            foldCountText.setVisibility(View.GONE);
        }

    }
}
