/*
 * Reacts to load failures of the video detail page's VIDEO item. A failure whose count is 10003
 * overlays a screen-sized error page on the activity's main view and, if media info is known,
 * deletes the video through SyncManager and dislikes it on the server; any other VIDEO failure
 * shows a network toast and finishes the activity. The constructor gets the fragment's
 * VideoPageModel and starts observing at once, so media info that arrives before the failure is
 * kept for the error path.
 */
package com.calbenor.android.ui.ugc.videodetail.panel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.event.SyncEvent;
import com.calbenor.android.entity.like.LikeResponse;
import com.calbenor.android.manager.SyncManager;
import com.calbenor.android.ui.ugc.videodetail.VideoDetailFragment;
import com.calbenor.android.ui.ugc.videodetail.ld.VideoPageModel;
import com.calbenor.android.ui.ugc.videodetail.ld.data.LoadState;
import com.calbenor.base.model.play.MGMediaInfo;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.ScreenUtils;

public class ErrorPageController {
    private Activity activity;
    private Fragment fragment;
    private VideoPageModel pageModel;
    /**
     * Latest media info from the model; stays null if the failure is reported first, which skips
     * the sync and dislike steps.
     */
    private MGMediaInfo mediaInfo;

    public ErrorPageController(VideoDetailFragment fragment) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.pageModel = ViewModelProviders.of(fragment).get(VideoPageModel.class);

        observeState();
    }

    private void observeState() {
        pageModel.observeMediaInfo(fragment, mediaInfo -> {
            this.mediaInfo = mediaInfo;
        });
        pageModel.observeLoadState(fragment, state -> {
            LoadState.LoadStateItem stateItem = state.getStates().get(LoadState.Type.VIDEO);
            // Only a FAIL of the VIDEO entry acts; every other state is ignored.
            if (stateItem.getState() == LoadState.State.FAIL) {
                if (10003 == stateItem.getCount()) {
                    showErrorView();
                } else {
                    Toast.makeText(activity, R.string.g_network_error, Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showErrorView() {
        final ConstraintLayout mainView = activity.findViewById(R.id.main_view);
        // Sized to the screen in pixels; the constraints below find the view by R.id.error_view.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        mainView.addView(createErrorView(), layoutParams);

        // Pin the error view to all four sides of the parent.
        ConstraintSet constraintSet = new ConstraintSet();
        // clone runs after addView so that the new child is part of the set applied back to the
        // layout.
        constraintSet.clone(mainView);
        constraintSet.connect(R.id.error_view, 1, 0, 1);
        constraintSet.connect(R.id.error_view, 3, 0, 3);
        constraintSet.connect(R.id.error_view, 4, 0, 4);
        constraintSet.connect(R.id.error_view, 2, 0, 2);
        constraintSet.applyTo(mainView);

        if (mediaInfo != null) {
            // DELETE is dispatched at once, but DISLIKE is posted only from onSuccess, the one
            // callback method overridden here.
            SyncManager.getInstance().dispatch(new SyncEvent(SyncEvent.SyncType.DELETE, mediaInfo.getId()));
            GatewayApi.dislikeVideo(mediaInfo.getId(), mediaInfo.getRecoid(), new ResponseCallback<LikeResponse>() {
                @Override
                public void onSuccess(LikeResponse response) {
                    SyncManager.getInstance().post(SyncEvent.SyncType.DISLIKE, mediaInfo.getId());
                }
            });
        }
    }

    private View createErrorView() {
        // Inflated without attaching, because showErrorView supplies the layout params. Back goes
        // through the activity's back handling; retry opens the home screen with an empty Bundle
        // instead of reloading.
        final View view = LayoutInflater.from(activity).inflate(R.layout.video_detail_activity_error_page, null, false);
        view.findViewById(R.id.btn_back).setOnClickListener(v -> activity.onBackPressed());
        view.findViewById(R.id.retry_rl).setOnClickListener(v -> {
            NavigationUtils.openHome(activity, new Bundle());
        });
        return view;
    }
}
