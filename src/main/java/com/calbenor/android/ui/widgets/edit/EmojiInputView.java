/*
 * A full-screen comment input overlay where the user types text, switches between the soft
 * keyboard and an emoji grid shown in the same space, and then sends or dismisses. show() attaches
 * it to a parent and sizes the emoji panel to the last known keyboard height, and
 * onAttachedToWindow raises the keyboard. The KeyboardLayout callback keeps keyboardHeight and
 * emojiShown in step as the keyboard comes and goes. dismiss() reports the unsent text to the
 * InputListener, drops that listener and detaches the view, so each show() needs its own listener.
 * While shown, the layout and the emoji panel are registered as views the swipe-back layout
 * ignores.
 */
package com.calbenor.android.ui.widgets.edit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.base.util.RichTextUtils;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.ui.notice.NoticeHelper;
import com.calbenor.android.ui.ugc.comment.treecomment.emoji.EmojiData;
import com.calbenor.android.ui.ugc.comment.treecomment.emoji.EmojiGridAdapter;
import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;
import com.calbenor.android.ui.ugc.comment.treecomment.model.ReplyComment;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailIconSizes;
import com.calbenor.android.ui.widgets.KeyboardLayout;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.app.MonkeyChecker;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

public class EmojiInputView extends FrameLayout {

    private EditText editText;
    private boolean autoDismiss = true;
    private ImageView postButton;
    private ImageView emojiButton;
    private GridView emojiGrid;
    private View backSpaceButton;
    private KeyboardLayout keyboardLayout;
    private EmojiGridAdapter adapter;
    private InputListener inputListener;
    private View dimView;
    private View emojiPanel;

    /**
     * Last height the keyboard reported. It stays 0 until the keyboard is first seen, which is why
     * hide events are ignored before then.
     */
    private int keyboardHeight;
    /**
     * True while the emoji panel stands in for the keyboard. A keyboard hide event in this state
     * must not dismiss the view.
     */
    private boolean emojiShown = false;
    private KeyboardLayout.KeyboardListener keyboardListener;
    /**
     * First non-zero measured height, recorded once in onLayout.
     */
    private int layoutHeight;

    public EmojiInputView(Context context) {
        this(context, null);
    }

    public EmojiInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Requires an Activity context because the keyboard helpers and the swipe-back lookups cast
     * getContext() to Activity.
     */
    public EmojiInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("EmojiEditView rely on a activity context");
        }
        setFitsSystemWindows(true);
        initViews();
        setupListeners();
    }

    /**
     * setupListeners already made the layout clickable by attaching its click listener, so
     * touch-outside dismissal is on by default until this turns it off.
     */
    public void setTouchToDismissOutSide(boolean isTouch) {
        if (isTouch) {
            keyboardLayout.setClickable(true);
        } else {
            keyboardLayout.setClickable(false);
        }
    }

    private void setupListeners() {

        // Default 400-character limit. setMaxLength replaces this whole filter array.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(400)});

        // A click on the layout's own area hides the keyboard, then dismisses 100 ms later. If the
        // hide also fires the keyboard listener's dismiss, the second call finds no parent and
        // skips the listener and the removal.
        keyboardLayout.setOnClickListener(view -> {
            KeyboardUtils.hideKeyboardFromActivity((Activity) getContext());
            keyboardLayout.postDelayed(this::dismiss, 100);
        });
        keyboardLayout.setKeyboardListener((shown, height) -> {
            if (keyboardListener != null) {
                keyboardListener.onKeyboardChanged(shown, height);
            }
            // Keyboard up: keep its height and store it in AppSettings so the next
            // show() can size the panel. Resize the panel and leave emoji mode.
            if (shown) {
                keyboardHeight = height;
                AppSettings.setKeyboardHeight(keyboardHeight);
                updatePanelHeight();
                emojiShown = false;
                emojiButton.setImageResource(R.drawable.detail_ic_emoji);
            } else if (keyboardHeight != 0 && !emojiShown) {
                dismiss();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            String lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Fires when the text ends with "@" and differs from the previous text. Typing
                // "hi@" fires, and so does deleting "x" from "hi@x".
                if (text.endsWith("@") && !text.equals(lastText) && inputListener != null) {
                    inputListener.onMention(text);
                }
                // The post icon looks enabled only when the text has non-whitespace characters.
                if (text.trim().length() > 0) {
                    postButton.setImageResource(R.drawable.detail_ic_post_comment);
                } else {
                    postButton.setImageResource(R.drawable.detail_ic_post_comment_disable);
                }
                lastText = text;
                if (inputListener != null) {
                    inputListener.onTextChanged(editText, text);
                }
            }
        });

        // Back on the field closes the whole input and consumes the key, so the activity never
        // sees it.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });

        postButton.setOnClickListener(v -> {
            // When this check returns true, nothing is sent and the text stays.
            if (MonkeyChecker.logIfMonkeyRun("Test version disable send message.")) {

            } else {
                // The untrimmed text is sent. Blank text is ignored and leaves the field as it
                // was.
                String text = editText.getText().toString();
                if (!TextUtils.isEmpty(text.trim())) {
                    if (inputListener != null) {
                        inputListener.onSend(text);
                    }
                    // Clearing the field runs afterTextChanged, which resets the post icon and
                    // reports "" to onTextChanged. A later auto-dismiss therefore passes "" to
                    // onDismissed.
                    editText.setText("");
                    if (autoDismiss) {
                        dismiss();
                    }
                }
            }
        });

        // Toggles the mode. Showing the keyboard lets the keyboard listener clear emojiShown and
        // restore the emoji icon. Hiding it with emojiShown already true keeps the view open and
        // leaves the emoji panel, sized to the keyboard, in its place.
        emojiButton.setOnClickListener(v -> {
            if (emojiShown) {
                KeyboardUtils.showKeyboard(editText, getContext());
            } else {
                emojiShown = true;
                emojiButton.setImageResource(R.drawable.detail_ic_keyboard);
                KeyboardUtils.hideKeyboardFromActivity((Activity) getContext());
            }

        });

        adapter = new EmojiGridAdapter(getContext(), EmojiData.getEmojis());
        emojiGrid.setAdapter(adapter);

        // Inserts the emoji text at the cursor and moves the cursor after it. For "ab" with the
        // cursor at 1 and a 3-character emoji text, the result has length 5 and the cursor at 4.
        // An insertion that would pass 400 characters is dropped.
        emojiGrid.setOnItemClickListener((parent, view, position, id) -> {
            String text = adapter.getItemText(position);
            int index = editText.getSelectionStart();
            StringBuilder buffer = new StringBuilder(editText.getText().toString());
            buffer.insert(index, text);
            if (buffer.toString().length() <= 400) {
                editText.setText(buffer.toString());
                editText.setSelection(text.length() + index);
            }
        });

        int padding = ScreenUtils.dpToPx(16);
        int spacing = ScreenUtils.dpToPx(8);
        emojiGrid.setBackgroundColor(0xffffffff);
        emojiGrid.setNumColumns(7);
        emojiGrid.setPadding(padding, padding, padding, padding);
        emojiGrid.setClipToPadding(false);
        emojiGrid.setHorizontalSpacing(spacing);
        emojiGrid.setVerticalSpacing(spacing);
        emojiGrid.setVerticalScrollBarEnabled(false);

        // Sends a DEL key-down to the field, so it deletes exactly as the soft keyboard's delete
        // key would.
        backSpaceButton.setOnClickListener(view -> editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));

        TextView reply_content = (TextView) keyboardLayout.findViewById(R.id.reply_content);
        // The replied comment's text scrolls inside its own bounds.
        reply_content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Shows the input avatar, which stays hidden until this is called.
     */
    public void loadAvatar(String url) {
        ImageView inputAvatar = (ImageView) keyboardLayout.findViewById(R.id.input_avatar);
        inputAvatar.setVisibility(View.VISIBLE);
        ImageBinder.bindUrlWithPlaceholder(inputAvatar, url, R.drawable.home_user_header_default);
    }

    public void setDimVisible(boolean flag) {
        if (flag) {
            dimView.setVisibility(View.VISIBLE);
        } else {
            dimView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the header with the comment being replied to: avatar, tappable nickname(s), rich text
     * and its first gift.
     */
    public void showReplyTo(CommentItem commentItem) {
        View frameComment = keyboardLayout.findViewById(R.id.frame_comment);
        frameComment.setVisibility(View.VISIBLE);

        ImageView avatarView = (ImageView) keyboardLayout.findViewById(R.id.reply_avatar);
        ImageBinder.bindUrlWithPlaceholder(avatarView, ImageUrlBuilder.buildSquareUrl(commentItem.getAvatarUrl(), VideoDetailIconSizes.userIconSize()), R.drawable.home_user_header_default);

        TextView nick = (TextView) keyboardLayout.findViewById(R.id.reply_nick);
        SpannableStringBuilder sb = null;
        // A reply shows as "nick@parent". For "Ann@Bob", span 0–3 opens Ann's profile in colour C2
        // and span 3–7 covers "@Bob" in C9 and opens the parent user's profile.
        if (commentItem instanceof ReplyComment) {
            sb = new SpannableStringBuilder(commentItem.getNickname() + "@" + ((ReplyComment) commentItem).getParentNickname());
            String nickname = commentItem.getNickname();
            String replyName = nickname + "@" + ((ReplyComment) commentItem).getParentNickname();
            sb.setSpan(new NoticeHelper.ColorClickableSpan(ContextCompat.getColor(getContext(), R.color.C2), v -> NavigationUtils.openUserInfoById(getContext(), commentItem.getUserId(), "VD_COMMENT")), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new NoticeHelper.ColorClickableSpan(ContextCompat.getColor(getContext(), R.color.C9), v -> NavigationUtils.openUserInfoById(getContext(), ((ReplyComment) commentItem).getParentUserId(), "VD_COMMENT")), nickname.length(), replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sb = new SpannableStringBuilder(commentItem.getNickname());
            sb.setSpan(new NoticeHelper.ColorClickableSpan(ContextCompat.getColor(getContext(), R.color.C2), v -> NavigationUtils.openUserInfoById(getContext(), commentItem.getUserId(), "VD_COMMENT")), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        nick.setText(sb);
        TextView content = (TextView) keyboardLayout.findViewById(R.id.reply_content);
        RichTextUtils.setHtmlWithLinks(content, commentItem.getText());
        avatarView.setOnClickListener(view -> NavigationUtils.openUserInfoById(getContext(), commentItem.getUserId(), "VD_COMMENT"));
        // ClickableSpans react to taps only with LinkMovementMethod set, and the transparent
        // highlight hides the press tint.
        nick.setMovementMethod(LinkMovementMethod.getInstance());
        nick.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        LinearLayout giftDisplay = (LinearLayout) frameComment.findViewById(R.id.gift_display);
        TextView giftTitle = (TextView) frameComment.findViewById(R.id.gift_title);
        ImageView giftIcon = (ImageView) frameComment.findViewById(R.id.gift_icon);
        // Only the first gift is shown, as "title xcount". Without gifts the row is removed from
        // layout.
        if (!CollectionUtils.isEmpty(commentItem.getGifts())) {
            Gift gift = (Gift) commentItem.getGifts().get(0);
            giftDisplay.setVisibility(View.VISIBLE);
            giftTitle.setText(gift.getTitle() + " x" + gift.getCount());
            ImageBinder.bindUrl(giftIcon, gift.getPreviewUrl());
        } else {
            giftDisplay.setVisibility(View.GONE);
        }
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Puts the cursor at the end of the preset text. Null or empty text leaves the selection
     * alone.
     */
    public void setDefaultText(String text) {
        editText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            editText.setSelection(text.length());
        }
    }

    /**
     * Replaces the default 400 filter. The emoji grid's insertion check still uses 400.
     */
    public void setMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * When false, a successful send leaves the input open for more messages.
     */
    public void setAutDismiss(boolean dismiss) {
        autoDismiss = dismiss;
    }

    private void initViews() {
        // The inflated layout fills this view and is anchored to the bottom.
        keyboardLayout = (KeyboardLayout) ViewUtils.inflate(this, getLayoutResId());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        addView(keyboardLayout, params);

        emojiPanel = keyboardLayout.findViewById(R.id.emoji_panel);
        editText = (EditText) keyboardLayout.findViewById(R.id.edit_text);
        postButton = (ImageView) keyboardLayout.findViewById(R.id.post);
        emojiButton = (ImageView) keyboardLayout.findViewById(R.id.emoji);
        emojiGrid = (GridView) keyboardLayout.findViewById(R.id.emoji_grid);
        backSpaceButton = keyboardLayout.findViewById(R.id.back_space);
        dimView = keyboardLayout.findViewById(R.id.dim);
    }

    /**
     * Must be given an Activity-hosted parent. Before attaching, the emoji panel is sized from the
     * stored keyboard height, or half the screen when none is stored yet, so switching to emojis
     * never changes the layout height. Adding the view triggers onAttachedToWindow, which raises
     * the keyboard.
     */
    public void show(ViewGroup parent, InputListener inputListener) {

        SwipeBackLayout swipeBackLayout = SwipeBackManager.getInstance().getSwipeBackLayout((Activity) getContext());
        if (swipeBackLayout != null) {
            swipeBackLayout.addIgnoredView(keyboardLayout);
        }

        enableSwipeBack();

        this.inputListener = inputListener;
        ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
        int height = AppSettings.getKeyboardHeight();
        params.height = height == 0 ? (ScreenUtils.getScreenHeight() / 2) : height;
        emojiPanel.setLayoutParams(params);

        // Detaches from any previous parent so show() can be called repeatedly.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The grid stays invisible until the delayed layout pass below has run.
        emojiGrid.setVisibility(View.INVISIBLE);

        // Fades the dim backdrop in over 300 ms, but only when setDimVisible(true) was called
        // first.
        if (dimView.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(300);
            dimView.startAnimation(alphaAnimation);
        }

        // Size the divider once the bar and the replied comment have been laid out
        postDelayed(() -> {
            View replyDivider = keyboardLayout.findViewById(R.id.reply_divider);
            ViewGroup.LayoutParams lp = replyDivider.getLayoutParams();
            // The divider spans the bar and the comment header minus fixed 44 dp and 36 dp insets.
            // With a 120 px bar, a 200 px header and 2 px per dp, that is 320 − 88 − 72 = 160 px.
            lp.height = keyboardLayout.findViewById(R.id.frame_bar).getHeight()
                    + keyboardLayout.findViewById(R.id.frame_comment).getHeight()
                    - ScreenUtils.dpToPx(36 + 8)
                    - ScreenUtils.dpToPx(36);
            replyDivider.setVisibility(View.VISIBLE);
            replyDivider.requestLayout();
            emojiGrid.setVisibility(View.VISIBLE);
        }, 500);

        if (inputListener != null) {
            inputListener.onShow();
        }
    }

    /**
     * Keeps swipe-back gestures from starting on the emoji panel while it is shown.
     * disableSwipeBack undoes this on dismiss.
     */
    private void enableSwipeBack() {
        if (getContext() instanceof Activity) {
            SwipeBackLayout swipeBackLayout = SwipeBackManager.getInstance().getSwipeBackLayout((Activity) getContext());
            if (swipeBackLayout != null) {
                swipeBackLayout.addIgnoredView(emojiPanel);
            }
        }
    }

    private void disableSwipeBack() {
        if (getContext() instanceof Activity) {
            SwipeBackLayout swipeBackLayout = SwipeBackManager.getInstance().getSwipeBackLayout((Activity) getContext());
            if (swipeBackLayout != null) {
                swipeBackLayout.removeIgnoredView(emojiPanel);
            }
        }
    }

    /**
     * Safe to call repeatedly. Only the first call while attached notifies onDismissed with the
     * current text, and the listener is then cleared so later calls stay silent.
     */
    public void dismiss() {
        SwipeBackLayout swipeBackLayout = SwipeBackManager.getInstance().getSwipeBackLayout((Activity) getContext());
        if (swipeBackLayout != null) {
            swipeBackLayout.removeIgnoredView(keyboardLayout);
        }
        disableSwipeBack();
        if (getParent() != null) {
            if (inputListener != null) {
                inputListener.onDismissed(editText.getText().toString());
                inputListener = null;
            }
            KeyboardUtils.hideKeyboard(editText, getContext());
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first non-zero measured height is stored, so later layouts resized by the
        // keyboard do not overwrite it.
        if (layoutHeight == 0) {
            layoutHeight = getMeasuredHeight();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so the keyboard request runs after attachment completes. Every show() therefore
        // opens the keyboard.
        post(() -> KeyboardUtils.showKeyboard(editText, getContext()));
    }

    /**
     * Does nothing while detached (no Handler). Otherwise it makes the layout visible and sets the
     * emoji panel to the reported keyboard height, or to half the screen if none is known yet.
     */
    private void updatePanelHeight() {
        Handler panelHandler = getHandler();
        if (panelHandler != null) {
            panelHandler.post(() -> keyboardLayout.setVisibility(VISIBLE));
            int height = keyboardHeight == 0 ? ScreenUtils.getScreenHeight() / 2 : keyboardHeight;
            ViewGroup.LayoutParams lp = emojiPanel.getLayoutParams();
            lp.height = height;
            emojiPanel.setLayoutParams(lp);
        }
    }

    /**
     * Receives every keyboard show/hide before this view reacts to it.
     */
    public void setKeyboardListener(KeyboardLayout.KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    private int getLayoutResId() {
        return R.layout.widget_emoji_edit;
    }

    /**
     * onShow comes after attaching, onTextChanged after every edit, onSend with the untrimmed
     * text, onMention with the whole text ending in "@", and onDismissed once with the text left
     * at dismissal.
     */
    public interface InputListener {

        void onShow();

        void onTextChanged(EditText editText, String text);

        void onDismissed(String text);

        void onSend(String text);

        void onMention(String text);
    }

}
