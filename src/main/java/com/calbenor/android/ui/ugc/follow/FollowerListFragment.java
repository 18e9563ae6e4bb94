/*
 * Shows a paged list of the followers of the user whose uid is passed in, plus a separate paged
 * search over followers. loadData sends a page request and hands the gateway response to
 * handleFollowResult, which moves the next page number and hasMore flag forward and either
 * replaces or extends the shared followList and adapter before reporting back through
 * onLoadSuccess or onLoadError. loadSearchData and handleSearchResult do the same for search, with
 * their own page counter, hasMore flag and result list, and then switch the search container,
 * list, empty view and click mask. Each network callback clears its busy flag (refreshing or
 * loadingSearchMore), and viewDestroyed checks keep late responses from touching the view.
 */
package com.calbenor.android.ui.ugc.follow;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.entity.follow.UGCFollow;
import com.calbenor.android.entity.follow.UGCFollowModel;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class FollowerListFragment extends UGCFollowBaseFragment {

    /**
     * The uid goes into the arguments bundle under "uid", which the framework keeps across
     * fragment recreation.
     */
    public static FollowerListFragment newInstance(String uid) {
        FollowerListFragment fragment = new FollowerListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ServiceRegistry.getUserManager().addUserCallback((IUserManager.UserCallback) null);
    }

    @Override
    protected void showNoSearchResult(View result) {
        super.showNoSearchResult(result);
        TextView tvMessage = (TextView) result.findViewById(R.id.tv_message);
        tvMessage.setText(R.string.ugc_me_follower_empty);
    }

    @Override
    protected void loadData(int requestType, String loadDataTag) {
        // When handleStatus rejects this request type, no request is sent and refreshing stays
        // unchanged.
        if (!handleStatus(requestType)) {
            return;
        }

        // Stays true until a callback clears it, either here or inside handleFollowResult.
        refreshing = true;
        RequestParams params = new RequestParams();
        // searchPage is the next page to fetch; handleFollowResult sets it to the response page
        // plus one, so a response for page 2 makes the next request ask for page 3.
        params.putParam("page", searchPage + "");
        params.putParam("pageSize", "20");
        params.putParam("guestUid", uid);

        GatewayApi.listFollowers(params, new ResponseCallback<UGCFollowModel>() {
            @Override
            public void onSuccess(UGCFollowModel model) {
                refreshLayout.finishRefresh();

                try {
                    // The response does not carry the request type, so it is stamped on the model
                    // here; handleFollowResult uses it to choose between replacing and appending.
                    model.requestType = requestType;
                    handleFollowResult(model);

                } catch (Exception e) {
                    // Any failure while applying the result is treated like a network error, so
                    // the busy flag is cleared and the error state is shown.
                    e.printStackTrace();

                    refreshing = false;
                    if (!viewDestroyed) {
                        onLoadError(requestType);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                refreshLayout.finishRefresh();
                refreshing = false;
                if (!viewDestroyed) {
                    onLoadError(requestType);
                }
            }
        });
    }

    private void handleFollowResult(final UGCFollowModel model) {
        refreshing = false;

        if (viewDestroyed) {
            return;
        }

        if (model != null) {
            try {
                final int requestType = model.requestType;
                List<UGCFollow> followList = model.getData().followList;
                // This runs before the switch, so even a replacing load sets the page for the
                // following append request.
                searchPage = model.getPage() + 1;
                hasMore = model.isHasMore();
                // Types 0 and 1 restart the list from this page; any other type is a load-more
                // that adds to the end.
                switch (requestType) {
                    case 0:
                    case 1:
                        FollowerListFragment.this.followList.clear();
                        if (followList != null) {
                            FollowerListFragment.this.followList.addAll(followList);
                        }
                        // The adapter is given the fragment's own list, so both hold the same
                        // items after a refresh.
                        adapter.setData(FollowerListFragment.this.followList);
                        break;
                    default:
                        if (followList != null) {
                            FollowerListFragment.this.followList.addAll(followList);
                            // Only the new page goes to addData, because the adapter already holds
                            // the earlier items.
                            adapter.addData(followList);
                        }
                        break;
                }
                // A null page counts as zero loaded items.
                onLoadSuccess(requestType, followList != null ? followList.size() : 0);
            } catch (Exception e) {
                // If parsing the model fails, the load is reported as a success with no items
                // rather than as an error.
                onLoadSuccess(model.requestType, 0);
            }
        } else {
            onLoadError(model.requestType);
        }
    }

    @Override
    protected void loadSearchData(int requestType) {
        // Search runs only with a signed-in user and while search mode is active.
        if (userManager.getUser() == null || !inSearchMode) {
            return;
        }

        loadingSearchMore = true;

        String queryName = searchInput.getText().toString();

        RequestParams params = new RequestParams();
        // This uses the search counter page, not searchPage, so browsing and searching keep
        // separate paging.
        params.putParam("page", page + "");
        params.putParam("pageSize", 20 + "");
        params.putParam("paging", "true");
        params.putParam("query", queryName);

        GatewayApi.searchFollowers(params, new ResponseCallback<UGCFollowModel>() {
            @Override
            public void onSuccess(UGCFollowModel model) {
                try {
                    loadingSearchMore = false;

                    // A response that arrives after search mode was left, during an animation, or
                    // after the view was destroyed is dropped, with only the busy flag reset.
                    if (!inSearchMode || animating || viewDestroyed) {
                        return;
                    }

                    if (model != null) {
                        model.requestType = requestType;
                        handleSearchResult(model);
                    }
                } catch (Exception e) {
                    loadingSearchMore = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingSearchMore = false;
                // On a failed request the search area stays open and shows the empty view in place
                // of the results.
                searchContainer.setVisibility(View.VISIBLE);
                searchRecyclerView.setVisibility(View.GONE);
                searchEmptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void handleSearchResult(UGCFollowModel model) {
        if (viewDestroyed || model == null) {
            return;
        }

        final int requestType = model.requestType;

        // Starts as an empty list so that a response without data still updates the page and
        // hasMore without adding items.
        List<UGCFollow> followList = new ArrayList<>();
        if (model.getData() != null) {
            followList = model.getData().followList;
        }
        page = model.getPage() + 1;
        searchHasMore = model.isHasMore();

        switch (requestType) {
            case 0:
            case 1:
                // A new search scrolls back to the top before the old results are replaced.
                searchRecyclerView.scrollToPosition(0);
                searchResults.clear();
                if (followList != null) {
                    searchResults.addAll(followList);
                }
                searchAdapter.setData(searchResults);
                break;
            default:
                if (followList != null) {
                    searchResults.addAll(followList);
                    searchAdapter.addData(followList);
                }
        }

        searchContainer.setVisibility(View.VISIBLE);
        // Visibility is based on all results gathered so far, so an empty later page keeps the
        // earlier results showing.
        searchRecyclerView.setVisibility(searchResults.isEmpty() ? View.GONE : View.VISIBLE);
        searchEmptyView.setVisibility(searchResults.isEmpty() ? View.VISIBLE : View.GONE);
        clickMask.setVisibility(searchResults.isEmpty() ? View.VISIBLE : View.GONE);
        footerView.setVisibility(View.GONE);
    }

    @Override
    public String getTitle() {
        // getString needs an attached activity, so without one a fixed English title is returned.
        if (activity != null) {
            return getString(R.string.ugc_me_follower);
        } else {
            return "Follower";
        }
    }

    @Override
    public String getSourcePage() {
        return "FOLLOWER";
    }
}
