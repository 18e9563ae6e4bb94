/*
 * Hosts a LikesFragment built from the Intent extras "VID", "LIKE_COUNT" and "EXCLUDEUIDS". The
 * fragment is added only when the container holds no fragment yet, so a recreated activity keeps
 * the one the FragmentManager restored. "LIKE" is registered with FollowSourceHelper in onCreate
 * and removed in onDestroy. Resume and pause each log a "likes" event through FeedLogUtils.
 */
package com.calbenor.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.likes.LikesFragment;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.base.widget.followview.FollowSourceHelper;

import java.util.ArrayList;

public class LikesActivity extends BaseFragmentActivity {

    private FrameLayout fragmentContainer;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);
        initViews();
        // After recreation the FragmentManager restores the fragment itself; adding another here
        // would stack a second one in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            showLikesFragment();
        } else {
            fragmentContainer.setVisibility(View.VISIBLE);
        }
        FollowSourceHelper.addSource("LIKE");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FollowSourceHelper.removeSource("LIKE");
    }


    private void initViews() {
        findViewById(R.id.back_rl).setOnClickListener(view -> {
            finish();
        });

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
    }

    /**
     * Does nothing unless EXCLUDEUIDS is present and VID is non-empty; in that case the container
     * stays empty. LIKE_COUNT defaults to 0 when absent.
     */
    public void showLikesFragment() {
        if (getIntent() != null && getIntent().getSerializableExtra("EXCLUDEUIDS") != null && !TextUtils.isEmpty(getIntent().getStringExtra("VID"))) {
            // Clears any views left in the container before the fragment's view is attached to it.
            fragmentContainer.removeAllViews();
            fragmentContainer.setVisibility(View.VISIBLE);
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            LikesFragment likesFragment = LikesFragment.newInstance(getIntent().getStringExtra("VID"), getIntent().getIntExtra("LIKE_COUNT", 0), (ArrayList) getIntent().getSerializableExtra("EXCLUDEUIDS"));
            beginTransaction.add(R.id.fragment_container, likesFragment, "");
            beginTransaction.show(likesFragment);
            beginTransaction.commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FeedLogUtils.logEventNoParams("likes");
    }

    @Override
    protected void onResume() {
        super.onResume();
        FeedLogUtils.logPlainEventAlt("likes");
    }
}
