/*
 * Feeds a RecyclerView with a mixed list taken from the inherited items list. UGCFollow entries
 * become fan/author rows, EntityWrapper entries become follow-recommendation cards, and an Integer
 * equal to NO_MORE becomes a no-result tip. getContentItemViewType picks the type from the item's
 * class, and createContentViewHolder builds the matching custom view inside a holder.
 * bindContentViewHolder then casts the item back according to the holder class, so the item at a
 * position must match the type chosen for it. Recommend cards get an exposure-logging action each
 * time they are bound, while their click logging is wired once per holder.
 */
package com.calbenor.android.ui.ugc.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calbenor.android.entity.follow.UGCFollow;
import com.calbenor.android.ui.ugc.action.FeedLogUtils;
import com.calbenor.android.ui.widgets.FollowRecommendView;
import com.calbenor.android.ui.widgets.item.UGCFanAuthorItem;
import com.calbenor.android.ui.widgets.item.UGCSearchNoResultTips;
import com.calbenor.android.ui.widgets.recycleview.adapter.HeaderFooterAdapter;
import com.calbenor.base.basefragment.helper.ViewTags;
import com.calbenor.base.basefragment.model.Entity;
import com.calbenor.base.basefragment.model.EntityWrapper;

public class UgcSearchAdapter extends HeaderFooterAdapter {

    /**
     * Kept as a field rather than a local, so an item of none of the three kinds reports whatever
     * type the previous call computed, starting from USER. For example, an unrecognised item that
     * follows a RECOMMEND item also reports RECOMMEND.
     */
    private int viewType = ViewType.USER;

    /**
     * Passed to every fan row when it is bound.
     */
    private String referSource;

    UgcSearchAdapter(String referSource) {
        this.referSource = referSource;
    }

    @Override
    protected int getContentItemViewType(int position) {
        if (items.get(position) instanceof UGCFollow) {
            viewType = ViewType.USER;
        } else if (items.get(position) instanceof EntityWrapper) {
            viewType = ViewType.RECOMMEND;
        } else if (items.get(position) instanceof Integer && (int) items.get(position) == ViewType.NO_MORE) {
            viewType = ViewType.NO_MORE;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.USER) {
            return new FanHolder(new UGCFanAuthorItem(parent.getContext()));
        } else if (viewType == ViewType.RECOMMEND) {
            return new RecommendHolder(new FollowRecommendView(parent.getContext()));
        } else if (viewType == ViewType.NO_MORE) {
            return new NoResultHolder(new UGCSearchNoResultTips(parent.getContext()));
        } else {
            return new FanHolder(new UGCFanAuthorItem(parent.getContext()));
        }
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With no list, holders are left as they are.
        if (items == null) {
            return;
        }
        if (holder instanceof FanHolder) {
            // The cast holds only because a FanHolder is created for the USER type, which is
            // assigned to UGCFollow items.
            UGCFollow data = (UGCFollow) items.get(position);
            ((FanHolder) holder).fanItem.bind(data, position, referSource, false);
        } else if (holder instanceof RecommendHolder) {
            final EntityWrapper wrapper = (EntityWrapper) items.get(position);
            // logAction is replaced on every bind, so a recycled holder logs the wrapper it is
            // bound to now. When it runs, it first logs the card's avatar exposure. Then, for each
            // video, it writes the card's report type and recommend reason into that video's
            // Entity in place. It then wraps the Entity in a fresh EntityWrapper carrying the
            // card's timestamp and recoid, and logs that wrapper.
            wrapper.getExposureInfo().logAction = () -> {
                FeedLogUtils.logCardAvatarExposure(wrapper);
                // A card without a video list logs only the avatar exposure.
                if (wrapper.getVideoList() == null) {
                    return;
                }
                for (int i = 0; i < wrapper.getVideoList().size(); i++) {
                    Entity entity = wrapper.getVideoList().get(i);
                    entity.reportType = wrapper.getReportType();
                    entity.recommendReason = wrapper.getEntity().recommendReason;
                    EntityWrapper entityWrapper = new EntityWrapper(entity);
                    entityWrapper.setTimestamp(wrapper.getTimestamp());
                    // The position is the video's index within the card, not its adapter position.
                    entityWrapper.setPosition(i);
                    entityWrapper.getCustomInfo().setRecoid(wrapper.getCustomInfo().getRecoid());
                    FeedLogUtils.logFollowClick(entityWrapper, false);
                }
            };
            ((RecommendHolder) holder).recommendView.bind(wrapper);
            ((RecommendHolder) holder).recommendView.setFollowScene("MAIN_FOLLOW");
            // Records the bound wrapper on the view through ViewTags.
            ViewTags.setModel(((RecommendHolder) holder).recommendView, wrapper);
        }
    }

    /**
     * A recommend card's pending cover and avatar loads are cancelled as its holder is recycled,
     * before it can be rebound to another item.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The base class runs first, and then any image loads still pending on a recommend card
        // are cancelled.
        super.onViewRecycled(holder);
        if (holder instanceof RecommendHolder) {
            ((RecommendHolder) holder).recommendView.cancelImageLoads();
        }
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    private static class FanHolder extends RecyclerView.ViewHolder {
        private UGCFanAuthorItem fanItem;

        private FanHolder(View itemView) {
            super(itemView);
            // The cast requires the item view to be a UGCFanAuthorItem, which
            // createContentViewHolder guarantees.
            fanItem = (UGCFanAuthorItem) itemView;
        }
    }

    private static class RecommendHolder extends RecyclerView.ViewHolder {
        private FollowRecommendView recommendView;

        private RecommendHolder(View itemView) {
            super(itemView);
            recommendView = (FollowRecommendView) itemView;
            // Set once per holder, this listener reads the wrapper handed over by the view, so it
            // needs no rebinding. A follow click logs a sub exposure, an item click logs a follow
            // exposure, and a card click logs an avatar exposure.
            recommendView.setLogClickListener(new FollowRecommendView.RecommendListener() {
                @Override
                public void onFollowClick(EntityWrapper wrapper) {
                    FeedLogUtils.logSubExposure(wrapper, true);
                }

                @Override
                public void onItemClick(EntityWrapper wrapper) {
                    FeedLogUtils.logFollowExposure(wrapper);
                }

                @Override
                public void onCardClick(EntityWrapper wrapper) {
                    FeedLogUtils.logAvatarExposure(wrapper, true);
                }
            });
        }
    }

    /**
     * Nothing is bound to this holder in bindContentViewHolder.
     */
    private static class NoResultHolder extends RecyclerView.ViewHolder {
        private NoResultHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * These values serve as view types, and NO_MORE also serves as the Integer marker placed in
     * the item list.
     */
    public static class ViewType {
        public static final int USER = 0x01;
        public static final int RECOMMEND = 0x02;
        public static final int NO_MORE = 0x03;
    }
}
