/*
 * Drives the comment composer of a video detail screen. A tap on the comment box, or a call to
 * replyTo, opens a fresh EmojiInputView popup over the activity's content. The popup is prefilled
 * with the draft that the helper keeps in commentText across openings, along with the reply id and
 * the picked @-users. Sending checks for media info, non-blank text and login, then hands the
 * text, the @-uid string and any reply target to the CommentSender, and resets the draft once the
 * sender reports onAfterSuccess. Whether commenting is allowed comes from a server query made in
 * setMediaInfo and refreshCommentStatus; until setMediaInfo is called, submitComment does nothing.
 */
package com.calbenor.android.ui.ugc.comment.treecomment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.android.record.bean.AtUidsBean;
import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.entity.comment.QueryCommentResponse;
import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailIconSizes;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.android.ui.widgets.edit.EmojiInputView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.net.model.BaseDataApiModel;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.image.ImageUrlBuilder;
import com.ali.android.record.helper.AtUserNavigator;

import java.util.ArrayList;
import java.util.List;

public class CommentInputHelper {

  private FragmentActivity activity;
  private VideoDetailFragment videoDetail;
  // comment edit view
  private View editLayout = null;
  private TextView commentEdit;
  private View commentEditTrigger;
  private RecyclerView recyclerView;

  /**
   * Reply state: replyToId must equal replyTarget's comment id for the input to open as a reply.
   */
  private String replyToId;
  /**
   * Set only by replyTo and never cleared; whether it still counts as the reply target is decided
   * by comparing its id with replyToId in findReplyTarget.
   */
  private CommentItem replyTarget;
  /**
   * Draft text shown in the popup and mirrored into commentEdit; it may be null before the first
   * dismissal and after a successful send.
   */
  private String commentText;

  /**
   * Name from the latest @ pick that still has to be appended to the draft; it is reset to an
   * empty string once appended.
   */
  private String atUserName;
  /**
   * Every user picked via @ since the last successful send; submitComment passes them to
   * AtUserNavigator.getAtUidsInText and onAfterSuccess clears them.
   */
  private List<AtUidsBean> atUids;
  private MGMediaInfo mediaInfo;

  // 评论的开关
  private boolean commentEnabled = true;

  private IUserManager userManager = ServiceRegistry.getUserManager();
  private CommentSender<CommentItem> sender;

  /**
   * Must be built after the fragment's view exists, because initViews looks up its children
   * through getView(); the activity is read once here.
   */
  public CommentInputHelper(VideoDetailFragment detail, CommentSender<CommentItem> sender) {
    this.videoDetail = detail;
    this.activity = detail.getActivity();
    this.sender = sender;
    atUids = new ArrayList<>();
    initViews();
  }

  private void initViews() {

    editLayout = videoDetail.getView().findViewById(R.id.edit_layout);
    editLayout.setOnClickListener(null);
    commentEdit = (TextView) videoDetail.getView().findViewById(R.id.comment_edit);
    // Looks up the same R.id.comment_edit as commentEdit, so the view that shows the draft is also
    // the one that opens the popup.
    commentEditTrigger = videoDetail.getView().findViewById(R.id.comment_edit);
    recyclerView = (RecyclerView) videoDetail.getView().findViewById(R.id.video_detail_recyclerview_id);

    // A tap always opens the popup with action true and reports the activation.
    commentEditTrigger.setOnClickListener(v -> {
      tryShowInput(true);
      VideoDetailStatistics.getInstance(activity).reportActiveComment();
    });
  }

  /**
   * 回复主题
   */
  public void tryShowInput(boolean action) {
    if (isCommentDisabled()) {
      ToastUtils.showToastRes(R.string.comment_limit_default);
      return;
    }

    // An empty visible draft drops any pending reply, so the popup opens as a top-level comment;
    // replyTarget stays set, but findReplyTarget no longer matches it.
    if (TextUtils.isEmpty(commentEdit.getText().toString())) {
      replyToId = "";
    }
    showInputView(action);
  }

  /**
   * Each call builds a new EmojiInputView. The hint names the reply target when findReplyTarget
   * matches and the nickname is non-empty; otherwise it is the generic hint. The avatar URL is
   * built from an empty string when logged out.
   */
  private void showInputView(final boolean action) {
    CommentItem target = findReplyTarget(replyToId);
    String hintName = target == null ? null : target.getNickname();
    String hint = TextUtils.isEmpty(hintName) ?
        activity.getString(R.string.ugc_video_comment_hint) : activity.getString(R.string.ugc_comment_reply_hint, hintName);
    String url = ImageUrlBuilder.buildSquareUrl(ServiceRegistry.getUserManager().isLoggedIn() ? ServiceRegistry.getUserManager().getUser().getAvatarUrl() : "",
        VideoDetailIconSizes.userIconSizeLarge());
    EmojiInputView view = new EmojiInputView(activity);
    view.setHint(hint);
    view.loadAvatar(url);
    view.setDefaultText(commentText);
    if (target != null) {
      view.showReplyTo(target);
    }

    view.setDimVisible(true);
    view.show((ViewGroup) activity.findViewById(android.R.id.content), new EmojiInputView.InputListener() {
      // Per-popup flag that keeps onDismissed from overwriting the draft after a send from this
      // same popup.
      boolean submited = false;

      @Override
      public void onTextChanged(EditText editText, String content) {
        // at most 5 hashtags: the last '#' typed beyond that is removed
        int count = 0;
        for (int i = 0; i < content.length(); i++) {
          if (content.charAt(i) == '#') {
            count++;
          }

          // Counting stops at the sixth '#', which is all the check below needs.
          if (count > 5) {
            break;
          }
        }

        // Only the last '#' in the text is dropped, not necessarily the one just typed: for
        // "#1#2#3#4#5#6" the count reaches 6, pos is 10, and the text becomes "#1#2#3#4#56" with
        // the cursor at the end.
        if (count > 5) {
          ToastUtils.showToastRes(R.string.comment_hash_tag_limit);
          int pos = content.lastIndexOf("#");
          String part1 = content.substring(0, pos);
          String part2 = content.substring(pos + 1, content.length());
          editText.setText(part1.concat(part2));
          editText.setSelection(editText.getText().length());
        }
      }

      @Override
      public void onDismissed(String content) {
        // On a dismissal without sending, the popup text becomes the draft, any pending @ name is
        // appended with a trailing space, and the result is copied into commentEdit; the keyboard
        // statistic is reported either way.
        if (!submited) {
          commentText = content;

          if (!TextUtils.isEmpty(atUserName)) {
            commentText += atUserName + " ";
            atUserName = "";
          }

          commentEdit.setText(commentText);
        }
        VideoDetailStatistics.getInstance(activity).reportKeyboardDisappear(action);
      }

      @Override
      public void onSend(String content) {
        // Set before submitComment so a later onDismissed from this popup leaves commentText
        // untouched.
        submited = true;
        commentText = content;
        submitComment(action);
      }

      @Override
      public void onMention(String content) {
        openAtPicker();
      }

      @Override
      public void onShow() {
        VideoDetailStatistics.getInstance(activity).reportKeyboardShow(action);
      }
    });
  }

  /**
   * Re-queries the server flag without a callback, so only commentEnabled changes.
   */
  public void refreshCommentStatus() {
    queryCommentStatus(null);
  }

  /**
   * 回复评论
   */
  public void replyTo(CommentItem msg, boolean action) {
    if (isCommentDisabled()) {
      ToastUtils.showToastRes(R.string.comment_limit_default);
      return;
    }

    // The id is the comment's id; findReplyTarget matches on it.
    replyTarget = msg;
    replyToId = msg.getCommentId();
    // Any existing draft is kept; only the reply target and the hint change.
    showInputView(action);
  }

  public boolean isCommentDisabled() {
    return !commentEnabled;
  }

  /**
   * Returns silently without media info or with a blank draft. When logged out, it shows the login
   * dialog; after login, it re-queries the comment flag and resubmits with action true only if the
   * server allows commenting.
   */
  private void submitComment(boolean action) {
    if (mediaInfo == null) {
      return;
    }

    String text = commentText;
    if (text == null || TextUtils.isEmpty(text.trim())) {
      return;
    }
    if (!userManager.isLoggedIn()) {
      userManager.createLoginDialog(activity, new IUserManager.LoginCallback() {
        @Override
        public void onSuccess() {
          queryCommentStatus(new QueryCallback() {
            @Override
            public void onResult(String msg, boolean flag) {
              if (flag) {
                submitComment(true);
              }
            }

            @Override
            public void onError() {
              ToastUtils.showToastRes(R.string.g_network_error);
            }
          });
        }
      }, null);
    } else {
      // The reply target is resolved once here and captured by the callbacks below, so their
      // reply/non-reply reporting matches what was sent.
      String atUidsText = AtUserNavigator.getAtUidsInText(text, atUids);
      CommentItem target = findReplyTarget(replyToId);
      // The reported recipient is the reply target's user, or the video owner for a top-level
      // comment.
      String pbData = VideoDetailStatistics.getInstance(activity).reportCommentSent(commentText, target != null, target != null ? target.getUserId() : mediaInfo.getOwnerId(), action);
      sender.send(text, atUidsText, target, pbData, new SendCallback<CommentItem>() {
        @Override
        public void onSuccess(int position, CommentItem msg) {
          // Clearing replyToId here makes the next popup open as a top-level comment.
          replyToId = "";
          String replyMsgId = msg == null ? "" : msg.getCommentId();
          VideoDetailStatistics.getInstance(activity).reportCommentSuccess(text, replyMsgId, target != null);
        }

        @Override
        public void onError(int position, Exception e) {
          VideoDetailStatistics.getInstance(activity).reportCommentFailure(text, target != null, e.toString());
        }

        @Override
        public void onAfterSuccess(int position, CommentItem msg) {
          // Once the sender has placed the comment, the draft, visible text, @ list and hint are
          // reset, and the list is scrolled toward it.
          commentText = null;
          commentEdit.setText("");
          atUids.clear();
          commentEdit.setHint(activity.getString(R.string.ugc_video_comment_hint));
          scrollToPosition(position);
        }
      });
    }
  }

  /**
   * Scrolls only when the list is near the top, that is, when the last fully visible item is at
   * position 1 or less; a comment at position 0 scrolls to position 2. The layout manager must be
   * a LinearLayoutManager or the cast fails.
   */
  private void scrollToPosition(int position) {
    LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
    if (layout.findLastCompletelyVisibleItemPosition() <= 1) {
      recyclerView.smoothScrollToPosition(position + 2);
    }
  }

  private CommentItem findReplyTarget(String replyId) {
    // Empty ids never match, even when replyTarget has an empty comment id.
    if (replyTarget != null && replyTarget.getCommentId().equals(replyId) && !TextUtils.isEmpty(replyId)) {
      return replyTarget;
    }

    return null;
  }

  /**
   * onResult receives the server message and comment flag; onError covers request failures and a
   * response without data.
   */
  private interface QueryCallback {
    void onResult(String msg, boolean flag);

    void onError();
  }

  /**
   * Does nothing, and never calls back, when logged out or before setMediaInfo. A response without
   * data is routed to onError; otherwise commentEnabled is updated before the callback runs.
   */
  private void queryCommentStatus(QueryCallback callback) {
    if (userManager.isLoggedIn() && mediaInfo != null) {
      GatewayApi.getVideoCommentFlag(mediaInfo.getId(), mediaInfo.getOwnerId(),
          new ResponseCallback<BaseDataApiModel<QueryCommentResponse>>() {
            @Override
            public void onSuccess(BaseDataApiModel<QueryCommentResponse> response) {
              if (response.getData() == null) {
                this.onError(new NullPointerException("response data is null"));
                return;
              }
              commentEnabled = response.getData().isFlag();
              if (callback != null) {
                callback.onResult(response.getData().getMsg(), response.getData().isFlag());
              }
            }

            @Override
            public void onError(Throwable e) {
              if (callback != null) {
                callback.onError();
              }
            }
          });
    }
  }

  /**
   * Setting the media triggers the status query; until it answers, commentEnabled keeps its
   * previous value.
   */
  public void setMediaInfo(MGMediaInfo mediaInfo) {
    this.mediaInfo = mediaInfo;
    queryCommentStatus(null);
  }

  /**
   * Unlike submitComment, the login path opens the picker after any status result, ignoring the
   * flag, and passes true; the logged-in path passes false.
   */
  private void openAtPicker() {
    if (!userManager.isLoggedIn()) {
      userManager.createLoginDialog(activity, new IUserManager.LoginCallback() {
        @Override
        public void onSuccess() {
          queryCommentStatus(new QueryCallback() {
            @Override
            public void onResult(String msg, boolean flag) {
              pickAtUser(true);
            }

            @Override
            public void onError() {
              ToastUtils.showToastRes(R.string.g_network_error);
            }
          });
        }
      }, null);
    } else {
      pickAtUser(false);
    }
  }

  /**
   * A pick whose name already appears in the draft is rejected with a toast and adds nothing.
   */
  private void pickAtUser(final boolean flag) {
    AtUserNavigator.launchFollowList(activity, model -> {
      if (!TextUtils.isEmpty(commentText) && commentText.contains(model.getUserName())) {
        ToastUtils.showToastRes(R.string.ugc_at_person_repeat);
        return;
      }
      atUids.add(model);
      atUserName = model.getUserName();

      // flag is true after a login; the name then goes straight into the draft instead of waiting
      // for onDismissed.
      if (flag) {
        // 直接@操作
        commentText += atUserName + " ";
        commentEdit.setText(commentText);
        atUserName = "";
      }

      // The popup is reopened 500 ms after each accepted pick, with action true.
      AppContext.postToMainDelayed(() -> {
        showInputView(true);
      }, 500);

    });
  }

  /**
   * send receives the raw text, the @-uid string, the reply target (null for a top-level comment)
   * and the statistics payload, and reports back with the list position that scrollToPosition
   * uses.
   */
  public interface CommentSender<T> {
    void send(String originContent, String atuids, CommentItem target, String reportPbData, final SendCallback<T> callback);
  }
}
