/*
 * Lists missions from the mission manager in a MissionListPage and, shortly after loading, may
 * offer a sign-in dialog. onCreate registers missionListener for "sign_in" and onDestroy removes
 * it; a completed mission rebuilds the list from the manager. The fragment sits inside a parent
 * SmartRefreshLayout supplied through setRefreshLayout, which it drives for retries and enables
 * only while its own list is at the top. An empty or failed load shows a network-error view whose
 * retry goes through that parent layout.
 */
package com.calbenor.android.wallet.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calbenor.android.R;
import com.calbenor.android.wallet.mission.database.MissionDbWriter;
import com.calbenor.android.wallet.mission.sync.MissionDialogs;
import com.calbenor.android.wallet.mission.sync.MissionTask;
import com.calbenor.android.wallet.page.MissionListPage;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.basefragment.lazy.ListFragment;
import com.calbenor.base.basefragment.model.ErrorCustomInfo;
import com.calbenor.base.basefragment.model.detail.MissionDetail;
import com.calbenor.base.basefragment.page.DataObserver;
import com.calbenor.base.basefragment.page.FeedPage;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IMissionManager;
import com.calbenor.base.model.mission.RealMission;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SignInFragment extends ListFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ServiceRegistry.getMissionManager().addResultListener("sign_in", missionListener);
        // Records "sign_in" progress against the current user's id each time the fragment is
        // created.
        MissionDbWriter.recordProgress(ServiceRegistry.getUserManager().getMageId(), "sign_in");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceRegistry.getMissionManager().removeResultListener("sign_in", missionListener);
    }

    IMissionManager.MissionResultListener missionListener = new IMissionManager.MissionResultListener() {
        @Override
        public void onSuccess(String taskTag) {
            // The listener is registered in onCreate, possibly before createPage sets
            // pageController, so a result arriving that early rebuilds nothing but still finishes
            // the parent refresh.
            if (pageController != null) {
                if (ServiceRegistry.getMissionManager().isCompleted(taskTag)) {
                    refreshMissionList();
                }
            }
            // Runs whether or not the list was rebuilt, so any success callback ends a parent
            // pull; onFailure does not call it.
            finishRefreshing();
        }

        @Override
        public void onFailure(String taskTag) {
            
        }
    };
    

    /**
     * Converts each RealMission into a MissionDetail. An empty source list loads an empty list.
     * The cast relies on createPage always creating a MissionListPage.
     */
    private void refreshMissionList() {
        List<RealMission> signMissions = ServiceRegistry.getMissionManager().getMissionList();
        List<MissionDetail> signMissionDetails = new ArrayList<>();
        for (RealMission signMission : signMissions) {
            signMissionDetails.add(MissionTask.toMissionDetail(signMission));
        }
        if (pageController != null) { 
            ((MissionListPage) pageController).loadMissions(signMissionDetails);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        refreshMissionList();
        refreshLayout.c(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (parentRefreshLayout != null) {
                    // canScrollVertically(-1) is false only at the top of the list, so a downward
                    // drag mid-list scrolls the list instead of pulling the parent.
                    boolean enable = !recyclerView.canScrollVertically(-1);
                    parentRefreshLayout.c(enable);
                }
            }
        });

        // Waits 500 ms on the main thread, after the mission list has already been pushed to the
        // page.
        AppContext.postToMainDelayed(() -> tryAutoSignIn(), 500L);
    }

    @Override
    protected FeedPage createPage() {
        pageController = new MissionListPage();
        pageController.addObserver(dataObserver);
        return pageController;
    }

    private void finishRefreshing() {
        if (parentRefreshLayout != null) {
            parentRefreshLayout.j();
        }
    }

    @Override
    public void requestPage(boolean isRefresh, String tag) {
        super.requestPage(isRefresh, tag);
        if (parentRefreshLayout != null) {
            parentRefreshLayout.n();
        }
    }

    private void tryAutoSignIn() {
        RealMission signMission = (RealMission) ServiceRegistry.getMissionManager().getMission("sign_in");
        // The cast assumes getMission returns a RealMission for this tag. The dialog appears only
        // when its status is not 3 and a network is available.
        if (signMission.getStatus() != 3 && NetworkUtils.isNetworkAvailable()) {
            MissionDialogs.showSignIn(getActivity(), signMission.getCoin());
        }
    }
    
    private View.OnClickListener retryListener = v -> {
        // Retry goes through the parent layout instead of calling requestPage; with no parent set,
        // the tap does nothing.
        if (this.parentRefreshLayout != null) {
            this.parentRefreshLayout.n();
        }
    };

    private DataObserver dataObserver = new DataObserver() {
        @Override
        protected void onDataChanged(PageRequest request) {
            super.onDataChanged(request);
            // A change that delivers zero items shows the same network-error view as onError.
            if (request.count == 0) {
                ErrorCustomInfo errorCustomInfo = new ErrorCustomInfo(R.string.g_network_error, R.string.g_retry,
                        R.drawable.default_error_load, 0, SignInFragment.this.retryListener);
                SignInFragment.this.setErrorCustomInfo(errorCustomInfo);
            }
        }

        @Override
        protected void onError(PageRequest request) {
            super.onError(request);
            ErrorCustomInfo errorCustomInfo = new ErrorCustomInfo(R.string.g_network_error, R.string.g_retry,
                    R.drawable.default_error_load, 0, SignInFragment.this.retryListener);
            SignInFragment.this.setErrorCustomInfo(errorCustomInfo);
        }
    };

    @Override
    public int getTabTitleResId() {
        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onHide() {
        super.onHide();
    }


    /**
     * Null until setRefreshLayout is called; every use checks for null.
     */
    public SmartRefreshLayout parentRefreshLayout;
    public void setRefreshLayout(SmartRefreshLayout parentRefreshLayout) {
        this.parentRefreshLayout = parentRefreshLayout;
    }
}
