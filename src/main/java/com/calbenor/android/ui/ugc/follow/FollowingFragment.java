/*
 * Pages through the accounts that a given uid follows. It also runs a separate keyword search over
 * them, and each path fills its own list and adapter from gateway responses. loadData and
 * loadSearchData each send a 20-item page request built from a stored page counter. Their
 * callbacks stamp the request type onto the model and pass it to onFollowDataLoaded or
 * onSearchDataLoaded. Those handlers set the counter to the returned page plus one, record whether
 * more pages exist, and either rebuild the list (types 0 and 1) or append to it. When isAtInfo is
 * set, a rebuilt following list starts with rows made from stored @ data.
 */
package com.calbenor.android.ui.ugc.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.android.record.bean.AtUidsBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbenor.android.R;
import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.entity.follow.UGCFollow;
import com.calbenor.android.entity.follow.UGCFollowModel;
import com.calbenor.base.net.RequestParams;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowingFragment extends UGCFollowBaseFragment {

    /**
     * The uid and the @-mode flag go into a Bundle rather than fields, so they survive the system
     * recreating the fragment.
     */
    public static FollowingFragment newInstance(String uid, boolean isAtInfo) {
        FollowingFragment fragment = new FollowingFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putBoolean("is_at_info", isAtInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super's return value is dropped, and the rootView field is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected void showNoSearchResult(View view) {
        // Keeps the base empty view and only swaps its message for the following-specific text.
        // The view must contain R.id.tv_message, or setText is called on null.
        super.showNoSearchResult(view);
        TextView textView = (TextView) view.findViewById(R.id.tv_message);
        textView.setText(R.string.ugc_me_following_empty);
    }

    @Override
    protected void loadData(final int type, String lastId) {
        // A request is sent only when handleStatus(type) returns true; otherwise the call does
        // nothing.
        if (handleStatus(type)) {
            refreshing = true;
            RequestParams url = new RequestParams();
            // searchPage is the next page to ask for. After page 3 arrives, onFollowDataLoaded
            // sets it to 4.
            url.putParam("page", searchPage + "");
            url.putParam("pageSize", "20");
            // guestUid is the uid field, so the list shows whom that user follows.
            url.putParam("guestUid", uid);
            GatewayApi.listFollowing(url, new ResponseCallback<UGCFollowModel>() {
                @Override
                public void onSuccess(UGCFollowModel data) {
                    // The refresh indicator is stopped before the data is applied, so it ends even
                    // if applying throws.
                    refreshLayout.finishRefresh();
                    // An exception while applying the data is handled like a network error:
                    // refreshing is cleared and, if the view still exists, onLoadError runs for
                    // this type.
                    try {
                        // The type captured from the outer call rides on the model so
                        // onFollowDataLoaded can choose between rebuilding and appending.
                        data.requestType = type;
                        onFollowDataLoaded(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshing = false;
                        if (!viewDestroyed) {
                            onLoadError(type);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Mirrors the failure path of onSuccess: the indicator stops, the flag clears,
                    // and the error is reported only while the view exists.
                    refreshLayout.finishRefresh();
                    refreshing = false;
                    if (!viewDestroyed) {
                        onLoadError(type);
                    }
                }
            });
        }
    }

    private void onFollowDataLoaded(UGCFollowModel followModel) {
        // Cleared first, so the flag resets even when the view is already destroyed and nothing
        // else runs.
        refreshing = false;

        if (!viewDestroyed) {
            if (followModel != null) {
                try {
                    int requestType = followModel.requestType;
                    List<UGCFollow> followList = new ArrayList<>();
                    // With no data block the local list stays empty. If the block exists but its
                    // followList is null, the local becomes null, which is why the later steps
                    // check for null.
                    if (followModel.getData() != null) {
                        followList = followModel.getData().followList;
                    }
                    searchPage = followModel.getPage() + 1;
                    hasMore = followModel.isHasMore();
                    // Types 0 and 1 rebuild the list: the stored @ rows come first, then the
                    // server page. Other types append only the new page, to both followList and the
                    // adapter.
                    if (requestType == 0 || requestType == 1) {
                        // Qualified with FollowingFragment.this because the local followList
                        // shadows the field. The field holds every row shown; the local holds only
                        // this page.
                        FollowingFragment.this.followList.clear();
                        // Example: in @ mode with two stored users the rows become [recent header,
                        // user A, user B, all header], then the server page. With nothing stored,
                        // follows is null and only the page is added.
                        List<UGCFollow> follows = initArguments();
                        if (!CollectionUtils.isEmpty(follows)) {
                            FollowingFragment.this.followList.addAll(follows);
                        }
                        if (followList != null) {
                            FollowingFragment.this.followList.addAll(followList);
                        }
                        adapter.setData(FollowingFragment.this.followList);
                    } else {
                        if (followList != null) {
                            FollowingFragment.this.followList.addAll(followList);
                            adapter.addData(followList);
                        }
                    }
                    // The count passed is this page's size only, not counting any @ rows; a null
                    // page counts as 0.
                    onLoadSuccess(requestType, followList != null ? followList.size() : 0);
                } catch (Exception e) {
                    // If applying the data throws, the load is still reported as a success with 0
                    // items rather than as an error.
                    onLoadSuccess(followModel.requestType, 0);
                }
            } else {
                onLoadError(followModel.requestType);
            }
        }
    }

    /**
     * Builds the @-mode rows from the JSON list stored under "pre_key_record_at_friends": a header
     * row, one row per stored user with id, name and avatar, then a second header. Header rows
     * carry only a name and itemType -1. Returns null when isAtInfo is false, nothing is stored,
     * or the parsed list is empty. A malformed stored string makes Gson throw, and the catch in
     * onFollowDataLoaded turns that into a zero-item success.
     */
    private List<UGCFollow> initArguments() {
        List<UGCFollow> result = null;
        if (isAtInfo) {
            String atUidInfo = SpUtil.getString("pre_key_record_at_friends", "");
            if (!CollectionUtils.isEmpty(atUidInfo)) {//获取@的信息列表
                Gson gson = new Gson();
                List<AtUidsBean> atUidsBeanList = gson.fromJson(atUidInfo, new TypeToken<List<AtUidsBean>>() {
                }.getType());
                if (!CollectionUtils.isEmpty(atUidsBeanList)) {
                    result = new ArrayList<>();
                    UGCFollow uid;
                    uid = new UGCFollow();
                    uid.mUserName = getString(R.string.record_hash_tag_title_recent);
                    uid.itemType = -1;
                    result.add(uid);
                    for (AtUidsBean atUidsBean : atUidsBeanList) {
                        uid = new UGCFollow();
                        uid.mUserId = atUidsBean.getUserId();
                        uid.mUserName = atUidsBean.getUserName();
                        uid.mUserAvatar = atUidsBean.getUserImage();
                        result.add(uid);
                    }

                    uid = new UGCFollow();
                    uid.mUserName = getString(R.string.record_hash_tag_title_all);
                    uid.itemType = -1;
                    result.add(uid);
                }
            }
        }
        return result;
    }

    @Override
    protected void loadSearchData(final int type) {
        // The search runs only when there is a current user and search mode is on; otherwise the
        // call is ignored.
        if (userManager.getUser() == null || !inSearchMode) {
            return;
        }
        // Every exit path of both callbacks below clears this flag again.
        loadingSearchMore = true;
        // The keyword is read from the input when the request is sent, not when the response
        // arrives.
        final String keyword = searchInput.getText().toString();

        RequestParams params = new RequestParams();
        // page is the search counter, kept apart from searchPage, which the following list uses.
        // onSearchDataLoaded sets it to the returned page plus one.
        params.putParam("page", page + "");
        params.putParam("pageSize", "20");
        params.putParam("paging", "true");
        params.putParam("query", keyword);
        GatewayApi.searchFollowing(params, new ResponseCallback<UGCFollowModel>() {
            @Override
            public void onSuccess(UGCFollowModel followModel) {
                try {
                    loadingSearchMore = false;
                    // Responses that arrive after search mode was left, during an animation, after
                    // the view was destroyed, or with no model are dropped. The loading flag has
                    // already been cleared above.
                    if (!inSearchMode || animating || viewDestroyed || followModel == null) {
                        return;
                    }
                    followModel.requestType = type;
                    onSearchDataLoaded(followModel);
                } catch (Exception e) {
                    loadingSearchMore = false;

                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable t) {
                loadingSearchMore = false;
                // On failure the search area stays visible but shows the empty view in place of
                // the results list.
                searchContainer.setVisibility(View.VISIBLE);
                searchRecyclerView.setVisibility(View.GONE);
                searchEmptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void onSearchDataLoaded(UGCFollowModel followModel) {
        if (viewDestroyed || followModel == null) {
            return;
        }

        int requestType = followModel.requestType;
        List<UGCFollow> followList = new ArrayList<>();
        if (followModel.getData() != null) {
            followList = followModel.getData().followList;
        }

        page = followModel.getPage() + 1;
        searchHasMore = followModel.isHasMore();

        if (requestType == 0 || requestType == 1) {
            // A rebuild scrolls to the top before replacing the results, so the new first page is
            // shown from its start.
            searchRecyclerView.scrollToPosition(0);
            searchResults.clear();
            if (followList != null) {
                searchResults.addAll(followList);
            }
            searchAdapter.setData(searchResults);
        } else {
            if (followList != null) {
                searchResults.addAll(followList);
                searchAdapter.addData(followList);
            }
        }

        searchContainer.setVisibility(View.VISIBLE);
        // Visibility follows the accumulated results, not just this page. An empty appended page
        // leaves earlier results showing. The click mask appears only when there are no results,
        // and the footer is hidden after every search load.
        searchRecyclerView.setVisibility(searchResults.isEmpty() ? View.GONE : View.VISIBLE);
        searchEmptyView.setVisibility(searchResults.isEmpty() ? View.VISIBLE : View.GONE);
        clickMask.setVisibility(!searchResults.isEmpty() ? View.GONE: View.VISIBLE);
        footerView.setVisibility(View.GONE);
    }

    @Override
    public String getTitle() {
        // @ mode takes precedence. When activity is null, no string resource is read and a fixed
        // English title is returned.
        if (isAtInfo) {
            return getString(R.string.ugc_invite_your_following);
        } else if (activity != null) {
            return getString(R.string.ugc_me_following);
        } else {
            return "Following";
        }
    }

    @Override
    public String getSourcePage() {
        return "FOLLOWING";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
