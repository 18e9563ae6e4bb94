/*
 * Renders one reply row: small avatar, name, an optional "@parent" label, relative time, HTML
 * content and send status. bind stores the item, position and listener that the click lambdas read
 * when they fire, so rebinding changes what later clicks report. Row, text, avatar, name and
 * parent-label taps go to CommentItemViewListener. The user taps are also reported to
 * VideoDetailStatistics.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.base.util.RichTextUtils;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.ugc.comment.treecomment.CommentItemViewListener;
import com.calbenor.android.ui.ugc.comment.treecomment.model.ReplyComment;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailIconSizes;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

public class UGCCommentReplyItemView extends LinearLayout {

    /**
     * Read by the click lambdas when a click happens, so they reflect the last bind.
     */
    private ReplyComment item;
    private int position;
    private CommentItemViewListener listener;

    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private ImageView statusView;
    private ImageView avatarView;
    private TextView replyNameView;

    /**
     * Created on the first bind in the sending state, then reused across binds.
     */
    private Animation loadingAnimation;

    public UGCCommentReplyItemView(Context context) {
        this(context, null);
    }

    public UGCCommentReplyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCCommentReplyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        this.setOrientation(VERTICAL);
        inflate(getContext(), R.layout.ugc_comment_reply_list_item, this);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_comment_name);
        replyNameView = findViewById(R.id.tv_comment_reply_name);
        timeView = findViewById(R.id.tv_comment_time);
        contentView = findViewById(R.id.tv_comment_content);
        statusView = findViewById(R.id.iv_status);
    }

    public void bind(ReplyComment item, int position, CommentItemViewListener commentItemListener, int headType, int footType, boolean highlighted) {

        // A highlighted reply shows the highlight background for 3000 ms and then has no
        // background at all, whereas a top-level row returns to its ripple.
        if(highlighted) {
            setBackgroundResource(R.drawable.ripple_lower_api_selector_bg);
            postDelayed(()->setBackground(null),3000);
        } else {
            setBackground(null);
        }

        this.item = item;
        this.position = position;
        this.listener = commentItemListener;
        // Listeners are reinstalled on each bind, so they pick up the new item and position.
        setListeners();
        if (this.item != null) {
            // Uses the small icon size, where top-level rows use the regular size.
            int avatarSize = VideoDetailIconSizes.userIconSizeSmall();
            String src = ImageUrlBuilder.buildSquareUrl(this.item.getAvatarUrl(), avatarSize);
            ImageBinder.bindUrlWithPlaceholder(avatarView, src, R.drawable.home_user_header_default);
            timeView.setText(UgcVideoHelper.formatTimeAgo(getContext(), this.item.getCreateTime()));
            // The "@" label appears only when a parent nickname is present; a null or empty
            // nickname hides it.
            if (TextUtils.isEmpty(this.item.getParentNickname())) {
                replyNameView.setVisibility(GONE);
            } else {
                replyNameView.setVisibility(VISIBLE);
                replyNameView.setText("@" + this.item.getParentNickname());
            }
            nameView.setText(item.getNickname());
            RichTextUtils.setHtmlWithLinks(contentView, item.getText());

            // Cleared first so a recycled row does not keep spinning after leaving the sending
            // state.
            statusView.clearAnimation();
            // send status 1: failed, 3: sending
            switch (item.getSendStatus()) {
                // Status 1 shows the failure icon instead of the time, status 3 a spinning icon
                // instead of the time, and any other status shows the time alone.
                case 1:
                    statusView.setVisibility(VISIBLE);
                    statusView.setImageResource(R.drawable.ugc_comment_send_fail);
                    timeView.setVisibility(View.GONE);
                    break;
                case 3:
                    statusView.setVisibility(VISIBLE);
                    statusView.setImageResource(R.drawable.ugc_comment_sending);
                    if (loadingAnimation == null) {
                        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_auto);
                    }
                    statusView.startAnimation(loadingAnimation);
                    timeView.setVisibility(View.GONE);
                    break;
                default:
                    statusView.setVisibility(GONE);
                    timeView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void setListeners() {
        OnClickListener clickListener = v-> {
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        };
        this.setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);
        // Consumes the long press only when a listener is set.
        OnLongClickListener longClickListener = v-> {
            boolean shown = false;
            if (listener != null) {
                listener.onItemLongClick(position, UGCCommentReplyItemView.this, item);
                shown = true;
            }
            return shown;
        };
        this.setOnLongClickListener(longClickListener);
        contentView.setOnLongClickListener(longClickListener);
        // Avatar and name taps report the reply author's id and pass true to onUserClick.
        avatarView.setOnClickListener(v-> {
            if (listener != null) {
                VideoDetailStatistics.getInstance(avatarView.getContext()).reportCommentAvatarClick(item.getUserId());
                listener.onUserClick(position, item, true);
            }
        });
        nameView.setOnClickListener(v-> {
            if (listener != null) {
                VideoDetailStatistics.getInstance(avatarView.getContext()).reportCommentAvatarClick(item.getUserId());
                listener.onUserClick(position, item, true);
            }
        });
        // The "@" label reports the parent user's id and passes false, so the listener receives
        // false for the parent label and true for taps on the author.
        replyNameView.setOnClickListener(v-> {
            if (listener != null) {
                VideoDetailStatistics.getInstance(avatarView.getContext()).reportCommentAvatarClick(item.getParentUserId());
                listener.onUserClick(position, item, false);
            }
        });

        // Only failed sends (status 1) react, through the same handler as a long press.
        statusView.setOnClickListener(v-> {
            if (item.getSendStatus() == 1) {
                if (listener != null) {
                    listener.onItemLongClick(position, UGCCommentReplyItemView.this, item);
                }
            }
        });
    }

}
