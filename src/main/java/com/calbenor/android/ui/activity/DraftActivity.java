/*
 * Shows the user's drafts that haven't been uploaded yet in a grid, or an empty state with a
 * record button when there are none. The list is re-read from DraftManager on every resume, and
 * also whenever DraftManager calls the change listener registered in onResume and removed in
 * onDestroy. Tapping a cell opens that draft. Long-pressing offers deletion, which then reaches
 * the grid through the same listener. Exits via the header button, system back and swipe-back are
 * each reported with their own action detail.
 */
package com.calbenor.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.android.record.bean.DraftInfo;
import com.ali.android.record.bean.ToRecordExtra;
import com.ali.android.record.draft.DraftManager;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.RecordNav;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.android.R;
import com.calbenor.android.base.common.BaseFragmentActivity;
import com.calbenor.android.ui.ugc.UgcVideoHelper;
import com.calbenor.android.ui.widgets.header.HeaderView;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.image.ImageBinder;
import com.calbenor.base.widget.dialog.MoreMenuDialog;
import com.calbenor.base.widget.dialog.MenuItem;
import com.calbenor.base.widget.swipeback.SwipeBackLayout;
import com.calbenor.base.widget.swipeback.SwipeBackManager;
import com.calbenor.base.widget.swipeback.core.SwipeBackTouchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能简述:
 * 我的草稿界面
 */
public class DraftActivity extends BaseFragmentActivity {

    /**
     * Created on the first non-empty refresh and reused afterwards, so later refreshes only swap
     * its data.
     */
    private DraftAdapter draftAdapter;
    private GridView gridView;
    private Context context;
    private View blankContainer;
    private ImageView blankImage;
    private TextView blankText;
    private View blankButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc_draft_video_board);
        context = this;
        gridView = (GridView) findViewById(R.id.ugc_draft_gallery_media);

        blankContainer = findViewById(R.id.ugc_draft_blank_container);
        blankImage = (ImageView) findViewById(R.id.ugc_draft_blank_bg);
        blankText = (TextView) findViewById(R.id.ugc_draft_blank_text);
        blankButton = findViewById(R.id.ugc_draft_blank_btn);

        initHeader();

        //添加滑动返回上报
        SwipeBackManager.getInstance().getSwipeBackLayout(this).setSlideCallback(new SwipeBackLayout.SlideCallback() {
            @Override
            public void onSlide(SwipeBackTouchHelper.DragType direction) {
                trackExit("slide");
            }
        });
    }

    private void initHeader() {
        HeaderView header = (HeaderView) findViewById(R.id.ugc_draft_titlebar);
        header.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackExit("button");
                finish();
            }
        });
        header.setTitle(getString(R.string.me_page_draft));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        trackExit("system");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsReporter.reportPageView("mydraft");
        // Registered while the page is visible so deletions refresh the grid. refreshDrafts is
        // also called directly because drafts may have changed while the page was hidden.
        DraftManager.addChangeListener(recordListener);
        refreshDrafts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing sends its own PageViewEvent for "mydraft", separate from the page view reported
        // in onResume.
        PageViewEvent pageViewEvent = new PageViewEvent();
        pageViewEvent.setPage("mydraft");
        AnalyticsReporter.report(pageViewEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DraftManager.removeChangeListener(recordListener);
    }

    /**
     * A field initialised once per activity, so the same instance is passed to both
     * addChangeListener and removeChangeListener.
     */
    private DraftManager.DraftChangeListener recordListener = new DraftManager.DraftChangeListener() {
        @Override
        public void onDraftsChanged() {
            refreshDrafts();
        }
    };

    /**
     * An empty or null list switches to the blank view. Otherwise the grid is shown, and it either
     * gets its first adapter or has the existing adapter's contents replaced.
     */
    private void refreshDrafts() {
        List<DraftInfo> list = DraftManager.getUnuploadedDrafts();
        if (CollectionUtils.isEmpty(list)) {
            showBlankView();
        } else {
            gridView.setVisibility(View.VISIBLE);
            blankContainer.setVisibility(View.GONE);
            if (draftAdapter == null) {
                draftAdapter = new DraftAdapter(context, list);
                gridView.setAdapter(draftAdapter);
            } else {
                draftAdapter.replaceDrafts(list);
            }
        }
    }

    private void showBlankView() {
        gridView.setVisibility(View.GONE);
        blankContainer.setVisibility(View.VISIBLE);
        // Catching OutOfMemoryError keeps the empty state visible, possibly without its image or
        // text, if loading the drawable fails.
        try {
            blankImage.setImageResource(R.drawable.default_video_empty);
            blankText.setText(getString(R.string.ugc_draft_no_video));
        } catch (OutOfMemoryError e) {

        }
        // The blank button gets a click listener only when UgcVideoHelper.isCacheSupported() is
        // true. Otherwise tapping it does nothing.
        if (UgcVideoHelper.isCacheSupported()) {
            blankButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Video video = new Video();
                    video.setResType(1);
                    RecordNav.navigateToRecord(DraftActivity.this,
                            ToRecordExtra.builder().video(video).build());
                    trackRecordPop();
                }
            });
        }
    }

    /**
     * Builds a one-item menu. Choosing delete removes the draft through DraftManager, and the
     * change listener then refreshes the grid.
     */
    private void showDeleteMenu(final String draftId) {
        MoreMenuDialog dialog = new MoreMenuDialog(this);
        dialog.addItem(new MenuItem(R.id.menu_play_delete, R.drawable.detail_ic_delete, getString(R.string.video_detail_more_delete)));
        dialog.setMenuListener(item -> {
            if (item.getId() == R.id.menu_play_delete) {
                DraftManager.deleteDraft(draftId);
            }
        });
        dialog.show();
    }

    private void trackDraftClick(DraftInfo draft, int pos) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord("draft");
        clickEvent.setModuleAndRecord("content");
        clickEvent.addArg("video_id", draft.id);
        clickEvent.addArg("video_title", draft.title);
        // feed_pos is 1-based: the first grid cell reports "1".
        clickEvent.addArg("feed_pos", String.valueOf(pos + 1));
        AnalyticsReporter.reportTask(clickEvent);
    }

    private void trackExit(String actDetail) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord("exit");
        clickEvent.setModuleAndRecord("top");
        clickEvent.addArg("action_detail", actDetail);
        AnalyticsReporter.reportTask(clickEvent);
    }

    private void trackRecordPop() {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.setActionAndRecord("record");
        clickEvent.setModuleAndRecord("pop");
        AnalyticsReporter.reportTask(clickEvent);
    }

    /**
     * Holds its own copy of the drafts, so the list DraftManager returned can change without
     * affecting the grid until replaceDrafts is called.
     */
    private class DraftAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<DraftInfo> drafts;

        DraftAdapter(Context context, List<DraftInfo> drafts) {
            inflater = LayoutInflater.from(context);
            this.drafts = new ArrayList<>();
            if (drafts != null) {
                this.drafts.addAll(drafts);
            }
        }

        /**
         * Clears and refills the copy, then notifies the GridView so visible cells are rebound.
         * The list must be non-null; refreshDrafts only passes a non-empty one.
         */
        private void replaceDrafts(List<DraftInfo> drafts) {
            this.drafts.clear();
            this.drafts.addAll(drafts);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return drafts.size();
        }

        @Override
        public Object getItem(int position) {
            return drafts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the holder stored in its tag. Click and long-click listeners
         * are set again on every bind, so a recycled cell always acts on the draft now at its
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DraftViewHolder holder;
            View view = convertView;
            if (convertView == null) {
                view = inflater.inflate(R.layout.ugc_draft_video_item, null);
                holder = new DraftViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (DraftViewHolder) view.getTag();
            }
            // Cells are a third of the screen wide with a 3:4 width-to-height ratio. On a 1080px
            // screen, 1080 / 3 = 360, times 4/3 gives a height of 480px.
            int height = (int) ((ScreenUtils.getScreenWidth() / 3) * (4f / 3f));
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            holder.thumbnail.setLayoutParams(param);

            final DraftInfo draft = (DraftInfo) getItem(position);
            // The tip icon is shown only for drafts whose resType VideoTypeUtil.isResTypeFive
            // accepts. It is hidden explicitly otherwise, so a recycled cell doesn't keep a
            // previous draft's icon.
            holder.tipView.setVisibility(VideoTypeUtil.isResTypeFive(draft.resType) ? View.VISIBLE : View.GONE);
            ImageBinder.dispatchRequest(ImageBinder.BindRequest.builder().view(holder.thumbnail).uri(draft.coverPath).defaultResource(R.drawable.default_video_bg_large).build());
            ViewUtils.setDebouncedClickListener(view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackDraftClick(draft, position);
                    DraftManager.openDraft(DraftActivity.this, draft.id);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDeleteMenu(draft.id);
                    // Returning true consumes the long press, so the click listener doesn't also
                    // open the draft.
                    return true;
                }
            });
            return view;
        }
    }

    /**
     * Cached in each cell's tag so getView doesn't repeat findViewById on recycled views.
     */
    private class DraftViewHolder {
        public ImageView thumbnail;
        public View tipView;

        DraftViewHolder(View view) {
            thumbnail = (ImageView) view.findViewById(R.id.ugc_gallery_video_thumbnail);
            tipView = view.findViewById(R.id.iv_picture_tip);
        }
    }

}
