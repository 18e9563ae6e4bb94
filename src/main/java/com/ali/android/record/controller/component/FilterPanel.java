/*
 * Manages the filter strip and filter panel for scene 1 (record) and scene 2 (edit). Every
 * selection, from the panel, a swipe, slideFilter or selectFilter, goes through
 * filterViewListener.onFilterClick. That handler updates both indexes and writes a Filter into the
 * Video. It sends the path to the camera controller in scene 1 or to the MagicListener otherwise,
 * saves the name and logs it, then scrolls the strip. filters is the full catalogue;
 * selectedFilters is the ring, ordered by pos, that swipes cycle through. The Video's scene and
 * type must be set before construction, since bindClicks reads them there.
 */
package com.ali.android.record.controller.component;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.android.R;
import com.ali.android.record.bean.FilterInfo;
import com.ali.android.record.helper2.MagicCameraController;
import com.ali.android.record.controller.listener.MagicListener;
import com.ali.android.record.controller.ui.RecordState;
import com.ali.android.record.controller.ui.UiStateViewModel;
import com.ali.android.record.nier.model.Filter;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.FilterLog;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.nier.state.StateManager;
import com.ali.android.record.ui.fragment.edit.EditUiStateViewModel;
import com.ali.android.record.ui.fragment.edit.UiState;
import com.ali.android.record.ui.widget.FilterHorizontalScrollView;
import com.ali.android.record.ui.widget.FilterView;
import com.ali.android.record.ui.widget.RoundRecordTimeBar;
import com.ali.android.record.ui.widget.TipAnimator;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoTypeUtil;
import com.garbeto.media.nier.util.MainThreadPoster;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.SpUtil;
import com.calbenor.base.util.StringUtils;
import com.calbenor.base.util.image.ImageBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FilterPanel {
    private ViewGroup container;

    private MagicListener filterListener;
    private LinearLayout filterList;
    private RoundRecordTimeBar timeBar;
    private LinearLayout speedButton;
    private FilterView filterView;
    /**
     * Strip item views keyed by filter name, plus "original" for the no-filter item; used to skip
     * duplicates and to find an item's x when scrolling.
     */
    private Map<String, View> filterViews = new HashMap<>();
    // 滤镜触摸区域
    private ViewGroup filterArea;
    // 左边滤镜文字
    private LinearLayout lastButton;
    // 右边滤镜文字
    private LinearLayout nextButton;

    private FilterHorizontalScrollView scrollView;
    private TipAnimator textTip;

    private Video video;
    private ReportLog reportLog;
    private MagicCameraController eventSink;
    private StateManager<RecordState, UiStateViewModel> stateManager;
    private StateManager<UiState, EditUiStateViewModel> editStateManager;

    // 滤镜列表，currentIndex辅助全局滤镜左右切换
    private int currentIndex;
    // 滤镜列表, listIndex辅助调整滤镜列表当前显示
    private int listIndex;
    // 全部滤镜
    private ArrayList<FilterInfo> filters = new ArrayList<>();
    // 已选滤镜
    private ArrayList<FilterInfo> selectedFilters = new ArrayList<>();
    // 是否支持滑动
    private boolean enabled = true;

    // 触摸相关
    private float touchDownX = 0f;
    /**
     * Touch-down coordinates saved on ACTION_DOWN and compared on ACTION_UP or ACTION_CANCEL.
     */
    private float touchDownY = 0f;

    /**
     * Central selection handler; FilterView calls it, and slideFilter, selectFilter and
     * selectFilterInfo call it directly.
     */
    private FilterView.FilterViewListener filterViewListener = new FilterView.FilterViewListener() {
        @Override
        public void onShowStart() {
            // Only the edit scene reports the panel opening here; the record scene hides its
            // controls in the strip's click handler instead.
            if (isEditScene()) {
                editStateManager.setState(UiState.EDIT_FILTER_SHOWN);
            }
        }

        @Override
        public void onHideEnd() {
            // Scene 1 restores the record controls once the panel has fully hidden; any other
            // scene reports EDIT_FILTER_HIDDEN, so editStateManager must be set there.
            if (isRecordScene()) {
                // 恢复左右两边按钮
                stateManager.setState(timeBar.getCurrentTime() > 0
                        ? RecordState.SHOW_ALL_VIEWS_ABOVE
                        : RecordState.SHOW_ALL_VIEWS_BELOW);
                if (timeBar.getCurrentTime() == 0) {
                    stateManager.setState(RecordState.TAB_SHOW);
                }

                // The speed board comes back only if the speed button is selected and the video is
                // not res type 6; it is hidden while recorded time exists and shown at zero.
                if (speedButton.isSelected() && !VideoTypeUtil.isResType6(video)) {
                    if (timeBar.getCurrentTime() > 0) {
                        stateManager.setState(RecordState.SPEED_BOARD_HIDE);
                    } else {
                        stateManager.setState(RecordState.SPEED_BOARD_SHOW);
                    }
                }
            } else {
                editStateManager.setState(UiState.EDIT_FILTER_HIDDEN);
            }
        }

        @Override
        public void onShowEnd() {
            // 滤镜按钮显示出来时才将滤镜列表展示到ui
            filterView.setFilters(filters);
        }

        @Override
        public void onFilterClick(FilterInfo info, boolean fromUndo) {
            if (info != null) {
                // listIndex becomes -1 if the info's name is not in filters.
                listIndex = indexOfFilter(filters, info);
                // 选中滤镜列表里的currentIndex
                currentIndex = indexOfFilter(selectedFilters, info);
                // Not yet in the ring, so the info is inserted before the first entry with a
                // larger pos, keeping the ring ordered. For example, positions 1, 4, 7 and a new
                // pos 5 place it at index 2. With no larger pos it is appended and currentIndex
                // points to the last slot.
                if (currentIndex == -1) {
                    // 插入到已选滤镜列表
                    for (int i = 0; i < selectedFilters.size(); i++) {
                        if (selectedFilters.get(i).pos > info.pos) {
                            selectedFilters.add(i, info);
                            currentIndex = i;
                            break;
                        }
                    }
                    if (currentIndex == -1) {
                        selectedFilters.add(info);
                        currentIndex = selectedFilters.size() - 1;
                    }
                }

                // The Video gets a new Filter filled field by field from the info, replacing any
                // previous one.
                Filter filter = new Filter();
                filter.setId(info.filterBean.id);
                filter.setMd5(info.filterBean.md5);
                filter.setName(info.filterBean.name);
                filter.setPreview(info.filterBean.preview);
                filter.setUrl(info.filterBean.url);
                filter.setVersion(info.filterBean.version);
                filter.setIndex(info.pos);
                filter.setPath(info.path);
                video.setFilter(filter);
                // The record scene drives the camera directly; other scenes notify filterListener,
                // which must have been set.
                if (isRecordScene()) {
                    eventSink.setFilterPath(filter.getPath());
                } else {
                    filterListener.onMagicChanged(filter.getPath(), fromUndo);
                }

                // 滚动到选中位置
                MainThreadPoster.postDelayed(()-> scrollToFilter(info), 200);

                // The scroll posted above runs after 200 ms and scrollToFilter waits another 200
                // ms, so the strip moves about 400 ms after the selection. The name is saved here
                // even for undo replays.
                SpUtil.putString("pre_key_last_filter_name", filter.getName());

                if (isRecordScene()) {
                    FilterLog filterLog = FilterLog.builder()
                            .id(String.valueOf(info.filterBean.id))
                            .name(info.filterBean.name)
                            .pos(String.valueOf(info.pos))
                            .build();
                    reportLog.setFilterLog(filterLog);

                    // Undo replays still update the report log but skip the select event;
                    // info.arg2 carries how the filter was chosen, for example "slide" from
                    // slideFilter.
                    if (!fromUndo) {
                        RecordAnalytics.reportFilterEvent(
                                "select",
                                info.arg2,
                                video,
                                filterLog);
                    }
                } else {
                    RecordAnalytics.reportFilterPosition("select", info.filterBean.name, video, info.pos);
                }
            } else {
                // A null info means no filter: both indexes reset to 0, the strip scrolls back to
                // its start and the effect is cleared in the current scene.
                listIndex = 0;
                currentIndex = 0;

                // 滚动到选中位置
                MainThreadPoster.postDelayed(()-> scrollToFilter(info), 200);

                if (isRecordScene()) {
                    eventSink.setFilterPath(null);
                } else {
                    filterListener.onMagicChanged(null, fromUndo);
                }
            }
        }
    };

    /**
     * Views and click handlers are bound here, then the no-filter item is added to the strip
     * before any catalogue items.
     */
    public FilterPanel(
            ViewGroup container,
            Video video,
            ReportLog reportLog,
            MagicCameraController eventSink) {
        this.container = container;
        this.video = video;
        this.reportLog = reportLog;
        this.eventSink = eventSink;

        bindViews();
        bindClicks();

        // 先添加无效滤镜
        addOriginalItem();
    }

    public void setFilterListener(MagicListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setStateManager(StateManager<RecordState, UiStateViewModel> stateManager) {
        this.stateManager = stateManager;
    }

    public void setEditStateManager(StateManager<UiState, EditUiStateViewModel> editStateManager) {
        this.editStateManager = editStateManager;
    }

    private void bindViews() {
        filterList = container.findViewById(R.id.record_btn_filter_list);
        scrollView = container.findViewById(R.id.record_btn_filter);
        filterArea = container.findViewById(R.id.record_filter_area);
        lastButton = container.findViewById(R.id.record_filter_text_last);
        nextButton = container.findViewById(R.id.record_filter_text_next);
        timeBar = container.findViewById(R.id.ugc_record_start);
        speedButton = container.findViewById(R.id.record_speed);
    }

    /**
     * Builds the no-filter item from a null info and registers it under "original".
     */
    private void addOriginalItem() {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view = createFilterItem(inflater, null);
        filterList.addView(view);
        filterViews.put("original", view);
    }

    /**
     * A null or empty list leaves the current contents unchanged. Nothing is redrawn here; the
     * panel receives filters on its next onShowEnd.
     */
    public void setFilters(
            ArrayList<FilterInfo> filterInfos,
            ArrayList<FilterInfo> selectedFilters) {
        if (!CollectionUtils.isEmpty(filterInfos)) {
            this.filters.clear();
            this.filters.addAll(filterInfos);
        }

        if (!CollectionUtils.isEmpty(selectedFilters)) {
            this.selectedFilters.clear();
            this.selectedFilters.addAll(selectedFilters);
        }
    }

    /**
     * Created once and then reopened at listIndex. The record scene logs an open event only when
     * the video already has a filter; the edit scene always logs position 1.
     */
    private void showFilterView() {
        if (filterView == null) {
            filterView = new FilterView(container.getContext());
            filterView.setFilterViewListener(filterViewListener);
            container.addView(filterView);
        }
        filterView.show(listIndex);

        if (isRecordScene()) {
            if (video.getFilter() != null) {
                FilterLog filterLog = FilterLog.builder()
                        .id(String.valueOf(video.getFilter().getId()))
                        .name(video.getFilter().getName())
                        .pos(String.valueOf(video.getFilter().getIndex()))
                        .build();
                reportLog.setFilterLog(filterLog);
                RecordAnalytics.reportFilterEvent(
                        "open",
                        null,
                        video,
                        filterLog);
            }
        } else {
            RecordAnalytics.reportFilterPosition("open", null, video, 1);
        }
    }

    /**
     * Returns whether the panel was showing before the call; false if it was never created.
     */
    public boolean hideFilterView() {
        boolean showing = false;
        if (filterView != null) {
            showing = filterView.isShowing();
            if (showing) {
                filterView.hide();
            }
        }
        return showing;
    }

    /**
     * When false, slideFilter returns at once, but onTouchFilter still consumes touches.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A direction of -1 steps back and 1 steps forward through selectedFilters, wrapping around.
     * With 3 entries, index 0 with -1 gives 2, and index 2 with 1 gives 0. Any other value
     * reselects the current entry, and nothing happens when the ring is empty or currentIndex is
     * out of range.
     */
    public void slideFilter(int direction) {
        if (!enabled) {
            return;
        }

        if (textTip == null) {
            textTip = new TipAnimator(container.getContext());
        }
        if (!CollectionUtils.isEmpty(selectedFilters)
                && currentIndex >= 0
                && currentIndex < selectedFilters.size()) {
            if (direction == -1) {
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = selectedFilters.size() + currentIndex;
                }
            } else if (direction == 1) {
                currentIndex++;
                if (currentIndex == selectedFilters.size()) {
                    currentIndex = 0;
                }
            }

            FilterInfo info = selectedFilters.get(currentIndex);
            // action and arg2 are set on the ring's FilterInfo object itself before it is passed
            // on, so the select event reports "slide".
            info.action = "select";
            info.arg2 = "slide";
            filterViewListener.onFilterClick(info, false);
            String name = StringUtils.capitalize(info.filterBean.name);
            // The capitalized name is passed for both text views.
            textTip.crossfadeLines(lastButton, nextButton, name, name);
        }
    }

    /**
     * The Filter is matched by name in filters; an unknown name resolves to null and so selects no
     * filter. A match also has its pos overwritten with the Filter's index.
     */
    public void selectFilter(Filter filter) {
        if (filterViewListener != null) {
            if (filter != null) {
                FilterInfo info = findFilterInfo(filter);
                filterViewListener.onFilterClick(info, false);
            } else {
                filterViewListener.onFilterClick(null, false);
            }
        }
    }

    /**
     * fromUndo is passed through: it suppresses the record-scene select event and reaches the
     * MagicListener in other scenes.
     */
    public void selectFilterInfo(FilterInfo info, boolean fromUndo) {
        if (filterViewListener != null) {
            filterViewListener.onFilterClick(info, fromUndo);
        }
    }

    private void bindClicks() {
        // In the record scene the tabs, speed board and side buttons are hidden while the panel is
        // open, and onHideEnd restores them.
        filterList.setOnClickListener((v)-> {
            showFilterView();
            if (isRecordScene()) {
                // 隐藏顶部tab按钮
                stateManager.setState(RecordState.TAB_HIDE);
                // 隐藏变速板
                stateManager.setState(RecordState.SPEED_BOARD_HIDE);
                // 隐藏左右两边按钮
                stateManager.setState(RecordState.HIDE_ALL_VIEWS);
            }
        });

        // 编辑页滑动切换滤镜
        if (filterArea != null && isEditScene() && isFilterSupported()) {
            // The scene and res type are checked once, at construction, so later changes neither
            // add nor remove the swipe listener.
            filterArea.setOnTouchListener((view, event)-> {
                return onTouchFilter(view, event);
            });
        }
    }

    /**
     * Fills the strip on first use, then scrolls 200 ms later to the item's x, or to the start for
     * a null info. An info whose name has no item view causes no scroll.
     */
    private void scrollToFilter(FilterInfo info) {
        addFilterItems();

        AppContext.postToMainDelayed(() -> {
            if (info != null) {
                View view = filterViews.get(info.filterBean.name);
                if (view != null) {
                    scrollView.smoothScrollTo((int) view.getX(), 0);
                }
            } else {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 200L);
    }

    /**
     * Runs only while the strip holds the single no-filter item, so the catalogue is added to it
     * at most once.
     */
    private void addFilterItems() {
        if (filterList.getChildCount() == 1) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            for (FilterInfo info : filters) {
                if (!filterViews.containsKey(info.filterBean.name)) {
                    View view = createFilterItem(inflater, info);
                    filterViews.put(info.filterBean.name, view);
                    filterList.addView(view);
                }
            }
        }
    }

    /**
     * Items are 46 dp wide with wrapped height; a null info builds the no-filter item with the
     * default icon and label.
     */
    private View createFilterItem(LayoutInflater inflater, FilterInfo info) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ScreenUtils.dpToPx(46f),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        View view = inflater.inflate(R.layout.ugc_record_filter_item, null);
        ImageView img = view.findViewById(R.id.ugc_record_btn_filter_icon);
        TextView txt = view.findViewById(R.id.ugc_record_btn_filter_name);

        if (info == null) {
            txt.setVisibility(View.VISIBLE);
            txt.setText(R.string.ugc_record_filter);
            // 本地图片
            ImageBinder.bindUrlWithPlaceholder(img, null, R.drawable.lf_ic_record_filter);
        } else {
            txt.setVisibility(View.VISIBLE);
            txt.setText(StringUtils.capitalize(info.filterBean.name));

            // When defaultData is 1, preview holds a drawable resource id as decimal text, and
            // Integer.parseInt throws if it is not numeric. Otherwise preview is loaded as a URL.
            if (info.defaultData == 1) {
                // 本地图片
                ImageBinder.bindUrlWithPlaceholder(img, null, Integer.parseInt(info.filterBean.preview));
            } else {
                ImageBinder.bindUrlWithPlaceholder(img, info.filterBean.preview, R.drawable.lf_ic_record_filter);
            }
        }
        view.setLayoutParams(params);

        return view;
    }

    /**
     * A gesture counts as horizontal when |dx| is at least twice |dy|, and it switches filters
     * only beyond 120 px. For example, dx 150 with dy 60 selects the previous filter, while dx 150
     * with dy 80 fails the ratio and does nothing.
     */
    private boolean onTouchFilter(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float deltaX = event.getX() - touchDownX;
                float deltaY = event.getY() - touchDownY;
                // 水平滑动
                if (Math.abs(deltaX) >= Math.abs(deltaY) * 2f) {
                    if (deltaX > 120f) {
                        // 右滑
                        slideFilter(-1);
                    } else if (deltaX < 0 - 120f) {
                        // 左滑
                        slideFilter(1);
                    }
                }
                // Movement under 10 px in x is treated as a tap and forwarded as a click, on
                // ACTION_CANCEL as well as ACTION_UP.
                if (Math.abs(deltaX) < 10) {
                    view.performClick();
                }
                break;
            default:
                break;
        }

        // 吃掉全部事件
        return true;
    }

    /**
     * Matches by filter name, not by identity, and skips entries with empty names. Returns -1 for
     * a null info or bean, an empty list or no match.
     */
    private int indexOfFilter(ArrayList<FilterInfo> filterInfos, FilterInfo filterInfo) {
        if (filterInfo != null
                && filterInfo.filterBean != null
                && !CollectionUtils.isEmpty(filterInfos)) {
            for (int i = 0; i < filterInfos.size(); i++) {
                FilterInfo info = filterInfos.get(i);
                if (info.filterBean != null
                        && !CollectionUtils.isEmpty(info.filterBean.name)
                        && info.filterBean.name.equals(filterInfo.filterBean.name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Name lookup in filters. On a match the FilterInfo's pos is overwritten with the Filter's
     * index, which then decides where onFilterClick inserts it into the ring.
     */
    private FilterInfo findFilterInfo(Filter filter) {
        if (!CollectionUtils.isEmpty(filters)) {
            for (FilterInfo info : filters) {
                if (!CollectionUtils.isEmpty(info.filterBean.name)
                        && info.filterBean.name.equals(filter.getName())) {
                    info.pos = filter.getIndex();
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * A scene value of 1 selects record behaviour and 2 edit behaviour; other values fail both
     * checks and follow the non-record branches.
     */
    private boolean isRecordScene() {
        return video.getScene() == 1;
    }

    private boolean isEditScene() {
        return video.getScene() == 2;
    }

    private boolean isFilterSupported() {
        return VideoTypeUtil.isResType2(video);
    }

}
