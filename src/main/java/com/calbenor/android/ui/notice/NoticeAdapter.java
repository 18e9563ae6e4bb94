/*
 * Shows a list of notices in a RecyclerView, with the rows themselves held by a NoticeDataManager
 * that filters incoming lists, inserts section separators and sends the change notifications back
 * to this adapter. Each row's notice type doubles as its view type, so getItemViewType feeds
 * createNoticeViewHolder, which picks a holder class and layout. onBindViewHolder then hands the
 * notice and its position to that holder. updateFollowState edits a follow flag in place and
 * redraws only the affected row.
 */
package com.calbenor.android.ui.notice;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calbenor.android.R;
import com.calbenor.android.entity.msg.Notice;
import com.calbenor.android.entity.msg.NoticeUserDetail;
import com.calbenor.android.ui.notice2.NoticeAvatarStackViewHolder;
import com.calbenor.android.ui.notice2.NoticeFollowViewHolder;
import com.calbenor.android.ui.notice2.NoticeLikeViewHolder;
import com.calbenor.android.ui.notice2.NoticeRecordViewHolder;
import com.calbenor.android.ui.notice2.NoticeTypeViewHolder;
import com.calbenor.android.ui.notice2.NoticeViewHolder;
import com.calbenor.base.util.CollectionUtils;

import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter {

    /**
     * Created in the field initializer with this adapter, so the manager can call the notify
     * methods; every read below goes through its getNotices list, which it mutates in place.
     */
    private NoticeDataManager dataManager = new NoticeDataManager(this);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createNoticeViewHolder returns only NoticeViewHolder subclasses.
        bindNoticeViewHolder((NoticeViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNoticeViewHolder(parent, viewType);
    }

    public void updateNotices(List<Notice> notices) {
        dataManager.setNotices(notices);
    }

    public void addNotices(List<Notice> notices) {
        dataManager.addNotices(notices);
    }

    /**
     * viewType is a notice type from getItemViewType: -2 and -1 are the separator rows added by
     * NoticeDataManager, and any type not listed here, e.g. 2 or 3, falls to the default video-row
     * holder.
     */
    public NoticeViewHolder createNoticeViewHolder(ViewGroup parent, int viewType) {
        NoticeViewHolder viewHolder;
        switch (viewType) {
            case -2: // fall through
            case -1:
                viewHolder = new NoticeTypeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notice_list_item_title, parent, false));
                break;
            case 5: // fall through
            case 6:
                viewHolder = new NoticeFollowViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notice_list_item_follow, parent, false));
                break;
            case 8: // fall through
            case 14: // fall through
            case 17:
                viewHolder = new NoticeRecordViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notice_list_item_simple, parent, false));
                break;
            case 16: // fall through.
            case 608:
                viewHolder = new NoticeAvatarStackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_list_item_merged_likes, parent, false));
                break;
            default:
                viewHolder = new NoticeLikeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notice_list_item_video, parent, false));
                break;
        }
        return viewHolder;
    }

    public void bindNoticeViewHolder(NoticeViewHolder viewHolder, int position) {
        // Logs the full notice, through its toString, on every bind.
        Log.d("NoticeRec", "onBindViewHolder: " + dataManager.getNotices().get(position).toString());
        viewHolder.bind(dataManager.getNotices().get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataManager.getNotices().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the raw notice type means RecyclerView reuses holders only between rows of the
        // same type, even where several types share one holder class.
        return dataManager.getNotices().get(position).getNoticeType();
    }

    /**
     * update follow state of the first user in the UserDetailList
     *
     * @param follow  follow or unfollow
     * @param formUid fromUid that you want to change
     */
    public void updateFollowState(boolean follow, String formUid) {
        for (int i = 0; i < dataManager.getNotices().size(); ++i) {
            Notice notice = dataManager.getNotices().get(i);
            // Only follow notices, types 5 and 6, are checked; a notice of another type is skipped
            // even if its first user has this uid.
            if (notice.getNoticeType() == 5 || notice.getNoticeType() == 6) {
                if (!CollectionUtils.isEmpty(notice.getUserDetailList())) {
                    NoticeUserDetail noticeUserDetail = notice.getUserDetailList().get(0);
                    String fromUid = noticeUserDetail.getUid();
                    if (!TextUtils.isEmpty(fromUid) && fromUid.equals(formUid)) {
                        noticeUserDetail.setFollowFlag(follow ? 1 : 0);
                        // Redraws just row i; the loop then stops, so a later follow notice from
                        // the same uid keeps its old flag.
                        notifyItemRangeChanged(i, 1);
                        break;
                    }
                }
            }
        }
    }
}
