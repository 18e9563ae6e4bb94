/*
 * Drives the comment section of a video detail page: it fetches, sends, deletes and expands
 * comments through TreeCommentManager and applies each result to the adapter of CommentListView by
 * position. CommentInputHelper calls back into send, and CommentItemListener reports reply toggles
 * and item actions such as delete, resend, copy and reply to this object. Media info from
 * VideoPageModel must be bound first, since the repository, input helper and item listener all
 * read it, and the initial load is started from that same observer. A follow-state listener keeps
 * the input helper's status current and is unregistered when the fragment is destroyed.
 */
package com.calbenor.android.ui.ugc.videodetail.comment;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;

import com.calbenor.android.R;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.comment.LoadCallback;
import com.calbenor.android.ui.ugc.comment.LoadingFooterView;
import com.calbenor.android.ui.ugc.comment.treecomment.CommentInputHelper;
import com.calbenor.android.ui.ugc.comment.treecomment.CommentItemListener;
import com.calbenor.android.ui.ugc.comment.treecomment.CommentListAdapter;
import com.calbenor.android.ui.ugc.comment.treecomment.CommentOperationListener;
import com.calbenor.android.ui.ugc.comment.treecomment.PagedCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.SendCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.StringCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;
import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentListCallback;
import com.calbenor.android.ui.ugc.comment.treecomment.model.ReplyComment;
import com.calbenor.android.ui.ugc.comment.treecomment.model.TreeCommentManager;
import com.calbenor.android.ui.ugc.reward.bean.Gift;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.ld.VideoPageModel;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.util.AndroidUtil;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.network.NetworkUtils;

import java.util.List;

public class CommentPresenter implements CommentItemListener.ReplyToggleListener, CommentInputHelper.CommentSender<CommentItem>, CommentOperationListener {
    private VideoDetailFragment fragment;
    private TreeCommentManager repository;
    private CommentListView commentView;
    private LoadingFooterView commentLoader;
    private CommentInputHelper interactor;
    private VideoPageModel pageModel;
    private CommentItemListener actions;
    private MGMediaInfo mediaInfo;

    public CommentPresenter(VideoDetailFragment fragment) {
        this.fragment = fragment;
        this.pageModel = ViewModelProviders.of(fragment).get(VideoPageModel.class);
        commentLoader = new LoadingFooterView(fragment.getActivity());
        interactor = new CommentInputHelper(fragment, this);
        actions = new CommentItemListener(fragment.getActivity(), interactor, this);
        actions.addActionListener(this);
        // The repository is keyed by the scene's target comment id, the same id later searched for
        // in the first loaded page.
        repository = new TreeCommentManager(pageModel.getScenes().getTargetCommentId());
        // Created after the loader and the item listener because the list view takes the loader's
        // view as its footer and the listener as its item action handler.
        commentView = new CommentListView(this, fragment, actions, commentLoader.getView(), pageModel.getScenes());
        // bindMedia runs before any load so the repository already has media info when
        // loadComments reaches it.
        pageModel.observeMediaInfo(fragment, info -> {
            bindMedia(info);
            boolean loaded = pageModel.isLoaded();
            // Loads comments when the scene is in single detail mode or the page model reports it
            // has not loaded yet; otherwise a media update only rebinds.
            if (pageModel.getScenes().isSingleDetailMode() || !loaded )
                loadComments(false);
        });
        // ownerCallback is an instance field, so it is initialised before this constructor body
        // runs; the matching removal on ON_DESTROY keeps the registration from outliving the
        // fragment.
        ServiceRegistry.getFollowManager().addFollowActionListener(ownerCallback);
        fragment.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                ServiceRegistry.getFollowManager().removeFollowActionListener(ownerCallback);
            }
        });
    }

    public void loadComments(boolean refresh) {
        repository.loadComments(new LoadCallback<CommentItem>() {
            @Override
            public void onSuccess(List<CommentItem> list) {
                if (null != list) {
                    commentView.getAdapter().addData(list);
                }
                if (refresh) {
                    // Posting defers the scroll until the view has handled the newly added rows;
                    // scrollBy(0) then targets the first data row past the headers.
                    commentView.getView().post(() ->
                            commentView.scrollBy(0));

                } else {
                    // Without a target comment id the first load only fills the list.
                    if (!TextUtils.isEmpty(pageModel.getScenes().getTargetCommentId())) {
                        boolean find = false;
                        for (int i = 0; i < list.size(); i++) {
                            // The target id is compared with each item's getCommentId() value.
                            if (pageModel.getScenes().getTargetCommentId().equals(list.get(i).getCommentId())) {
                                // 目标评论自动滑动
                                if (commentView.getView().hasWindowFocus()) {
                                    // i is not effectively final, so its value is copied for use
                                    // in the lambdas.
                                    final int position = i;
                                    // The scroll runs on the view's next pass and the reply box
                                    // opens 500 ms later on the main handler, replying to the
                                    // matched item with false as the second argument, where
                                    // onReply passes true.
                                    commentView.getView().post(() -> commentView.scrollBy(position));
                                    AppContext.getMainHandler().postDelayed(() ->
                                            interactor.replyTo(list.get(position), false), 500);
                                }
                                // find is set even when the window has no focus, so a match never
                                // shows the deleted toast; it only skips the auto-scroll and
                                // reply.
                                find = true;
                                break;
                            }
                        }
                        // The whole page was searched; when the target is not among its items the
                        // user is told the comment was deleted.
                        if (!find) {
                            ToastUtils.showToastRes(R.string.ugc_video_comment_deleted);
                        }

                    }

                }
            }

            @Override
            public void onError(Exception e) {
                showToast(R.string.g_network_error);
            }
        });
    }

    public void bindMedia(MGMediaInfo info) {
        this.mediaInfo = info;
        repository.setMediaInfo(this.mediaInfo);
        interactor.setMediaInfo(this.mediaInfo);
        actions.setVideoOwnerId(mediaInfo.getOwnerId());
    }

    @Override
    public void send(String content, String atUids, CommentItem target, String pbData, SendCallback<CommentItem> callback) {
        // The repository's callback is raw, so each item is cast to CommentItem; the caller's
        // callback is notified only after the adapter has been updated.
        repository.sendReply(content, atUids, target, pbData, new SendCallback() {
            @Override
            public void onSuccess(int position, Object item) {
                replacePendingComment(position, (CommentItem) item);
            }

            @Override
            public void onAfterSuccess(int position, Object item) {
                insertComment(position, (CommentItem) item);
            }

            public void insertComment(int position, CommentItem comment) {
                // A negative position inserts nothing and the caller is not notified. For position
                // 5 the item goes in at 5 and row 4 above it is refreshed; position 0 has no row
                // above.
                if (position >= 0) {
                    commentView.getAdapter().addItem(position, comment);
                    if (position > 0) {
                        commentView.getAdapter().refreshRange(position - 1, 1);
                    }
                    if (null != callback) {
                        callback.onAfterSuccess(position, comment);
                    }
                }
            }

            public void replacePendingComment(int position, CommentItem comment) {
                // Valid positions run from 0 to size - 1; anything else drops the update with no
                // toast and no callback.
                if (position >= 0 && position <= commentView.getAdapter().getItems().size() - 1) {
                    CommentItem pending = commentView.getAdapter().getItems().get(position);
                    // The pending row already in the adapter is updated in place with the returned
                    // comment's id and send status 2 rather than being replaced by the returned
                    // object.
                    pending.setCommentId(comment.getCommentId());
                    pending.setSendStatus(2);
                    commentView.getAdapter().adjustOffset(position);
                    if (null != callback) {
                        callback.onSuccess(position, comment);
                    }
                    ToastUtils.showToastRes(R.string.ugc_comment_success);
                    // Broadcasts an ADD_COMMENT sync event keyed by the returned comment's getId
                    // value.
                    SyncManager.getInstance().post(SyncEvent.SyncType.ADD_COMMENT, comment.getId());
                }
            }

            @Override
            public void onError(int position, Exception e) {
                String errorMsg = e.getMessage();
                // A message containing 403 gets the privacy-setting toast; an empty message or any
                // other text gets the generic send failure toast.
                if (CollectionUtils.isEmpty(errorMsg)) {
                    showToast(R.string.ugc_video_comment_send_fail);
                } else if (errorMsg.contains("403")) {
                    showToast(R.string.ugc_video_comment_fail_for_privacy_setting);
                } else {
                    showToast(R.string.ugc_video_comment_send_fail);
                }
                if (position >= 0 && position <= commentView.getAdapter().getItems().size() - 1) {
                    // The failed row stays in the list, marked with send status 1 and refreshed
                    // through adjustOffset, and only then is the caller told.
                    commentView.getAdapter().getItems().get(position).setSendStatus(1);
                    commentView.getAdapter().adjustOffset(position);
                    if (null != callback) {
                        callback.onError(position, e);
                    }
                }
            }
        });
    }

    public void sendGift(Gift gift) {
        // Gift sending mirrors send but without a caller callback, success toast or sync event:
        // success and failure both just call adjustOffset on the given position, and insertion
        // works as for replies.
        repository.sendGift(gift, new SendCallback() {
            @Override
            public void onSuccess(int position, Object item) {
                removePending(position, (CommentItem) item);
            }

            @Override
            public void onAfterSuccess(int position, Object item) {
                insertComment(position, (CommentItem) item);
            }

            public void insertComment(int position, CommentItem comment) {
                if (position >= 0) {
                    commentView.getAdapter().addItem(position, comment);
                    if (position > 0) {
                        commentView.getAdapter().refreshRange(position - 1, 1);
                    }
                }
            }

            public void removePending(int position, CommentItem comment) {
                commentView.getAdapter().adjustOffset(position);
            }

            @Override
            public void onError(int position, Exception e) {
                commentView.getAdapter().adjustOffset(position);
            }
        });
    }

    @Override
    public void onRepliesExpand(int position, ReplyComment comment) {
        repository.loadMoreReplies(position, comment, new CommentListCallback<CommentItem>() {
            @Override
            public void onItemsInserted(int count, int position, List<CommentItem> list) {

            }

            @Override
            public void onItemsLoaded(int count, int position, int positionStart, List<CommentItem> list) {
                // Both calls use the index position - positionStart + 1: for position 10 and
                // positionStart 3 the removal and the insertion of the loaded list both start at
                // 8, with positionStart as the removal's second argument.
                commentView.getAdapter().removeRange(position - positionStart + 1, positionStart);
                commentView.getAdapter().insertAll(position - positionStart + 1, list);
            }
        });
    }

    @Override
    public void onRepliesCollapse(int position, ReplyComment comment) {
        repository.loadCollapsedReplies(position, comment, new CommentListCallback<CommentItem>() {
            @Override
            public void onItemsInserted(int count, int position, List<CommentItem> list) {
                // The start index is count + 4 and the second argument is position - count - 3;
                // with count 2 and position 10 that gives 6 and 5. Only the last element of the
                // loaded list is inserted at that start index.
                commentView.getAdapter().removeRange(count + 3 + 1, position - count - 3);
                commentView.getAdapter().insertAll(count + 3 + 1, list.subList(list.size() - 1, list.size()));
            }

            @Override
            public void onItemsLoaded(int count, int position, int positionStart, List<CommentItem> list) {

            }
        });
    }

    private void showLoading() {
        commentLoader.showLoading();
    }

    private void hideLoading() {
        commentLoader.hideLoading();
    }

    /**
     * Triggered by reaching the bottom of the list. It does nothing without a network or bound
     * media, and returns when the list is empty or already ends with the bottom row (type 4).
     */
    void loadRootComments() {
        // Paging needs both a network and bound media; without either the bottom-reached event is
        // ignored with no feedback.
        if (NetworkUtils.isNetworkAvailable() && null != mediaInfo) {
            if (repository.isListEnd()) {
                return;
            }
            // The footer spinner is shown before the request and hidden in both the success and
            // error callbacks.
            showLoading();
            repository.loadNewerComments(new LoadCallback<CommentItem>() {
                @Override
                public void onSuccess(List<CommentItem> list) {
                    hideLoading();
                    commentView.getAdapter().addData(list);
                }

                @Override
                public void onError(Exception e) {
                    hideLoading();
                    showToast(R.string.g_network_error);
                }
            });

        }
    }


    public void scrollToTarget() {
        CommentListAdapter adapter = commentView.getAdapter();
        // The list counts as empty when it holds exactly one data row and that row is of type 4.
        boolean empty = adapter.getDataCount() == 1 && adapter.getItems().get(0).getType()
                == 4;
        // If the user has already scrolled or there are no comments, the reply input is shown;
        // otherwise the list is moved down by half the screen height, 960 px on a 1920 px tall
        // screen, and the input is not opened.
        if (isListScrolled() || empty) {
            // 加载回复框
            interactor.tryShowInput(true);
        } else {
            commentView.scrollToPosition(0, ScreenUtils.getScreenHeight() / 2);
        }
    }

    private boolean isListScrolled() {

        // Looks the list up by the same id CommentListView uses, so it reads the same RecyclerView
        // and its LinearLayoutManager.
        RecyclerView recyclerView = fragment.getView().findViewById(R.id.video_detail_recyclerview_id);
        int lastCompletePostion = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();

        // True once the last fully visible row has index 2 or more; RecyclerView reports -1 when
        // no row is fully visible, which counts as not scrolled.
        return lastCompletePostion > 1;
    }

    @Override
    public void onDelete(int targetPosition, CommentItem comment) {
        deleteComment(targetPosition, comment);
    }

    private void deleteComment(int targetPosition, CommentItem comment) {
        repository.deleteComment(targetPosition, comment, new PagedCallback<CommentItem>() {
            @Override
            public void onPage(int pageOffset, int pageSize, int parentPosition, CommentItem parent, boolean replacedRootRarent) {
                // The parent row is removed first and the replacement parent, when given, is
                // inserted at the same index, so when both happen the row count is unchanged
                // before the deleted range goes.
                if (replacedRootRarent) {
                    commentView.getAdapter().removeItem(parentPosition);
                }
                if (parent != null) {
                    commentView.getAdapter().addItem(parentPosition, parent);
                }
                // Removes pageSize rows starting at the deleted comment's position, then
                // broadcasts DELETE_COMMENT with the comment's getId value.
                commentView.getAdapter().removeRange(targetPosition, pageSize);
                SyncManager.getInstance().post(SyncEvent.SyncType.DELETE_COMMENT, comment.getId());
            }

            @Override
            public void onFailure(Exception e) {
                // A failed deletion reuses the send-failure string.
                ToastUtils.showToastRes(R.string.ugc_video_comment_send_fail);
            }
        });
    }

    private void showToast(int id) {
        ToastUtils.showToastRes(id);
    }

    @Override
    public void onResend(final int position, final CommentItem comment) {
        // On success, the returned string becomes the comment's id and its send status
        // becomes 2. On failure, a "403" message gets the privacy toast and anything else gets the
        // generic one.
        repository.resendComment(comment, "", new StringCallback() {
            @Override
            public void onSuccess(String s) {
                comment.setCommentId(s);
                comment.setSendStatus(2);
                // The id and status are written to the same CommentItem object passed in, then
                // adjustOffset is called with its row position, as in the send paths.
                commentView.getAdapter().adjustOffset(position);
            }

            @Override
            public void onFailure(Exception e) {
                String errorMsg = e.getMessage();
                if (!CollectionUtils.isEmpty(errorMsg) && errorMsg.contains("403")) {
                    showToast(R.string.ugc_video_comment_fail_for_privacy_setting);
                } else {
                    ToastUtils.showToastRes(R.string.ugc_video_comment_send_fail);
                }
            }
        });
    }

    @Override
    public void onCopy(int position, CommentItem item) {
        // Html.fromHtml parses the comment text as HTML and toString drops the markup, so only
        // plain text reaches the clipboard.
        AndroidUtil.copyToClipboard(Html.fromHtml(item.getText()).toString());
        ToastUtils.showToastRes(R.string.ugc_video_comment_copy_suc);
    }

    @Override
    public void onReply(int position, CommentItem comment) {
        // A user-initiated reply passes true, where the automatic reply to the target comment in
        // loadComments passes false.
        interactor.replyTo(comment, true);
    }

    /**
     * getTargetId gives the video owner's id, or an empty string before any media is bound;
     * onFollowAction ignores its arguments and only refreshes the input helper's comment status.
     */
    private FollowManager.FollowActionCallback ownerCallback = new FollowManager.FollowActionCallback() {
        @Override
        public void onFollowAction(boolean origin, String current) {
            interactor.refreshCommentStatus();
        }

        @Override
        public String getTargetId() {
            return mediaInfo == null ? "" : mediaInfo.getOwnerId();
        }
    };
}
