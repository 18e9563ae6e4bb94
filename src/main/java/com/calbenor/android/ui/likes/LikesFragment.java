/*
 * Shows who liked one video. The likers the caller already knows are shown as soon as the view
 * exists. loadLikes then fetches the list from GatewayApi and replaces the adapter data with the
 * known users followed by the new ones, with duplicates removed by uid. Each LikeUser is converted
 * into a UGCFollow so that UGCFollowAdapter can draw it, and tapping a row opens that user's
 * profile.
 */
package com.calbenor.android.ui.likes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.core.manager.NavigationUtils;
import com.calbenor.android.entity.follow.UGCFollow;
import com.calbenor.android.entity.like.LikeListResponse;
import com.calbenor.android.entity.like.LikeUser;
import com.calbenor.android.ui.ugc.follow.UGCFollowAdapter;
import com.calbenor.android.ui.widgets.recycleview.layoutmanager.WrapContentLinearLayoutManager;
import com.calbenor.base.net.ResponseCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Users who liked one video. The users already known to the caller come first; the loaded list
 * follows without them.
 */
public class LikesFragment extends Fragment {
    private static final String SOURCE = "LIKE";

    /**
     * Filled from the arguments bundle in onCreate; knownUsers is never null after that.
     */
    private String vid;
    private int likeCount;
    private ArrayList<LikeUser> knownUsers;
    private UGCFollowAdapter adapter;

    public static LikesFragment newInstance(String vid, int likeCount, ArrayList<LikeUser> excludeUids) {
        LikesFragment fragment = new LikesFragment();
        Bundle args = new Bundle();
        args.putString("VID", vid);
        args.putInt("LIKE_COUNT", likeCount);
        // The list is stored as a Serializable, so onCreate gets it back with an unchecked cast.
        args.putSerializable("EXCLUDEUIDS", excludeUids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            vid = args.getString("VID");
            likeCount = args.getInt("LIKE_COUNT");
            knownUsers = (ArrayList<LikeUser>) args.getSerializable("EXCLUDEUIDS");
        }
        if (knownUsers == null) {
            knownUsers = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(inflater.getContext()));
        adapter = new UGCFollowAdapter(SOURCE, false);
        adapter.setOnItemClickListener((follow, position) -> {
            // The click can arrive after detach, when getActivity returns null.
            if (getActivity() != null) {
                NavigationUtils.openUserInfoById(getActivity(), follow.mUserId, SOURCE);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setData(toFollows(knownUsers));
        loadLikes();
        return recyclerView;
    }

    private void loadLikes() {
        GatewayApi.listLikes(vid, likeCount, null, new ResponseCallback<LikeListResponse>() {
            @Override
            public void onSuccess(LikeListResponse response) {
                // adapter is null once onDestroyView has run, so a response that arrives after the
                // view is gone is dropped.
                if (adapter == null || response == null || response.getEntities() == null) {
                    return;
                }
                Set<String> known = new HashSet<>();
                List<LikeUser> users = new ArrayList<>(knownUsers);
                for (LikeUser user : knownUsers) {
                    known.add(user.getUid());
                }
                // known.add returns false for a uid already seen, which drops both the known users
                // and repeats within the response. For example, known [a, b] and response [b, c,
                // a, c, d] give [a, b, c, d].
                for (LikeUser user : response.getEntities()) {
                    if (known.add(user.getUid())) {
                        users.add(user);
                    }
                }
                // Replaces the data rather than appending, so the known users are not shown twice.
                adapter.setData(toFollows(users));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    private static List<UGCFollow> toFollows(List<LikeUser> users) {
        List<UGCFollow> follows = new ArrayList<>();
        for (LikeUser user : users) {
            // The follow flag maps to the yes/no status, and gender becomes its string form; the
            // sixth argument is always null.
            follows.add(new UGCFollow(user.getUid(), user.getUserName(), user.getIcon(),
                    user.isFollowFlag() ? UGCFollow.FOLLOW_STATUS_YES : UGCFollow.FOLLOW_STATUS_NO,
                    String.valueOf(user.getGender()), null, user.getBiography()));
        }
        return follows;
    }
}
