/*
 * Binds a section header row whose item view is itself a TextView, choosing between two title
 * strings by notice type.
 */
package com.calbenor.android.ui.notice2;

import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.entity.msg.Notice;

/**
 * 通知类型标题展示视图 ViewHolder
 *
 * 用于显示"最新"、"已读"等标题
 */
public class NoticeTypeViewHolder extends NoticeViewHolder {

    private TextView titleText;

    public NoticeTypeViewHolder(View itemView) {
        super(itemView);
        // The cast needs the inflated item view to be a TextView; any other view throws
        // ClassCastException when the holder is built.
        titleText = (TextView) itemView;
    }

    /**
     * A type of -2 picks notice_type_latest; any other type, including other negative values,
     * picks notice_type_read.
     */
    @Override
    public void bind(Notice data, int position) {
        // 设置标题文本
        titleText.setText(data.getNoticeType() == -2  ? R.string.notice_type_latest : R.string.notice_type_read);
    }
}
