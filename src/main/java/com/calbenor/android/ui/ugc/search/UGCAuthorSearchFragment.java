/*
 * Searches users by the text typed into the host activity's search field and shows the matches in
 * a paged list. When the user search comes back empty or fails, a general search feed is loaded in
 * its place. A request passes through updateLoadState and searchUsers, then handleFollowResult or
 * fetchFeed, and ends in onDataLoaded or onLoadError, which set the status view and the footer.
 * These steps share the page, hasMore, loading and items fields. onViewCreated has to run before
 * any search, because it sets up recyclerView, the adapter and searchInput.
 */
package com.calbenor.android.ui.ugc.search;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.follow.UGCFollow;
import com.calbenor.android.entity.follow.UGCFollowModel;
import com.calbenor.android.third.FacebookPlatform;
import com.calbenor.android.third.LoginPlatform;
import com.calbenor.android.third.PlatformFactory;
import com.calbenor.android.ui.widgets.recycleview.RecyclerViewWithHeaderAndFooter;
import com.calbenor.android.ui.widgets.recycleview.decoration.FirstItemOffsetDecoration;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentLinearLayoutManager;
import com.calbenor.android.ui.widgets.statelayout.MultipleStatusView;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.basefragment.exposure.ExposureManager;
import com.calbenor.base.basefragment.lazy.LazyFragment;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.basefragment.model.FeedResponse;
import com.calbenor.base.basefragment.scroll.FastScrollDetector;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;
import com.calbenor.base.widget.swipeback.SwipeBackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UGCAuthorSearchFragment extends LazyFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    protected Activity activity;
    /**
     * Set false in onViewCreated and true in onDestroyView; the network callbacks check it so that
     * responses arriving after the view is gone are dropped.
     */
    protected boolean viewDestroyed;
    /**
     * Not inflated by this fragment: it is looked up in the activity's layout in onViewCreated, so
     * it stays null when no activity was attached.
     */
    public EditText searchInput;
    private View facebookEntry;

    protected View rootView;
    protected MultipleStatusView statusView;
    /**
     * Holds either UGCFollow objects from the user search, or an Integer view-type marker followed
     * by EntityWrapper objects from the fallback feed.
     */
    protected List<Object> items;
    protected View footerView;
    protected View loadingView;
    protected UgcSearchAdapter adapter;
    /**
     * True from the start of a user search until its response arrives; it blocks the retry button
     * and loadMore while set.
     */
    protected boolean loading;
    /**
     * The next page to request. Request types 0 and 1 reset it to 1, and a successful user search
     * sets it to the server page plus one.
     */
    protected int page = 1;
    /**
     * Copied from the server's isHasMore after a user search, and forced false after the fallback
     * feed loads, so that load-more stops.
     */
    private boolean hasMore = false;
    protected RecyclerViewWithHeaderAndFooter recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected SmartRefreshLayout refreshLayout;
    private SwipeBackLayout swipeBackLayout;
    private FastScrollDetector scrollListener;

    public static UGCAuthorSearchFragment newInstance() {
        return new UGCAuthorSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView has to be assigned before initFacebookEntry, which looks up the entry inside
        // it.
        rootView = inflater.inflate(R.layout.ugc_video_author_search_fragment, container, false);
        initFacebookEntry();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        viewDestroyed = false;
        items = new ArrayList<>();
        statusView = (MultipleStatusView) rootView.findViewById(R.id.state_layout);

        // refreshLayout and recyclerView are assigned only in onContentView. The statusView calls
        // below must have triggered it before recyclerView is configured, or it is still null
        // there.
        statusView.setOnMultipleStatusListener(new MultipleStatusView.OnMultipleStatusListener() {
            @Override
            public void onEmptyView(View view) {
                showEmptyText(view);
            }

            @Override
            public void onErrorView(View view) {
                // Retry always restarts as a first load (type 0), which resets page to 1; it is
                // ignored while a request is in flight.
                view.findViewById(R.id.tv_retry).setOnClickListener(v -> {
                    if (!loading) {
                        searchUsers(0);
                    }
                });
            }

            @Override
            public void onContentView(View view) {
                refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.pullRefreshLayout);
                refreshLayout.setEnableRefresh(false);
                recyclerView = (RecyclerViewWithHeaderAndFooter) view.findViewById(R.id.rv_ugc_videos);
            }
        });
        // Showing each state in turn runs the matching listener above: the empty state sets its
        // message, the error state wires retry, and the content state binds the refresh layout and
        // list. Content is shown last, so it is the state left visible.
        statusView.showEmpty();
        statusView.showError();
        statusView.showContent();

        // Inflated with no parent, so its layout params are set explicitly before it is added to
        // the adapter as a footer.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.loading_more_lottie_footer, null);
        loadingView = footerView.findViewById(R.id.loading_view);

        layoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new FastScrollDetector();
        recyclerView.addOnScrollListener(scrollListener);
        // Offsets the first item by 1dp.
        FirstItemOffsetDecoration decor = new FirstItemOffsetDecoration(ScreenUtils.dpToPx(1.0F), 0);
        recyclerView.addItemDecoration(decor);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setMoveDuration(300L);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);
        adapter = new UgcSearchAdapter(getSourceName());
        adapter.setOnItemClickListener((item, position) -> {
            // Only user rows react to clicks; feed entries and the Integer marker fall through
            // with no action.
            if (item instanceof UGCFollow) {
                UGCFollow follow = (UGCFollow) item;
                if (activity == null || follow == null) {
                    return;
                }

                // A missing id or the id "0" skips both the navigation and the tracking.
                if (follow.mUserId == null || "0".equals(follow.mUserId)) {
                    return;
                }

                NavigationUtils.openUserInfoById(activity, follow.mUserId, "SEARCH");
                Map<String,String>map = new HashMap<>();
                map.put("avatar_id",follow.mUserId);
                map.put("avatar_title",follow.mUserName);
                // Reports a 1-based position. The int addition runs before the string
                // concatenation, so position 0 gives "1".
                map.put("feed_pos", position + 1 + "");
                trackEvent("content","avatar",map);
            }

        });
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addFooterView(footerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollCallback(new RecyclerViewWithHeaderAndFooter.ScrollCallback() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onReachTop() {
            }

            @Override
            public void onReachBottom() {
                // Reaching the bottom only asks for more; loadMore applies its own guards.
                loadMore();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrolledUp(RecyclerView recyclerView, int dy) {
            }

            @Override
            public void onScrolledDown(RecyclerView recyclerView, int dy) {
            }

            @Override
            public void onLoadMore() {
            }
        });
        if (activity != null) {
            // The search field belongs to the activity's layout; routing its editor actions here
            // makes the keyboard's search key start a search.
            searchInput = activity.findViewById(R.id.etSearchInput);
            searchInput.setOnEditorActionListener(this);
        }
    }

    private void initFacebookEntry() {
        facebookEntry = rootView.findViewById(R.id.search_facebook_entry);
        // The entry starts hidden; onEditorAction hides it again when a search starts.
        facebookEntry.setVisibility(View.GONE);
        facebookEntry.setOnClickListener(this);
        if (getActivity() != null) {
            swipeBackLayout = SwipeBackManager.getInstance().getSwipeBackLayout(getActivity());
            // rootView is added to swipe-back's ignored views, and onDestroy removes it again.
            swipeBackLayout.addIgnoredView(rootView);
        }
    }

    // request types: 0 = first load, 1 = refresh, 3 = load more
    protected boolean updateLoadState(int requestType) {
        switch (requestType) {
            case 0:
                if (statusView != null) {
                    statusView.showLoading();
                }

                page = 1;
                break;
            case 1:
                page = 1;
                break;
            case 3:
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (!hasMore) {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                    return false;
                } else {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Runs after every response. For types 0, 1 and 3, the footer is hidden entirely when this
     * response added nothing and hasMore is false. Otherwise the footer stays visible with its
     * spinner INVISIBLE, which keeps the space and lets loadMore run again. For example, a
     * load-more returning 0 rows with hasMore false gives a GONE footer. Unknown types leave the
     * footer untouched.
     */
    protected void updateFooter(int requestType, int count) {
        boolean processed = false;
        switch (requestType) {
            case 0:
                processed = true;
                break;
            case 1:
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                processed = true;
                break;
            case 3:
                if (loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                processed = true;
                break;
        }
        if (processed) {
            if (count <= 0 && !hasMore) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (footerView != null) {
                    footerView.setVisibility(View.GONE);
                }
            } else {
                if (loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                if (footerView != null) {
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Chooses empty or content from the adapter's total data count, not from this response's
     * count. A load-more that adds zero rows therefore still shows content when earlier rows
     * exist.
     */
    protected void onDataLoaded(int requestType, int count) {
        if (adapter != null && statusView != null) {
            if (adapter.getDataCount() <= 0) {
                statusView.showEmpty();
            } else {
                statusView.showContent();
            }
        }
        updateFooter(requestType, count);
    }

    /**
     * Shows the error screen only when nothing has loaded yet; otherwise the list stays and a
     * toast reports the failure. Passing a count of 0 hides the footer when hasMore is false.
     */
    protected void onLoadError(int requestType) {
        if (adapter != null && statusView != null) {
            if (adapter.getDataCount() <= 0) {
                statusView.showError();
            } else {
                statusView.showContent();
            }
        }
        updateFooter(requestType, 0);
        ToastUtils.showToastRes(R.string.g_network_error);
    }

    protected void loadMore() {
        // Skipped while a search is running, while the spinner is VISIBLE (a load-more is
        // underway), or when the network is unavailable.
        if (loading || loadingView == null || loadingView.getVisibility() == View.VISIBLE || !NetworkUtils.isNetworkAvailable()) {
            return;
        }

        searchUsers(3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later callbacks check this flag so they do not touch views of a destroyed layout.
        viewDestroyed = true;
        statusView = null;
        rootView = null;
    }

    protected void showEmptyText(View rootView) {
        TextView messageView = rootView.findViewById(R.id.tv_message);
        messageView.setText(R.string.ugc_search_no_result);
    }

    protected void searchUsers(int requestType) {
        // updateLoadState runs first, so its page reset and footer changes happen before any other
        // check.
        if (!updateLoadState(requestType)) {
            return;
        }

        if(searchInput == null){
            return;
        }

        loading = true;
        RequestParams params = new RequestParams();
        // page is 1 for types 0 and 1, or the value handleFollowResult left for type 3. Each
        // request asks for 20 rows matching the raw input text.
        params.putParam("page", "" + page);
        params.putParam("pageSize", "" + 20);
        params.putParam("user", searchInput.getText().toString());
        GatewayApi.searchUsers(params, new ResponseCallback<UGCFollowModel>() {
            @Override
            public void onSuccess(UGCFollowModel followModel) {
                refreshLayout.finishRefresh();
                try {
                    KeyboardUtils.hideKeyboard(searchInput, activity);
                    loading = false;
                    // loading is cleared before this check, so a later fragment view is not
                    // blocked by a stale flag.
                    if (viewDestroyed) {
                        return;
                    }

                    // Storing the request type on the model lets handleFollowResult decide between
                    // replacing and appending.
                    followModel.requestType = requestType;
                    // No matching users means the fallback feed replaces the list instead.
                    if (followModel.getData().followList == null || followModel.getData().followList.size() == 0) {
                        fetchFeed(followModel.requestType);
                    } else {
                        handleFollowResult(followModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onDataLoaded(requestType, 0);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed user search also falls back to the feed; the error UI appears only if
                // the feed request fails too.
                fetchFeed(requestType);
            }
        });
    }

    /**
     * Always replaces the whole list: page goes back to 1 and hasMore to false, so no load-more
     * follows a feed result.
     */
    private void fetchFeed(int requestType) {
        GatewayApi.getSearchFeed(new ResponseCallback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse feedResponse) {
                page = 1;
                hasMore = false;
                items.clear();

                // With no entities, the list is cleared but the adapter is not given new data
                // before the result is reported with count 0.
                if (feedResponse.entities == null) {
                    onDataLoaded(requestType, 0);
                    return;
                }
                //先加head
                items.add(Integer.valueOf(UgcSearchAdapter.ViewType.NO_MORE));
                for (Entity entity : feedResponse.entities) {
                    EntityWrapper wrapper = new EntityWrapper(entity);
                    // Each wrapper carries the response's recoid.
                    wrapper.getCustomInfo().setRecoid(feedResponse.recoid);
                    items.add(wrapper);
                }
                adapter.setData(items);
                // Asks the exposure manager to check again now that the adapter holds new rows.
                ExposureManager.getInstance().markNeedCheck();
                // The count includes the marker, so a response with 5 entities reports 6.
                int count = items != null ? items.size() : 0;
                onDataLoaded(requestType, count);

            }

            @Override
            public void onError(Throwable throwable) {
                refreshLayout.finishRefresh();
                loading = false;
                if (viewDestroyed) {
                    return;
                }
                onLoadError(requestType);
            }
        });
    }

    private void handleFollowResult(UGCFollowModel followModel) {
        List<UGCFollow> list = followModel.getData().followList;
        // The next page is the server's page plus one: a response for page 1 makes the next
        // load-more ask for page 2.
        page = followModel.getPage() + 1;
        hasMore = followModel.isHasMore();
        // First loads and refreshes replace the list. Load-more appends the rows both to items and
        // to the adapter.
        if (followModel.requestType == 0 || followModel.requestType == 1) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            adapter.setData(items);
        } else {
            if (list != null) {
                items.addAll(list);
                adapter.addData(list);
            }
        }
        int count = list != null ? list.size() : 0;
        onDataLoaded(followModel.requestType, count);
    }

    public String getSourceName() {
        return "SEARCH";
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                if (getActivity() != null) {
                    KeyboardUtils.hideKeyboard(searchInput, activity);
                    getActivity().finish();

                    Map<String,String>map = new HashMap<>();
                    map.put("action_detail","button");
                    trackEvent("top","exit",map);
                }
                break;
            case R.id.search_facebook_entry:
                // With an existing token and the user_friends permission, the friends screen opens
                // directly. Otherwise a login runs behind a loading dialog.
                if (AccessToken.getCurrentAccessToken() != null && FacebookPlatform.hasPermission("user_friends")) {
                    NavigationUtils.openUGCFriends(activity, "FACEBOOK_FRIENDS_TIPS");
                } else {
                    Dialog dialog = DialogHelper.showLoading(activity, false, null);
                    ((FacebookPlatform) PlatformFactory.create(PlatformFactory.Platform.FACEBOOK, activity))
                            .login(new LoginPlatform.LoginCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult result) {
                            // Success, cancel and failure each dismiss the dialog, but only
                            // success opens the friends screen.
                            dialog.dismiss();
                            NavigationUtils.openUGCFriends(activity, "FACEBOOK_FRIENDS_TIPS");
                        }

                        @Override
                        public void onCancel() {
                            Logger.error("FbFriendsTipsPresenter", "FacebookPlatform login onCancel");
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(Exception error) {
                            Logger.error("FbFriendsTipsPresenter", "FacebookPlatform login onError");
                            dialog.dismiss();
                        }
                    });
                }
                // The click is tracked whichever branch ran.
                trackFacebookClick();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            // Both DONE and SEARCH start a fresh first-page search. Empty text consumes the action
            // without searching.
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_SEARCH: {
                if (activity != null && searchInput.getText().length() == 0) {
                    return true;
                }
                facebookEntry.setVisibility(View.GONE);
                searchUsers(0);

                Map<String, String> map = new HashMap<>();
                map.put("query", searchInput.getText().toString());
                trackEvent("top", "search", map);
                return true;
            }
            default: {
                break;
            }
        }

        // Other actions return false, which leaves them to the default handling.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exposure tracking is bound to this list here and cleared with null in onPause(), so the two
        // must stay paired.
        ExposureManager.getInstance().attach(recyclerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        ExposureManager.getInstance().attach(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when onViewCreated got far enough to create both the list and its
        // scroll listener.
        if (recyclerView != null && scrollListener != null) {
            if (swipeBackLayout != null) {
                swipeBackLayout.removeIgnoredView(rootView);
            }
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }



    /**
     * Builds a click event from a module, an action and extra arguments, and hands it to the
     * analytics reporter.
     */
    private void trackEvent(String module, String action, Map<String, String> map) {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord(module);
        event.setActionAndRecord(action);
        event.addArgs(map);
        AnalyticsReporter.reportTask(event);
    }

    /**
     * Same as trackEvent, with a fixed module and action and no extra arguments.
     */
    private void trackFacebookClick() {
        ClickEvent event = new ClickEvent();
        event.setModuleAndRecord("head");
        event.setActionAndRecord("facebook");
        AnalyticsReporter.reportTask(event);
    }
}
