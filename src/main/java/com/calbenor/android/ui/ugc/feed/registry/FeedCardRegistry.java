/*
 * Fills the shared CardRegistry with providers keyed by template name. Each provider inflates one
 * layout and builds a CardHolder with zero or more presenters attached. registerFeedItems must run
 * before any list asks the registry for these templates, and several keys reuse one provider
 * instance. Three templates are also passed to blockTemplate. unregisterTransientFeeds removes
 * exactly those three registrations and leaves the rest in place.
 */
package com.calbenor.android.ui.ugc.feed.registry;

import android.view.View;
import android.view.ViewGroup;

import com.calbenor.android.R;
import com.calbenor.android.ui.ugc.detail.AnonymityTipsCard;
import com.calbenor.android.ui.ugc.detail.AuthorCard;
import com.calbenor.android.ui.ugc.detail.BannerCard;
import com.calbenor.android.ui.ugc.detail.DebugCoverCard;
import com.calbenor.android.ui.ugc.detail.FeedVideoCard;
import com.calbenor.android.ui.ugc.detail.FollowRecommendCard;
import com.calbenor.android.ui.ugc.detail.HashTagCard;
import com.calbenor.android.ui.ugc.detail.NegativeFeedbackCard;
import com.calbenor.android.ui.ugc.detail.TopicRecommendCard;
import com.calbenor.android.ui.ugc.detail.UserRecommendCard;
import com.calbenor.android.ui.ugc.detail.VideoScrollCard;
import com.calbenor.android.ui.ugc.detail.ViewCountCard;
import com.calbenor.android.ui.ugc.friend.FacebookFriendFragment;
import com.calbenor.android.ui.ugc.friend.FriendsEntryFragment;
import com.calbenor.android.ui.ugc.friend.FriendsGuideFragment;
import com.calbenor.android.ui.ugc.reward.holder.RewardSingleUserHolder;
import com.calbenor.android.ui.ugc.reward.holder.RewardTopUsersHolder;
import com.calbenor.android.ui.ugc.topic.rank.TopicRankHeaderViewHolder;
import com.calbenor.android.ui.ugc.topic.rank.TopicVideoViewHolder;
import com.calbenor.android.ui.ugc.topicset.holder.TopicItemViewHolder;
import com.calbenor.android.ui.ugc.userinfo.presenter.VideoCardHolder;
import com.calbenor.android.wallet.card.MissionHeaderCard;
import com.calbenor.android.wallet.card.MissionItemCard;
import com.calbenor.android.wallet.presenter.VideoCoverHolder;
import com.calbenor.base.basefragment.card.CardHolder;
import com.calbenor.base.basefragment.card.CardProvider;
import com.calbenor.base.basefragment.card.CardRegistry;
import com.calbenor.base.util.ViewUtils;

public class FeedCardRegistry {


    /**
     * Creates every provider and registers it in one pass. In each provider, inflate returns
     * ViewUtils.inflateAs for its layout and the given parent, and createHolder wraps the root
     * view it receives.
     */
    public static void registerFeedItems() {
        // Main feed card, with video, view count, debug cover and negative feedback presenters on
        // one holder.
        CardProvider ugcFeedProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.ugc_video_feed_list_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                // Presenters are chained in order. NegativeFeedbackCard is the only one added with
                // a view id, R.id.root_constraintlayout, through the two-argument addPresenter.
                return new CardHolder(rootView)
                        .addPresenter(new FeedVideoCard())
                        .addPresenter(new ViewCountCard())
                        .addPresenter(new DebugCoverCard())
                        .addPresenter(R.id.root_constraintlayout, new NegativeFeedbackCard());
            }
        };
        CardRegistry.getInstance().registerProvider("UGC_FEED", ugcFeedProvider);
        // Uses the same layout as the main feed, but attaches only the video and view-count
        // presenters, so follow-feed cards get neither the debug cover nor negative feedback.
        CardProvider followFeedProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.ugc_video_feed_list_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView)
                    .addPresenter(new FeedVideoCard())
                    .addPresenter(new ViewCountCard());
            }
        };
        CardRegistry.getInstance().registerProvider("FOLLOW_FEED", followFeedProvider);
        // One provider instance serves three hash-tag templates, so the hot, new and rank lists
        // all build a topic_video_item card bound by TopicVideoViewHolder.
        CardProvider hashTagVideoProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.topic_video_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                // createHolder builds new presenter objects on every call, so holders made from a
                // shared provider never share presenters.
                return new CardHolder(rootView).addPresenter(new TopicVideoViewHolder());
            }
        };
        CardRegistry.getInstance().registerProvider("HASH_TAG_HOT", hashTagVideoProvider);
        CardRegistry.getInstance().registerProvider("HASH_TAG_NEW", hashTagVideoProvider);
        CardRegistry.getInstance().registerProvider("HASH_TAG_RANK", hashTagVideoProvider);

        // Video card shared by the user-video, liked-video and favorite-feed templates, with
        // VideoCardHolder as its only presenter.
        CardProvider userVideoProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.ugc_video_author_list_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new VideoCardHolder());
            }
        };
        // The same provider object is registered three times, so a change to its layout or
        // presenter affects all three templates.
        CardRegistry.getInstance().registerProvider("USER_VIDEO", userVideoProvider);
        CardRegistry.getInstance().registerProvider("LIKE_VIDEO", userVideoProvider);
        CardRegistry.getInstance().registerProvider("FAVORITE_FEED", userVideoProvider);
        // Favorite hash-tag card, registered under one key only.
        CardProvider hashTagProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.hash_tag_fav_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new HashTagCard());
            }
        };
        CardRegistry.getInstance().registerProvider("FAVORITE_HASHTAG_FEED", hashTagProvider);

        // The mission centre header and its rows use separate layouts and presenters, registered
        // under two keys.
        CardProvider missionHeaderProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.mission_header_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new MissionHeaderCard());
            }
        };
        CardRegistry.getInstance().registerProvider("MISSION_CENTER_HEADER", missionHeaderProvider);
        CardProvider missionDetailProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.mission_center_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new MissionItemCard());
            }
        };
        CardRegistry.getInstance().registerProvider("MISSION_CENTER_DETAIL", missionDetailProvider);
        // Cover card bound by VideoCoverHolder for the ACTIVITY_HOT_VIDEO template.
        CardProvider activityHotVideoProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.invite_hot_video_card_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new VideoCoverHolder());
            }
        };
        CardRegistry.getInstance().registerProvider("ACTIVITY_HOT_VIDEO", activityHotVideoProvider);
        // Follow recommendation card bound by FollowRecommendCard. Its companion tips template
        // below has no presenter.
        CardProvider followRecommendProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.ugc_follow_recommend_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new FollowRecommendCard());
            }
        };
        CardRegistry.getInstance().registerProvider("RECOMMEND_USER_FEED", followRecommendProvider);
        // A holder with no presenters shows the inflated layout as it is, and nothing in it is
        // bound to item data here.
        CardProvider followRecommendTipsProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.ugc_follow_recommend_tip_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView);
            }
        };
        CardRegistry.getInstance().registerProvider("FOLLOW_RECOMENT_TIPS", followRecommendTipsProvider);

        // Topic music lists reuse topic_video_item, the hash-tag card layout, but bind it with
        // TopicItemViewHolder instead of TopicVideoViewHolder.
        CardProvider topicMusicProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.topic_video_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new TopicItemViewHolder());
            }
        };
        CardRegistry.getInstance().registerProvider("TOPIC_MUSIC_HOT", topicMusicProvider);
        CardRegistry.getInstance().registerProvider("TOPIC_MUSIC_NEW", topicMusicProvider);


        // Likes-page rows use AuthorCard. Anonymous likes get their own layout and
        // AnonymityTipsCard under a separate key.
        CardProvider likeFeedProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.item_likes_list);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView)
                    .addPresenter(new AuthorCard());
            }
        };
        CardRegistry.getInstance().registerProvider("LIKE_PAGE", likeFeedProvider);

        CardProvider likeFeedAnonymityProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.item_likes_anonymity_list);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView)
                    .addPresenter(new AnonymityTipsCard());
            }
        };
        CardRegistry.getInstance().registerProvider("LIKE_PAGE_ANONYMITY", likeFeedAnonymityProvider);

        // One friends-entry card serves three tip templates, all bound by a FriendsEntryFragment
        // added as the presenter.
        CardProvider findFriendsProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.fb_friends_tips_layout);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new FriendsEntryFragment());
            }
        };
        CardRegistry.getInstance().registerProvider("FIND_FRIENDS_TIPS", findFriendsProvider);
        CardRegistry.getInstance().registerProvider("INVITE_FRIENDS", findFriendsProvider);
        CardRegistry.getInstance().registerProvider("FACEBOOK_FRIENDS_TIPS", findFriendsProvider);

        // Row card for third-party friend lists, bound by FacebookFriendFragment.
        CardProvider thirdPartFriendsProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.fb_friend_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new FacebookFriendFragment());
            }
        };
        CardRegistry.getInstance().registerProvider("THIRDPART_FRIENDS", thirdPartFriendsProvider);

        // Static blank card. It inflates the same topic_rank_empty_layout as TOPIC_RANK_EMPTY
        // below, but it is a separate provider that is neither blocked nor unregistered.
        CardProvider blankProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.topic_rank_empty_layout);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView);
            }
        };
        CardRegistry.getInstance().registerProvider("EMPTY_BLANK_CARD", blankProvider);

        // Guide text card shared by two templates and bound by FriendsGuideFragment.
        CardProvider notFindFriendsProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.fb_friends_guide_text_layout);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new FriendsGuideFragment());
            }
        };
        CardRegistry.getInstance().registerProvider("GUYS_INTERESTED_IN", notFindFriendsProvider);
        CardRegistry.getInstance().registerProvider("FRIENDS_USING_VAKA", notFindFriendsProvider);

        // Banner card. It is registered, then passed to blockTemplate, and
        // unregisterTransientFeeds can remove it later.
        CardProvider ugcFeedBannerProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.ugc_feed_banner_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new BannerCard());
            }
        };
        CardRegistry.getInstance().registerProvider("UGC_FEED_BANNER", ugcFeedBannerProvider);
        // blockTemplate is applied only to UGC_FEED_BANNER, RECOMMEND_USER_LIST and
        // TOPIC_RANK_EMPTY, the same three keys unregisterTransientFeeds removes.
        CardRegistry.getInstance().blockTemplate("UGC_FEED_BANNER");

        // Topic search results use TopicRecommendCard. The tips key below is a title row with no
        // presenter.
        CardProvider topicRecommendProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.ugc_topic_recommend_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new TopicRecommendCard());
            }
        };
        CardRegistry.getInstance().registerProvider("TOPIC_SCENE_SEARCH", topicRecommendProvider);
        CardProvider topicRecommendTitleProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.search_topic_recommend_tip_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView);
            }
        };
        CardRegistry.getInstance().registerProvider("TOPIC_SCENE_SEARCH_TIPS", topicRecommendTitleProvider);

        // Recommended-user list card. Like the banner, it is blocked and can be removed by
        // unregisterTransientFeeds.
        CardProvider recommendUserProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.ugc_user_recommend_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new UserRecommendCard());
            }
        };
        CardRegistry.getInstance().registerProvider("RECOMMEND_USER_LIST", recommendUserProvider);
        CardRegistry.getInstance().blockTemplate("RECOMMEND_USER_LIST");

        // Reward lists use single-user rows for the gift list template and a separate multi-user
        // header card for the chart.
        CardProvider rewardListProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.reward_user_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new RewardSingleUserHolder());
            }
        };
        CardRegistry.getInstance().registerProvider("GIFT_POP_LIST_TEMPLATE_TYPE", rewardListProvider);

        CardProvider rewardTop3Provider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.reward_users_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView).addPresenter(new RewardTopUsersHolder());
            }
        };
        CardRegistry.getInstance().registerProvider("REWARD_CHART_HEADER", rewardTop3Provider);

        // Leader-board card with two presenters: TopicRankHeaderViewHolder on the holder, and
        // VideoScrollCard added with R.id.video_scroll_view.
        CardProvider videoProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.topic_leader_board_item);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView)
                        .addPresenter(new TopicRankHeaderViewHolder())
                        .addPresenter(R.id.video_scroll_view, new VideoScrollCard());
            }
        };
        CardRegistry.getInstance().registerProvider("TOPIC_LEADER_BOARD", videoProvider);

        // Empty state for the topic rank. It is registered, blocked, and is the third key that
        // unregisterTransientFeeds clears.
        CardProvider emptyHashTagProvider = new CardProvider(){
            @Override
            protected View inflate(ViewGroup parent) {
                return ViewUtils.inflateAs(parent, R.layout.topic_rank_empty_layout);
            }

            @Override
            protected CardHolder createHolder(View rootView) {
                return new CardHolder(rootView);
            }
        };
        CardRegistry.getInstance().registerProvider("TOPIC_RANK_EMPTY", emptyHashTagProvider);
        CardRegistry.getInstance().blockTemplate("TOPIC_RANK_EMPTY");
    }

    /**
     * Removes only the three templates that registerFeedItems blocked, and every other provider
     * stays registered. Calling registerFeedItems again registers all of them once more.
     */
    public static void unregisterTransientFeeds() {
        CardRegistry.getInstance().unregisterProvider("UGC_FEED_BANNER");
        CardRegistry.getInstance().unregisterProvider("RECOMMEND_USER_LIST");
        CardRegistry.getInstance().unregisterProvider("TOPIC_RANK_EMPTY");
    }
}
