/*
 * Shows the long-press action menu for one comment and turns the chosen entry into a callback on
 * every registered CommentOperationListener. showMenu stores the row position and comment in
 * fields. It then fills a MoreMenuDialog from resource arrays, chosen by who wrote the comment and
 * who owns the video, and attaches a click listener that reads those fields. Reply, copy and
 * resend dispatch at once. Delete first passes through a confirmation dialog and dispatches only
 * from its right button. showMenu must run before any dispatch, because position and comment are
 * set only there.
 */
package com.calbenor.android.ui.ugc.comment.treecomment;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Log;

import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.comment.treecomment.model.CommentItem;
import com.calbenor.android.ui.ugc.videodetail.statistics.VideoDetailStatistics;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.widget.ListenerRegistry;
import com.calbenor.base.widget.dialog.CommonDialog;
import com.calbenor.base.widget.dialog.MenuItem;
import com.calbenor.base.widget.dialog.MoreMenuDialog;

public class CommentActionHelper {
    private Context context;
    private ListenerRegistry<CommentOperationListener> listeners = new ListenerRegistry<>();
    /**
     * Row position of the comment whose menu was opened last. It is -1 until showMenu runs.
     */
    private int position;
    private CommentItem comment;
    /**
     * populateMenu compares this with the logged-in user's id to pick the video owner's menu for
     * other people's comments. It stays empty until setVideoOwnerId is called.
     */
    private String videoOwnerId = "";

    CommentActionHelper(Context context) {
        this.context = context;
        position = -1;
    }

    void addActionListener(CommentOperationListener l) {
        listeners.addListener(l);
    }

    void setVideoOwnerId(String userId) {
        videoOwnerId = userId;
    }

    /**
     * show menu
     */
    void showMenu(int p, final CommentItem comment) {
        // These are kept in fields because the menu and delete-dialog callbacks read them later.
        // Opening another menu overwrites them.
        position = p;
        this.comment = comment;

        MoreMenuDialog moreDialog = new MoreMenuDialog(context);
        // Items are added before the listener is attached and the dialog is shown.
        populateMenu(moreDialog, comment);
        moreDialog.setMenuListener(this.createMenuClickListener());
        moreDialog.show();
    }

    /**
     * Picks the action by the clicked item's id, matched against drawable ids. populateMenu builds
     * each MenuItem from an icon resource id, so the icon an entry gets also decides which case it
     * reaches.
     */
    public MoreMenuDialog.OnMenuItemClickListener createMenuClickListener() {
        return new MoreMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onItemClick(MenuItem item) {
                switch (item.getId()) {
                    case R.drawable.detail_ic_comment_reply:
                        listeners.dispatch(new ListenerRegistry.ListenerNotifier<CommentOperationListener>() {
                            @Override
                            public void notifyListener(CommentOperationListener listener) {
                                listener.onReply(position, comment);
                            }
                        });
                        break;
                    case R.drawable.detail_ic_comment_copy:
                        listeners.dispatch(new ListenerRegistry.ListenerNotifier<CommentOperationListener>() {
                            @Override
                            public void notifyListener(CommentOperationListener listener) {
                                listener.onCopy(position, comment);
                            }
                        });
                        break;
                    case R.drawable.detail_ic_comment_resend:
                        listeners.dispatch(new ListenerRegistry.ListenerNotifier<CommentOperationListener>() {
                            @Override
                            public void notifyListener(CommentOperationListener listener) {
                                listener.onResend(position, comment);
                            }
                        });
                        break;
                    // Delete is the only action not dispatched directly here. It waits for
                    // confirmation in a dialog.
                    case R.drawable.detail_ic_comment_delete:
                        showDeleteDialog();
                        break;
                    // Any other id is only logged, and no listener is called.
                    default:
                        Log.d("CMItemActionHelper", "action is invalid " + item
                                        .toString());
                }
            }
        };
    }

    /**
     * Reports the delete intent before the dialog appears. The left button then reports a cancel.
     * The right button reports a confirm and dispatches onDelete with the stored position and
     * comment. The two remaining callbacks do nothing.
     */
    private void showDeleteDialog() {
        VideoDetailStatistics.getInstance(context).reportDeleteComment(comment.getText());
        CommonDialog.create(context)
                .setContentRes(R.string.comment_replies_delete_dialog)
                .setRightTextRes(R.string.ugc_video_comment_popu_delete)
                .setRightTextColor(R.color.C6)
                .setListener(new CommonDialog.Listener() {
                    @Override
                    public void onLeftClick() {
                        VideoDetailStatistics.getInstance(context).reportCancelDelete(comment.getText());
                    }

                    @Override
                    public void onRightClick() {
                        VideoDetailStatistics.getInstance(context).reportConfirmDelete(comment.getText());
                        listeners.dispatch(new ListenerRegistry.ListenerNotifier<CommentOperationListener>() {
                            @Override
                            public void notifyListener(CommentOperationListener listener) {
                                listener.onDelete(position, comment);
                            }
                        });
                    }

                    @Override
                    public void onDismiss(boolean isViaButton) {
                    }

                    @Override
                    public void onSingleButtonClick() {

                    }
                })
                .display();
    }

    /**
     * 设置menu item
     */
    private void populateMenu(MoreMenuDialog menu, CommentItem commentItem) {

        String id = commentItem.getUserId();
        int sendStatus = commentItem.getSendStatus();
        int[] iconIds;
        String[] stringArray;
        TypedArray array;

        // A comment with an empty user id adds no entries, so the dialog opens with an empty menu.
        if (!TextUtils.isEmpty(id)) {
            if (id.equals(getCurrentUserId())) {
                // For the logged-in user's own comment, sendStatus 1 selects the
                // comment_my_send_fail arrays and any other value selects comment_my.
                if (sendStatus == 1) {
                    stringArray = context.getResources().getStringArray(R.array
                            .comment_my_send_fail);
                    array = context.getResources().obtainTypedArray(R.array
                            .icon_comment_my_send_fail);
                } else {
                    stringArray = context.getResources().getStringArray(R.array
                            .comment_my);
                    array = context.getResources().obtainTypedArray(R.array.icon_comment_my);
                }

            } else if (this.videoOwnerId.equals(getCurrentUserId())) {
                // Reached when someone else wrote the comment but the logged-in user owns the
                // video. Any other author and viewer pair falls to comment_other.
                stringArray = context.getResources().getStringArray(R.array
                        .comment_other_my_video);
                array = context.getResources().obtainTypedArray(R.array.icon_comment_other_my_video);
            } else {
                stringArray = context.getResources().getStringArray(R.array
                        .comment_other);
                array = context.getResources().obtainTypedArray(R.array.icon_comment_other);
            }
            // Icon ids are copied out of the TypedArray, with 0 for a missing entry, and the array
            // is recycled after copying.
            int len = array.length();
            iconIds = new int[len];
            for (int i = 0; i < len; i++) {
                iconIds[i] = array.getResourceId(i, 0);
            }
            array.recycle();
            // Labels and icons are paired by index, so each icon array must follow its label
            // array's order and be at least as long. For example, label 2 takes iconIds[2].
            for (int i = 0; i < stringArray.length; i++) {
                // When the comment carries gifts, the entry whose label equals the resend string
                // is skipped, so that comment has no resend entry.
                if (!CollectionUtils.isEmpty(commentItem.getGifts())) {
                    if (stringArray[i].equals(context.getString(R.string.ugc_video_comment_popu_resend))) continue;
                }
                MenuItem item = new MenuItem(iconIds[i], iconIds[i],
                        stringArray[i]);
                menu.addItem(item);
            }
        }
    }

    /**
     * Returns an empty string when nobody is logged in, so a non-empty author id never matches it.
     */
    private String getCurrentUserId() {
        return ServiceRegistry.getUserManager().isLoggedIn() ?
                ServiceRegistry.getUserManager().getMageId() : "";
    }

}
