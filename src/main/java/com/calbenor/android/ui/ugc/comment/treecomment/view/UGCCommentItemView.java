/*
 * Renders one top-level comment row: avatar, name, relative time, HTML content, send status,
 * dividers and the first attached gift. bind stores the item, position and listener that the click
 * lambdas read when they fire, so rebinding a recycled view changes what later clicks report. Row,
 * text, avatar and name taps and long presses go to CommentItemViewListener. Avatar and name taps
 * are also reported to VideoDetailStatistics.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.view;

import android.content.Context;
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
import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailIconSizes;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;

public class UGCCommentItemView extends LinearLayout {

    /**
     * Read by the click lambdas at click time, so they always reflect the last bind.
     */
    private CommentItem item;
    private int position;
    private CommentItemViewListener listener;

    private ImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    private ImageView statusView;

    private View footDivider;
    private View headDivider;

    private LinearLayout giftContainer;
    private TextView  giftTitle;
    private ImageView giftIcon;
    private View bottomAction;

    /**
     * Loaded on the first bind in the sending state and reused by later binds of this view.
     */
    private Animation loadingAnimation;

    public UGCCommentItemView(Context context) {
        this(context, null);
    }

    public UGCCommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCCommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the row layout into this LinearLayout and caches the child views once, for bind and
     * setListeners to use.
     */
    private void initViews() {
        this.setOrientation(VERTICAL);
        inflate(getContext(), R.layout.ugc_comment_list_item, this);
        setBackgroundResource(R.drawable.ripple_selector);
        avatarView = findViewById(R.id.iv_comment_cover);
        nameView = findViewById(R.id.tv_comment_name);
        timeView = findViewById(R.id.tv_comment_time);
        contentView = findViewById(R.id.tv_comment_content);
        statusView = findViewById(R.id.iv_status);
        headDivider = findViewById(R.id.dividerHead);
        footDivider = findViewById(R.id.dividerFoot);

        giftContainer = findViewById(R.id.gift_display);
        bottomAction = findViewById(R.id.bottom_action);
        giftIcon = findViewById(R.id.gift_icon);
        giftTitle = findViewById(R.id.gift_title);
    }

    public void bind(CommentItem item, int position, CommentItemViewListener commentItemListener, int headType, int footType, boolean highlighted) {

        // A highlighted row shows the highlight background and returns to the normal ripple after
        // 3000 ms.
        if(highlighted) {
            setBackgroundResource(R.drawable.ripple_lower_api_selector_bg);
            postDelayed(()->setBackgroundResource(R.drawable.ripple_selector),3000);
        } else {
            setBackgroundResource(R.drawable.ripple_selector);
        }

        this.item = item;
        this.position = position;
        this.listener = commentItemListener;
        // Listeners are reinstalled on every bind and close over the fields, so clicks carry the
        // latest item and position.
        setListeners();

        if (this.item != null) {
            int avatarSize = VideoDetailIconSizes.userIconSize();
            String src = ImageUrlBuilder.buildSquareUrl(this.item.getAvatarUrl(), avatarSize);
            ImageBinder.bindUrlWithPlaceholder(avatarView, src, R.drawable.home_user_header_default);
            timeView.setText(UgcVideoHelper.formatTimeAgo(getContext(), this.item.getCreateTime()));
            nameView.setText(item.getNickname());
            RichTextUtils.setHtmlWithLinks(contentView, item.getText());
            // headType 0 or -1 hides the top divider; any other value shows it.
            if (headType == 0 || headType == -1) {
                headDivider.setVisibility(GONE);
            } else {
                headDivider.setVisibility(VISIBLE);
            }
            // The bottom divider shows for footType 0, -1 or 4 and hides otherwise, so 0 and -1
            // have the opposite effect on the two dividers.
            if (footType == 0 || footType == -1 || footType == 4) {
                footDivider.setVisibility(VISIBLE);
            } else {
                footDivider.setVisibility(GONE);
            }
            // Cleared first so a recycled view that was spinning for a sending item stops when it
            // is bound to another state.
            statusView.clearAnimation();
            // send status 1: failed, 3: sending
            switch (item.getSendStatus()) {
                // Status 1 shows the failure icon in place of the time, status 3 a spinning icon
                // in place of the time, and any other status hides the icon and shows the time.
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

        // Without gifts the gift row hides and the action row gets 8dp of top padding. Otherwise
        // only the first gift is shown, as its title plus " x" and its count (a count of 3 ends in
        // " x3"), and the padding drops to 2dp.
        if (CollectionUtils.isEmpty(item.getGifts())) {
            giftContainer.setVisibility(GONE);
            bottomAction.setPadding(0,ScreenUtils.dpToPx(8.0F),0,0);
        } else {
            Gift gift = item.getGifts().get(0);
            giftContainer.setVisibility(VISIBLE);
            giftTitle.setText(gift.getTitle() + " x" + gift.getCount());
            ImageBinder.bindUrl(giftIcon, gift.getPreviewUrl());
            bottomAction.setPadding(0,ScreenUtils.dpToPx(2.0F),0,0);
        }
    }

    private void setListeners() {
        // The same handler is set on the row and on the content text, so a tap on the text also
        // reaches onItemClick.
        OnClickListener clickListener = v-> {
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        };
        this.setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);
        // Returns true only when a listener exists, so a long press is consumed only when there is
        // someone to handle it.
        OnLongClickListener longClickListener = v-> {
            boolean shown = false;
            if (listener != null) {
                listener.onItemLongClick(position, UGCCommentItemView.this, item);
                shown = true;
            }
            return shown;
        };
        this.setOnLongClickListener(longClickListener);
        contentView.setOnLongClickListener(longClickListener);
        avatarView.setOnClickListener(v-> {
            if (listener != null) {
                VideoDetailStatistics.getInstance(avatarView.getContext()).reportCommentAvatarClick(item.getUserId());
                listener.onUserClick(position, item, true);
            }
        });
        nameView.setOnClickListener(v-> {
            if (listener != null) {
                VideoDetailStatistics.getInstance(avatarView.getContext()).reportCommentNickClick(item.getUserId());
                listener.onUserClick(position, item, true);
            }
        });
        // Only failed sends (status 1) react to a tap on the status icon, which goes to the same
        // handler as a long press; other statuses ignore the tap.
        statusView.setOnClickListener(v-> {
            if (item.getSendStatus() == 1) {
                if (listener != null) {
                    listener.onItemLongClick(position, UGCCommentItemView.this, item);
                }
            }
        });
    }

}
