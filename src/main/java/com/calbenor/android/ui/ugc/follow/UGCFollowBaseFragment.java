/*
 * Shows a user's follow or fan list with pull-to-refresh, load-more paging and a search overlay.
 * getTitle and getSourcePage are abstract, and loadData and loadSearchData have empty bodies here;
 * every load request in this class goes through these two. onCreateView reads the uid and AT-mode
 * arguments, wires the header and search views and registers a follow-state listener;
 * onViewCreated builds the main list and starts the first load. Loads are tagged 0 for first load,
 * 1 for pull refresh and 3 for load more, and handleStatus, onLoadSuccess, onLoadError and
 * updateLoadingState use that tag to drive the status view, refresh spinner and footer. The search
 * overlay slides the bar up and narrows the edit box over animDuration, while the animating and
 * inSearchMode flags keep enter and exit from overlapping.
 */
package com.calbenor.android.ui.ugc.follow;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.follow.UGCFollow;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.android.ui.widgets.recycleview.RecyclerViewWithHeaderAndFooter;
import com.calbenor.android.ui.widgets.recycleview.decoration.FirstItemOffsetDecoration;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentLinearLayoutManager;
import com.calbenor.android.ui.widgets.statelayout.MultipleStatusView;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.basefragment.lazy.LazyFragment;
import com.calbenor.base.manager.FollowManager;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.DeviceUtils;
import com.calbenor.base.util.KeyboardUtils;
import com.calbenor.base.util.RecyclerViewUtil;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.util.log.Logger;
import com.calbenor.base.util.network.NetworkUtils;
import com.calbenor.base.widget.smartrefreshlayout.SmartRefreshLayout;
import com.calbenor.base.widget.smartrefreshlayout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述:封装查询关注、粉丝结果
 */
public abstract class UGCFollowBaseFragment extends LazyFragment {
    private static final String TAG = "UGCMeFollowBaseFragment";

    /**
     * Set in onCreateView and cleared to null in onDestroyView, so lookups through it only work
     * between those two callbacks.
     */
    protected View rootView;
    protected Activity activity;

    protected RecyclerViewWithHeaderAndFooter recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected UGCFollowAdapter adapter;

    protected MultipleStatusView statusView;
    protected View loadingView;
    protected View loadMoreFooter;
    protected HeaderView headerView;

    protected SmartRefreshLayout refreshLayout;

    protected String uid;
    /**
     * Recreated as an empty list on each onViewCreated. followStateListener scans it by mUserId to
     * update follow flags.
     */
    protected List<UGCFollow> followList;
    protected boolean isAtInfo;//为true：从AT入口打开关注或粉丝列表


    //pulltoload
    protected boolean refreshing;

    /**
     * False from onViewCreated until onDestroyView sets it true.
     */
    protected boolean viewDestroyed;

    protected RelativeLayout searchBar;
    /**
     * Full width of the search edit box, read on the first enterSearch; 0 means not yet read. Both
     * width animations scale from it.
     */
    private int searchEditWidth = 0;
    protected RelativeLayout searchEditContainer;
    private RelativeLayout.LayoutParams searchEditLayoutParams;
    protected TextView cancelButton;
    private ImageView clearSearchButton;
    protected FrameLayout searchContainer;
    /**
     * True from the start of an enter or exit animation until the delayed keyboard step clears it.
     * enterSearch and exitSearch return at once while it is set.
     */
    protected boolean animating;
    /**
     * Becomes true only after the enter animation finishes (showSearchKeyboard) and false only
     * after the exit animation finishes (hideSearchKeyboard).
     */
    protected boolean inSearchMode;
    /**
     * Search bar's resting Y, recorded on the first enterSearch (0.0 means unrecorded) and used as
     * the end point when exiting.
     */
    private float searchStartY;
    private long animDuration = 300;//300ms
    /**
     * Gap in dp that is taken off the edit box width, on top of the cancel button width, while in
     * search mode.
     */
    private int searchPaddingDp = 20;
    protected EditText searchInput;

    protected boolean loadingSearchMore;
    /**
     * Starts true so the first scroll to the bottom of the search list may page. When false,
     * loadMoreSearch hides the search footer and returns.
     */
    protected boolean searchHasMore = true;
    /**
     * When false, handleStatus(3) hides the footer and returns false. updateLoadingState also
     * hides the footer when size is 0 as well.
     */
    protected boolean hasMore = true;
    /**
     * Reset to 1 by every non-empty text change and by exitSearch.
     */
    protected int searchPage = 1;
    /**
     * Reset to 1 by handleStatus for eventType 0 and 1.
     */
    protected int page = 1;
    protected RecyclerViewWithHeaderAndFooter searchRecyclerView;
    protected View footerLoadingView;
    protected View footerView;
    protected UGCFollowAdapter searchAdapter;
    protected List<UGCFollow> searchResults;

    /**
     * Last keyword sent to loadSearchData(1); a text change equal to it loads nothing. exitSearch
     * resets it to empty, so the same keyword searches again next time.
     */
    private String lastKeyword = "";
    protected View searchEmptyView;

    /**
     * Visible only while in search mode; a tap on it calls exitSearch.
     */
    protected View clickMask;

    protected IUserManager userManager;

    /**
     * Order matters here. initArguments must run before initSearchViews, which reads uid and
     * isAtInfo, and initSearchViews before initSearchList, which uses the searchRecyclerView found
     * there. The follow listener registered here is removed in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ugc_me_follow_fragment, container, false);
        userManager = ServiceRegistry.getUserManager();
        activity = getActivity();
        initArguments();
        initSearchViews();
        initSearchList();
        ServiceRegistry.getFollowManager().addFollowStateListener(followStateListener);
        return rootView;
    }

    private void initArguments() {
        // With no Bundle, uid keeps its default null and isAtInfo stays false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
            isAtInfo = bundle.getBoolean("is_at_info");
        }
    }

    /**
     * Runs after onCreateView, so uid, isAtInfo and the search views are already set. It ends by
     * starting the first load with loadData(0, "normal").
     */
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        viewDestroyed = false;
        followList = new ArrayList<>();
        statusView = rootView.findViewById(R.id.state_layout);
        statusView.setOnMultipleStatusListener(new MultipleStatusView.OnMultipleStatusListener() {
            @Override
            public void onEmptyView(View emptyView) {
                Logger.debug(TAG, "OnEmptyViewListener");
                // Each time the empty state is shown, the no-result message text is set again.
                showNoSearchResult(emptyView);
            }

            @Override
            public void onErrorView(View errorView) {
                Logger.debug(TAG, "onErrorViewListener");
                errorView.findViewById(R.id.tv_retry).setOnClickListener((v) -> {
                    // A tap while refreshing is true does nothing. Otherwise it repeats the
                    // first-load request, eventType 0.
                    if (!refreshing) {
                        loadData(0, "retry");
                    }
                });
            }

            @Override
            public void onContentView(View contentView) {
                Logger.debug(TAG, "onContentViewListener");
                refreshLayout = contentView.findViewById(R.id.pullRefreshLayout);
                recyclerView = contentView.findViewById(R.id.rv_ugc_videos);
            }
        });
        //show each state once so the listener binds the views of each state
        statusView.showEmpty();
        statusView.showError();
        statusView.showContent();

        // Inflated with a null parent, so its LayoutParams are set explicitly before it becomes
        // the adapter footer. The loadingView inside it also serves as the busy marker checked by
        // loadMoreOnScroll.
        loadMoreFooter = LayoutInflater.from(getContext()).inflate(R.layout.loading_more_lottie_footer, null);
        loadingView = loadMoreFooter.findViewById(R.id.loading_view);
        layoutManager = new WrapContentLinearLayoutManager(getContext());
        // recyclerView and refreshLayout are assigned only inside onContentView(),
        // so they must already be set by the state calls above before this line runs.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new FirstItemOffsetDecoration(ScreenUtils.dpToPx(1.0F), 0));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setMoveDuration(300L);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);
        // Both list adapters receive getSourcePage() as their viewerId argument.
        adapter = new UGCFollowAdapter(getSourcePage(), isAtInfo);
        adapter.setOnItemClickListener((ugcFollow, position) -> {
            // In AT mode, an entry whose itemType is not -1 is returned to the calling activity as
            // user_id, user_name and user_image with RESULT_OK, and the activity finishes. An
            // entry with itemType -1, or any entry outside AT mode, falls through to the profile
            // branch.
            if (activity != null && isAtInfo && ugcFollow.itemType != -1) {//AT关注或粉丝列表点击
                Intent intent = new Intent();
                intent.putExtra("user_id", ugcFollow.mUserId);
                intent.putExtra("user_name", ugcFollow.mUserName);
                intent.putExtra("user_image", ugcFollow.mUserAvatar);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (activity != null && ugcFollow != null && ugcFollow.mUserId != null && !"0".equals(ugcFollow.mUserId)) {
                NavigationUtils.openUserInfoById(activity, ugcFollow.mUserId, getSourcePage());
                //普通点击
                ClickEvent event = new ClickEvent();
                event.setModule("content");
                event.setAction("avatar");
                event.addArg("avatar_id", ugcFollow.mUserId);
                event.addArg("avatar_title", ugcFollow.mUserName);
                event.addArg("feed_pos", "" + (position + 1));
                AnalyticsReporter.report(event);
            }
        });
        loadMoreFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addFooterView(loadMoreFooter);
        recyclerView.setAdapter(adapter);
        // Only onLoadMore acts here; it requests the next page through loadMoreOnScroll with
        // "scroll_to_bottom" as the trigger name.
        recyclerView.setOnScrollCallback(new RecyclerViewWithHeaderAndFooter.ScrollCallback() {
            @Override
            public void onScrolledDown(RecyclerView recyclerView, int itemCount) {
            }

            @Override
            public void onLoadMore() {
                loadMoreOnScroll("scroll_to_bottom");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolledUp(RecyclerView rv, int itemCount) {

            }

            @Override
            public void onReachTop() {

            }

            @Override
            public void onReachBottom() {

            }
        });
        // A pull while a load is running or with no network starts no second load. The else branch
        // only calls refreshLayout.finishRefresh().
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout2 -> {
            if (!refreshing && NetworkUtils.isNetworkAvailable()) {
                loadData(1, "pull");
            } else {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }
        });
        loadData(0, "normal");
    }

    private void initSearchViews() {
        headerView = rootView.findViewById(R.id.header_view);
        headerView.setTitle(getTitle());
        // A header tap calls scrollToTopOrRefresh, which reads recyclerView and refreshLayout.
        // Those are set only in onViewCreated, which runs after this method.
        headerView.setOnClickListener(v -> {
            scrollToTopOrRefresh();
        });
        // Finishes the activity and then logs a top/exit button click. Nothing happens once the
        // fragment has no activity.
        headerView.setBackClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
                //普通点击
                ClickEvent event = new ClickEvent();
                event.setModule("top");
                event.setAction("exit");
                event.addArg("action_detail", "button");
                AnalyticsReporter.report(event);
            }
        });
        searchBar = rootView.findViewById(R.id.rlSearch);
        searchEditContainer = rootView.findViewById(R.id.rlSearchEdit);
        // This one LayoutParams object is kept and changed by both width animations, then
        // reapplied with setLayoutParams so the box relays out each frame.
        searchEditLayoutParams = (RelativeLayout.LayoutParams) searchEditContainer.getLayoutParams();
        searchBar.setOnClickListener(v -> {
            enterSearch();
        });
        // Needs a "uid" argument, which initArguments sets before this runs. The search bar is
        // shown only when uid equals userManager.getUid() or in AT mode. Other lists get a
        // 4dp header elevation, only on Lollipop and later where setElevation exists.
        if (!uid.equals(userManager.getUid()) && !isAtInfo) {//他人关注或者粉丝列表不显示搜索按钮
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                headerView.setElevation(ScreenUtils.dpToPx(4.0F));
        } else {
            searchBar.setVisibility(View.VISIBLE);
        }
        cancelButton = rootView.findViewById(R.id.tvCancel);
        cancelButton.setOnClickListener(v -> {
            exitSearch();
        });
        cancelButton.setVisibility(View.GONE);
        searchContainer = rootView.findViewById(R.id.search_container);
        // Runs once, on the header's first layout, because it removes itself before acting. The
        // search container's height becomes the screen height minus the measured header height
        // minus the visible top from DeviceUtils.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                searchContainer.getLayoutParams().height = ScreenUtils.getScreenHeight() - headerView.getMeasuredHeight() - DeviceUtils.getVisibleTop(getActivity());
                searchContainer.requestLayout();
            }
        });
        // The search container starts 44dp above its laid-out position.
        searchContainer.setY(-ScreenUtils.dpToPx(44.0F));
        searchInput = rootView.findViewById(R.id.etSearchInput);
        // The input starts non-focusable, so a tap fires the click listener and enters search
        // instead of focusing the field. showSearchKeyboard makes it focusable once the enter
        // animation is done.
        searchInput.setClickable(true);
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        searchInput.setOnClickListener(v -> {
            enterSearch();
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(searchInput, getActivity());
                }
                // Returning false leaves the IME action to its default handling after the keyboard
                // is hidden.
                return false;
            }
        });
        clearSearchButton = rootView.findViewById(R.id.ivSearchClear);
        clearSearchButton.setOnClickListener(v -> {
            // Clearing the text fires afterTextChanged with empty text, which only hides this
            // button and starts no search.
            searchInput.setText("");
        });
        clearSearchButton.setVisibility(View.INVISIBLE);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text resets searchPage to 1 but loads only when it differs from
                // lastKeyword. For example, after "ab" was searched, editing back to "ab" loads
                // nothing while "abc" calls loadSearchData(1).
                if (TextUtils.isEmpty(s)) {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    searchPage = 1;
                    if (!lastKeyword.equals(s.toString())) {
                        loadSearchData(1);
                        // Stored after the call, so the next change is compared with the keyword
                        // just requested.
                        lastKeyword = s.toString();
                    }
                }
            }
        });
        searchRecyclerView = rootView.findViewById(R.id.mSearchRecyclerView);
        searchEmptyView = rootView.findViewById(R.id.search_empty);
        clickMask = rootView.findViewById(R.id.viewClick);
        clickMask.setOnClickListener(v -> {
            exitSearch();
        });
    }

    /**
     * Builds the search list like the main list, but with its own adapter and footer. Its
     * load-more goes through loadMoreSearch, and upward drags hide the keyboard.
     */
    private void initSearchList() {
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext());
        searchRecyclerView.setLayoutManager(manager);
        searchRecyclerView.addItemDecoration(new FirstItemOffsetDecoration(ScreenUtils.dpToPx(1.0F), 0));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setMoveDuration(300L);
        searchRecyclerView.setItemAnimator(itemAnimator);
        searchRecyclerView.setHasFixedSize(true);
        searchResults = new ArrayList<>();
        searchAdapter = new UGCFollowAdapter(getSourcePage(), isAtInfo);
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.loading_more_lottie_footer, null);
        footerLoadingView = footerView.findViewById(R.id.loading_view);
        searchAdapter.addFooterView(footerView);
        searchRecyclerView.setAdapter(searchAdapter);
        searchRecyclerView.setOnScrollCallback(new RecyclerViewWithHeaderAndFooter.ScrollCallback() {
            @Override
            public void onScrolledDown(RecyclerView recyclerView, int itemCount) {
            }

            @Override
            public void onLoadMore() {
                loadMoreSearch();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //当搜索列表上下滑动时键盘收起(搜索列表页面定制)
                if (dy > 0) {//dy > 0，上滑
                    KeyboardUtils.hideKeyboard(searchInput, searchInput.getContext());
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolledUp(RecyclerView rv, int itemCount) {

            }

            @Override
            public void onReachTop() {

            }

            @Override
            public void onReachBottom() {

            }
        });

        searchAdapter.setOnItemClickListener((ugcFollow, position) -> {
            // In AT mode, any tapped search result is returned with only user_id and user_name and
            // RESULT_OK, and the activity finishes; this branch does not check itemType. Outside
            // AT mode, the profile opens only for a non-null id other than "0".
            if (activity != null && isAtInfo) {//AT关注或粉丝列表点击
                KeyboardUtils.hideKeyboard(searchInput, getActivity());
                Intent intent = new Intent();
                intent.putExtra("user_id", ugcFollow.mUserId);
                intent.putExtra("user_name", ugcFollow.mUserName);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (activity != null && ugcFollow != null && ugcFollow.mUserId != null && !"0".equals(ugcFollow.mUserId)) {
                NavigationUtils.openUserInfoById(activity, ugcFollow.mUserId, getSourcePage());
                KeyboardUtils.hideKeyboard(searchInput, getActivity());
            }
        });
    }

    /**
     * Shown as the header title by initSearchViews.
     */
    public abstract String getTitle();

    /**
     * Passed to both adapters and to profile navigation.
     */
    public abstract String getSourcePage();

    /**
     * Reverses enterSearch. A second cancel or mask tap during the slide is ignored by the guard.
     * Search paging and the keyword are reset before the text is cleared, and inSearchMode stays
     * true until hideSearchKeyboard runs after animDuration.
     */
    public void exitSearch() {
        if (animating || !inSearchMode)
            return;
        animating = true;
        searchPage = 1;
        loadingSearchMore = false;
        lastKeyword = "";
        recyclerView.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
        clearSearchButton.setVisibility(View.GONE);
        searchInput.setText("");
        // The bar slides from the header top back to the Y recorded on the first enterSearch.
        ValueAnimator y = ValueAnimator.ofFloat(headerView.getTop(), searchStartY);
        y.addUpdateListener((animation) -> {
            searchBar.setY((float) animation.getAnimatedValue());
        });
        // The width fraction grows from the narrowed value back to 1.0. The 1f factor forces float
        // division; integer division would yield 0 and collapse the box.
        ValueAnimator width = ValueAnimator.ofFloat(
                1.0f - (cancelButton.getMeasuredWidth() + ScreenUtils.dpToPx(searchPaddingDp)) * 1f / searchEditWidth, 1.0f);
        width.addUpdateListener(animation -> {
            searchEditLayoutParams.width = (int) (searchEditWidth * (float) animation.getAnimatedValue());
            searchEditContainer.setLayoutParams(searchEditLayoutParams);
        });
        y.setDuration(animDuration);
        y.start();
        width.setDuration(animDuration);
        width.start();
        // After animDuration, hideSearchKeyboard clears animating and inSearchMode and hides the
        // keyboard.
        new Handler().postDelayed(() -> {
            hideSearchKeyboard();
        }, animDuration);
    }

    //根据status处理查询结果 (0: 首次加载, 1: 下拉刷新, 3: 加载更多)
    protected boolean handleStatus(final int eventType) {
        // eventType 0 shows the loading state and resets page, and 1 only resets page. For 3, the
        // footer is hidden and false is returned when hasMore is false; otherwise the footer is
        // shown. Any other value changes nothing and returns true.
        switch (eventType) {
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
                    if (loadMoreFooter != null) {
                        loadMoreFooter.setVisibility(View.GONE);
                    }
                    return false;
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (loadMoreFooter != null) {
                    loadMoreFooter.setVisibility(View.VISIBLE);
                }
                break;
        }
        return true;
    }

    //根据status与size更新loading状态
    protected void updateLoadingState(final int eventType, int size) {
        boolean handled = false;
        // Only eventTypes 0, 1 and 3 reach the footer update; 1 also ends the refresh spinner.
        switch (eventType) {
            case 0:
                handled = true;
                break;
            case 1:
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                handled = true;
                break;
            case 3:
                if (loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                handled = true;
                break;
        }
        if (handled) {
            // The footer stays visible, with its spinner INVISIBLE so it keeps its space, when
            // size > 0 or hasMore. For example, type 3 with size 0 and hasMore false sets both the
            // spinner and the footer to GONE.
            if (size > 0 || hasMore) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                if (loadMoreFooter != null) {
                    loadMoreFooter.setVisibility(View.VISIBLE);
                }
            } else {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (loadMoreFooter != null) {
                    loadMoreFooter.setVisibility(View.GONE);
                }
            }
        }
    }

    protected void showNoSearchResult(View emptyView) {
        // Looks up tv_message inside searchContainer and sets the no-result string on it.
        TextView message = searchContainer.findViewById(R.id.tv_message);
        message.setText(R.string.ugc_search_no_result);
    }

    /**
     * Every main-list load in this class comes here. eventType 0 comes from the first load and
     * retry, 1 from pull refresh, and 3 from loadMoreOnScroll. extraText names the trigger:
     * "normal", "retry", "pull" or "scroll_to_bottom".
     */
    protected void loadData(int eventType, String extraText) {

    }

    /**
     * Called with 1 when the keyword changes and with 3 from loadMoreSearch.
     */
    protected void loadSearchData(int eventType) {

    }

    //加载成功
    protected void onLoadSuccess(final int eventType, int size) {
        // The empty or content state depends on the adapter's data count, not on size, so an empty
        // page after earlier data keeps the content view. The null check skips the state change
        // after onDestroyView clears statusView.
        if (adapter != null && statusView != null) {
            if (adapter.getDataCount() <= 0) {
                statusView.showEmpty();
            } else {
                statusView.showContent();
            }
        }
        updateLoadingState(eventType, size);
    }

    //加载失败
    protected void onLoadError(final int eventType) {
        if (adapter != null && statusView != null) {
            // With data already showing, a failed load keeps the content view and only toasts. The
            // error view with its retry button appears only when the adapter holds no data, and
            // size 0 keeps the footer only if hasMore.
            if (adapter.getDataCount() <= 0) {
                statusView.showError();
            } else {
                statusView.showContent();
            }
        }
        updateLoadingState(eventType, 0);
        ToastUtils.showToastRes(R.string.g_network_error);
    }

    //滑动加载更多Follow
    protected synchronized void loadMoreOnScroll(String from) {
        // A visible loadingView counts as a load in progress; handleStatus(3) and
        // updateLoadingState show and hide it. The method is synchronized on the fragment, so two
        // callers cannot pass this check at the same moment.
        if (refreshing || loadingView == null || loadingView.getVisibility() == View.VISIBLE || !NetworkUtils.isNetworkAvailable())
            return;
        loadData(3, from);
    }

    //滑动加载更多搜索Follow结果
    protected synchronized void loadMoreSearch() {
        // Returns early while loadingSearchMore is set or when offline; this method does not set
        // that flag. With no more search pages, the footer is hidden and nothing loads. Otherwise
        // the footer and its spinner are shown before loadSearchData(3).
        if (loadingSearchMore || !NetworkUtils.isNetworkAvailable())//正在加载或无网络
            return;
        if (footerLoadingView != null) {
            footerLoadingView.setVisibility(View.VISIBLE);
        }
        if (!searchHasMore) {
            if (footerLoadingView != null) {
                footerLoadingView.setVisibility(View.GONE);
            }
            if (footerView != null) {
                footerView.setVisibility(View.GONE);
            }
            return;
        } else if (footerLoadingView != null) {
            footerLoadingView.setVisibility(View.VISIBLE);
        }
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
        loadSearchData(3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing statusView and rootView makes later load callbacks skip their status changes.
        // Removing the follow listener matches its registration in onCreateView.
        viewDestroyed = true;
        statusView = null;
        rootView = null;
        ServiceRegistry.getFollowManager().removeFollowStateListener(followStateListener);
    }

    public void scrollToTopOrRefresh() {
        // canScrollVertically(-1) is false when the list is already at the top, so a tap there
        // starts an automatic refresh; otherwise the list only scrolls to the top.
        if (!recyclerView.canScrollVertically(-1)) {
            refreshLayout.autoRefresh();
        } else {
            RecyclerViewUtil.scrollToTop(recyclerView);
        }
    }

    //点击搜索按钮
    private void enterSearch() {
        // Returns while animating or already in search. The main list hides at once, the bar
        // slides up to the header's top, and the edit box narrows to make room for the cancel
        // button.
        if (animating || inSearchMode)
            return;
        cancelButton.setVisibility(View.VISIBLE);
        animating = true;
        recyclerView.setVisibility(View.GONE);
        // Width and resting Y are read only on the first entry, while the box is full width and
        // the bar is at rest.
        if (searchEditWidth == 0) {
            searchEditWidth = searchEditContainer.getWidth();
        }
        if (searchStartY == 0.0f) {
            searchStartY = searchBar.getY();
        }
        ValueAnimator y = ValueAnimator.ofFloat(searchBar.getY(), headerView.getTop());
        y.addUpdateListener((animation) -> {
            searchBar.setY((float) animation.getAnimatedValue());
        });
        int cancelWidth = cancelButton.getMeasuredWidth();
        // The cancel button was GONE until just now and may not be measured yet. A 0 width falls
        // back to the text width from its Paint, which leaves out padding.
        if (cancelWidth == 0) {//获取不到则读取字符串计算大小
            Paint paint = cancelButton.getPaint();
            String txt = cancelButton.getText().toString();
            cancelWidth = (int) (paint.measureText(txt));
        }
        // Shrinks from 1.0 to 1 - (cancelWidth + 20dp) / searchEditWidth. For example, a 1000px
        // box with a 120px cancel button and 60px padding gives 0.82, which is 820px.
        ValueAnimator width = ValueAnimator.ofFloat(1.0f,
                1.0f - (cancelWidth + ScreenUtils.dpToPx(searchPaddingDp)) * 1f / searchEditWidth);
        width.addUpdateListener(animation -> {
            searchEditLayoutParams.width = (int) (searchEditWidth * (float) animation.getAnimatedValue());
            searchEditContainer.setLayoutParams(searchEditLayoutParams);
        });
        y.setDuration(animDuration);
        y.start();
        width.setDuration(animDuration);
        width.start();
        new Handler().postDelayed(() -> {
            showSearchKeyboard();
        }, animDuration);
    }

    public boolean isInSearchMode() {
        return inSearchMode;
    }

    private void showSearchKeyboard() {
        // Ends the enter animation. Focus is enabled before requestFocus because the input was
        // non-focusable. The keyboard is requested only while the activity exists and is not
        // finishing.
        animating = false;
        inSearchMode = true;
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.findFocus();
        if (getActivity() != null && !getActivity().isFinishing()) {
            InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (m != null)
                m.showSoftInput(searchInput, 0);
        }
        clickMask.setVisibility(View.VISIBLE);
    }

    private void hideSearchKeyboard() {
        // Undoes showSearchKeyboard and makes the input non-focusable again, so the next tap
        // enters search through its click listener.
        animating = false;
        inSearchMode = false;
        cancelButton.setVisibility(View.GONE);
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        if (getActivity() != null && !getActivity().isFinishing()) {
            KeyboardUtils.hideKeyboard(searchInput, getActivity());
        }
        clickMask.setVisibility(View.GONE);
    }

    /**
     * Created with the field, so it exists before onCreateView registers it. It acts only in
     * search mode with a non-empty followList. It sets mFollowFlag (1 following, 0 not) on the
     * first entry whose mUserId equals userId, then refreshes the main adapter; a null userId
     * matches nothing.
     */
    private FollowManager.FollowStateListener followStateListener = (isFollowing, userId) -> {
        //仅在搜索模式中需要改变按钮状态
        if (!inSearchMode || CollectionUtils.isEmpty(followList)) {
            return;
        }
        for (UGCFollow item : followList) {
            if (userId != null && userId.equals(item.mUserId)) {
                item.mFollowFlag = isFollowing ? 1 : 0;
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    };
}
