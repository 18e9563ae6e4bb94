/*
 * Adjusts the chat list's spacing: the RecyclerView's bottom padding keeps a 44dp base plus an
 * optional extra amount, and the refresh layout's top margin switches between 96dp and 56dp. Each
 * method writes straight to the held views, so a call replaces whatever the previous call set.
 */
package com.calbenor.android.ui.messenger.detail;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;

public class ListPaddingHelper {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    ListPaddingHelper(RecyclerView recyclerView, SmartRefreshLayout refreshLayout) {
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    public void setBottomPadding(int extra) {
        // The extra is added on top of the 44dp base; on a 3x screen, 44dp is 132px, so an extra
        // of 100px gives 232px.
        recyclerView.setPadding(0, 0, 0, ScreenUtils.dpToPx(44) + extra);
    }

    public void resetBottomPadding() {
        recyclerView.setPadding(0, 0, 0, ScreenUtils.dpToPx(44));
    }

    public void setLargeTopMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
        params.topMargin = ScreenUtils.dpToPx(96);
    }

    public void setSmallTopMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
        params.topMargin = ScreenUtils.dpToPx(56);
    }

    public void clearBottomPadding() {
        // Unlike resetBottomPadding, this also drops the 44dp base.
        recyclerView.setPadding(0, 0, 0, 0);
    }
}
