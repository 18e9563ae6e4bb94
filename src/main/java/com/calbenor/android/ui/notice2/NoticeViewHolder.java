package com.calbenor.android.ui.notice2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.android.entity.msg.Notice;

/**
 * 通知列表 ViewHolder 基类
 * 
 * 提供通用的视图绑定功能，子类实现具体的数据绑定逻辑
 */
public abstract class NoticeViewHolder extends RecyclerView.ViewHolder {

    /**
     * The constructor is package-private, so only view holders in this package can extend the base
     * class.
     */
    NoticeViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        // The context comes from the item view, so it is valid only once the view is inflated.
        return itemView.getContext();
    }

    /**
     * 绑定数据到视图
     * @param data 消息数据
     * @param position 位置
     */
    public abstract void bind(Notice data, int position);

}
