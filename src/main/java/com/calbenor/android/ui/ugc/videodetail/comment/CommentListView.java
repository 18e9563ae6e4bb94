/*
 * Builds and owns the comment RecyclerView inside the video detail fragment. The constructor finds
 * the existing list view, gives it a linear layout manager, a short item animator and a
 * CommentListAdapter with the loading footer attached, and hooks its bottom-reached event to the
 * presenter. CommentPresenter creates it, reads the adapter through getAdapter to apply every data
 * change, and calls the two scroll methods to move the list.
 */
package com.calbenor.android.ui.ugc.videodetail.comment;

import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.comment.treecomment.CommentItemListener;
import com.calbenor.android.ui.ugc.comment.treecomment.CommentListAdapter;
import com.calbenor.android.ui.ugc.videodetail.Scenes;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.widget.VideoDetailRecyclerView;

public class CommentListView {
    private VideoDetailRecyclerView recyclerView;
    /**
     * Back reference used only by the scroll listener to request the next page of root comments.
     */
    private CommentPresenter presenter;
    private CommentListAdapter adapter;

    CommentListView(CommentPresenter presenter, VideoDetailFragment fragment, CommentItemListener actions, View footerView, Scenes scenes) {
        this.presenter = presenter;
        // The list is not inflated here; it must already exist in the fragment's view, so this
        // constructor can only run after the fragment's view has been created.
        recyclerView = (VideoDetailRecyclerView) fragment.getView().findViewById(R.id.video_detail_recyclerview_id);
        recyclerView.setLayoutTransition(null);
        recyclerView.addScrollListener(scrollListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Move, remove and add animations all last 100 ms so inserted or removed reply rows settle
        // quickly; the change duration keeps the animator's default.
        animator.setMoveDuration(100);
        animator.setRemoveDuration(100);
        animator.setAddDuration(100);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundColor(Color.WHITE);

        // The adapter gets the scene's target comment id, the same id the presenter looks for
        // after the first load.
        adapter = new CommentListAdapter(actions, scenes.getTargetCommentId());
        adapter.addFooterView(footerView);
        recyclerView.setAdapter(adapter);
    }

    public void scrollBy(int position) {
        // Converts a data index to an adapter position by skipping the header rows plus one more
        // row; with one header and position 0 it scrolls to adapter position 2.
        recyclerView.smoothScrollToPosition(adapter.getHeaderCount() + position + 1);
    }

    public void scrollToPosition(int position, int offset) {
        // Both values go to smoothScrollBy as horizontal and vertical pixel distances, not as an
        // item index, so scrollToPosition(0, 960) scrolls 960 px down.
        recyclerView.smoothScrollBy(position, offset);
    }

    public CommentListAdapter getAdapter() {
        return adapter;
    }

    public View getView() {
        return recyclerView;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it, even though it is declared below.
     */
    private VideoDetailRecyclerView.VideoDetailScrollListener scrollListener = new VideoDetailRecyclerView.VideoDetailScrollListener() {

        @Override
        public void onReachBottom() {
            // Reaching the end of the list is the only trigger here for paging in more root
            // comments.
            presenter.loadRootComments();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };

}
