/*
 * Ties a video's stickers (pasters) to a frame-edit timeline, so that each sticker on the preview
 * has a matching start/end interval. The constructor finds the views and wires the "all" button,
 * and setup() then builds the picker board, the sticker manager and the paster manager. Stickers
 * already saved on the video are restored after a short delay. Picker, sticker and attach
 * callbacks keep EffectPaster.start/end in step with the intervals held by pasterEditView, and
 * write the result back through video.setPasters(getPasterDescriptors()). Playback time drives
 * updateVisibility, which shows only the stickers whose interval covers that time.
 */
package com.ali.android.record.controller.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ali.android.R;
import com.ali.android.record.bean.EffectPaster;
import com.ali.android.record.bean.PasterDescriptor;
import com.ali.android.record.bean.PasterInfo;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.nier.model.log.ReportLog;
import com.ali.android.record.helper.BasePaster;
import com.ali.android.record.helper.JsonStreamParser;
import com.ali.android.record.helper.PasterConfigLoader;
import com.ali.android.record.helper.PasterManager;
import com.ali.android.record.helper.StickerView;
import com.ali.android.record.listener.StickerDelegate;
import com.ali.android.record.ui.widget.PasterBoard;
import com.ali.android.record.ui.widget.StickerController;
import com.ali.android.record.ui.widget.frameedit.BaseFrameEditView;
import com.ali.android.record.ui.widget.frameedit.FrameEditInfo;
import com.ali.android.record.ui.widget.frameedit.PasterEditView;
import com.ali.android.record.utils.RecordAnalytics;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.MainThreadUtils;
import com.calbenor.base.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Most fields other than the views are created in setup(), so setup() must run before the
 * timeline, visibility and picker methods are used.
 */
public class PasterController {
    private ViewGroup rootView;
    private Video video;

    private ViewGroup stickerArea;

    private ReportLog reportLog;
    private PasterBoard effectEditor;
    private StickerController stickerManager;
    private PasterManager pasterManager;
    private PasterCallback callback;
    private PasterEditView pasterEditView;

    /**
     * Last time passed to updateVisibility; a newly picked sticker's interval starts here.
     */
    private long currentTime;

    private View allPasterButton;


    public PasterController(ViewGroup rootView, Video video, ReportLog reportLog) {
        this.rootView = rootView;
        this.video = video;
        this.reportLog = reportLog;
        findViews();
        bindListeners();
    }

    public void setCallback(PasterCallback callback) {
        this.callback = callback;
    }


    //初始化表情贴纸
    public void setup() {
        // 大图不支持贴纸插入
        if (VideoTypeUtil.isResType5Video(this.video)) {
            return;
        }
        effectEditor = new PasterBoard(rootView);
        effectEditor.setVideo(video);
        effectEditor.initScrollList();
        effectEditor.setListener(effectEditorListener);

        pasterManager = new PasterManager(
                new PasterConfigLoader(new JsonStreamParser()));
        pasterManager.setScreenSize(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        stickerManager = StickerController.create(stickerArea, new StickerController.StickerActionListener() {
            @Override
            public void onStickerSelected(EffectPaster pasterInfo) {
                //保存之前表情区间
                EffectPaster oldPasterInfo = stickerManager.getCurrentSticker().getPaster();
                if (pasterInfo.timeStamp != oldPasterInfo.timeStamp) {
                    long[] previousInterval = pasterEditView.selectInterval(oldPasterInfo.timeStamp);
                    // A {0, 0} interval means nothing was found, so the fields are kept; {1200,
                    // 4800} sets start=1200 and end=4800.
                    if (previousInterval[0] != 0 || previousInterval[1] != 0) {
                        oldPasterInfo.start = previousInterval[0];
                        oldPasterInfo.end = previousInterval[1];
                    }
                }
                //更新stamp时间
                for (PasterDescriptor data : video.getPasters()) {
                    if (data.timeStamp == pasterInfo.timeStamp) {
                        pasterEditView.removeInterval(pasterInfo.timeStamp);
                        pasterInfo.timeStamp = System.currentTimeMillis();
                        data.timeStamp = pasterInfo.timeStamp;
                        break;
                    }
                }
                //保存表情贴纸
                if (video != null) {
                    video.setPasters(getPasterDescriptors());
                }
                //表情在时间轴上的位置
                pasterEditView.addInterval(pasterInfo.start, pasterInfo.end, true);
            }

            @Override
            public void onStickerDeleted(EffectPaster pasterInfo) {
                pasterEditView.removeInterval(pasterInfo.timeStamp);
            }

            // After a move or edit, copies the sticker's timeline interval into the paster and
            // saves all descriptors.
            @Override
            public void onStickerEdited(EffectPaster pasterInfo) {
                long[] interval = pasterEditView.selectInterval(pasterInfo.timeStamp);
                if (interval[0] != 0 || interval[1] != 0) {
                    pasterInfo.start = interval[0];
                    pasterInfo.end = interval[1];
                }
                if (video != null) {
                    video.setPasters(getPasterDescriptors());
                }
            }
        });
        stickerManager.setVideo(video);
        //加载详情数据
        if (!CollectionUtils.isEmpty(video.getPasters())) {
            for (PasterDescriptor pasterdata : video.getPasters()) {
                if (pasterdata.start == 0 && pasterdata.end == 0) {
                    pasterdata.start = 0;
                    pasterdata.end = video.getBaseInfo().getDuartion();
                }
            }
            addPasters(video.getPasters());
        }
    }

    private void findViews() {
        pasterEditView = (PasterEditView) rootView.findViewById(R.id.frame_edit_view);
        allPasterButton = rootView.findViewById(R.id.frame_edit_all_paster);
        stickerArea = (ViewGroup) rootView.findViewById(R.id.frame_edit_sticker_area);
    }

    private void bindListeners() {
        allPasterButton.setOnClickListener(allPasterClickListener);
    }

    /**
     * Every save path goes through here: it plays the current sticker, then returns
     * pasterManager's descriptors.
     */
    public List<PasterDescriptor> getPasterDescriptors() {
        stickerManager.playCurrent();
        return pasterManager.getDescriptors();
    }

    /**
     * isDownload is true for stickers restored from saved descriptors and false for ones picked
     * from the board.
     */
    private void addPaster(StickerDelegate pasterInfo, boolean isDownload) {
        pasterInfo.setListener(pasterListener);
        stickerManager.bindSticker(pasterInfo, pasterActionListener, isDownload);
    }

    private View.OnClickListener allPasterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frame_edit_all_paster:
                    RecordAnalytics.reportEmotionWithLog("all", video, reportLog);
                    effectEditor.show();
                    break;

                default:
            }
        }
    };

    public boolean isEditorPlaying() {
        return effectEditor.isShowing();
    }

    public void pauseEditor() {
        effectEditor.hide();
    }

    public void clearSelection() {
        if (stickerManager != null) {
            stickerManager.stopLiveAnimations();
        }
    }


    /**
     * Copies the timeline's current interval into the selected sticker, unless there is no sticker
     * or paster, or the interval is {0, 0}.
     */
    public void saveCurrentInterval() {
        if (stickerManager.getCurrentSticker() == null) {
            return;
        }
        if (stickerManager.getCurrentSticker().getPaster() == null) {
            return;
        }
        EffectPaster curPasterInfo = stickerManager.getCurrentSticker().getPaster();
        long[] interval = pasterEditView.getCurInterval();
        if (interval[0] != 0 || interval[1] != 0) {
            curPasterInfo.start = interval[0];
            curPasterInfo.end = interval[1];
        }
    }

    /**
     * The interval check is inclusive: with start=1000 and end=3000, time 3000 shows the sticker
     * and 3001 hides it.
     */
    public void updateVisibility(long time) {
        currentTime = time;
        for (int i = 0; i < pasterManager.getPasters().size(); i++) {
            EffectPaster info = pasterManager.getPasters().get(i).getSticker().getPaster();
            if (info.start <= time && info.end >= time) {
                pasterManager.getPasters().get(i).getSticker().getView().setVisibility(View.VISIBLE);
                // The selection controls are shown only for the current sticker, and only while it
                // is selected; once its interval no longer covers the time they are hidden.
                if (stickerManager.getCurrentSticker().getPaster().timeStamp == info.timeStamp
                        && !stickerManager.getCurrentSticker().isUnselected()) {
                    stickerManager.setControlsVisibility(View.VISIBLE);
                }
            } else {
                pasterManager.getPasters().get(i).getSticker().getView().setVisibility(View.GONE);
                if (stickerManager.getCurrentSticker().getPaster().timeStamp == info.timeStamp) {
                    stickerManager.setControlsVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same interval sync as onStickerEdited, for the current sticker, and it always saves the
     * descriptors to the video.
     */
    public void refreshPaster() {
        if (stickerManager == null) {
            return;
        }
        if (stickerManager.getCurrentSticker() == null) {
            return;
        }
        EffectPaster curPasterInfo = stickerManager.getCurrentSticker().getPaster();
        long[] interval = pasterEditView.selectInterval(curPasterInfo.timeStamp);

        if (interval[0] != 0 || interval[1] != 0) {
            curPasterInfo.start = interval[0];
            curPasterInfo.end = interval[1];
        }
        video.setPasters(getPasterDescriptors());
    }

    /**
     * Stamps of the descriptors restored by addPasters; hasUnaddedPasters compares these with the
     * video's current list.
     */
    private List<Long> addedTimeStamps = new ArrayList<>();

    //延迟恢复已保存的贴纸
    private void addPasters(final List<PasterDescriptor> pasters) {
        if (pasters == null) {
            return;
        }
        if (pasters.size() == 0) {
            return;
        }
        // Restoring runs 200 ms later on the main thread. Each descriptor's stamp is recorded, and
        // its interval is added unselected and then selected before the sticker is built.
        MainThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pasters.size(); i++) {
                    addedTimeStamps.add(pasters.get(i).timeStamp);
                    pasterEditView.addInterval(pasters.get(i).start, pasters.get(i).end, false);
                    pasterEditView.selectInterval(pasters.get(i).timeStamp);
                    final PasterDescriptor pasterData = pasters.get(i);
                    final StickerDelegate pasterInfo = pasterManager.addFromDescriptor(pasterData);
                    // A null delegate ends the whole runnable, so later descriptors and the final
                    // updateVisibility(0) are skipped.
                    if (pasterInfo == null) {
                        return;
                    }
                    addPaster(pasterInfo, true);
                    // Posted to the sticker's view so that deselect and playCurrent run after the
                    // sticker just bound is handled.
                    stickerManager.getCurrentSticker().getView().post(new Runnable() {
                        @Override
                        public void run() {
                            stickerManager.getCurrentSticker().deselect();
                            stickerManager.playCurrent();

                        }
                    });
                }
                updateVisibility(0);
            }
        }, 200);
    }

    public void setPasterTime(long time, boolean isUserSelect) {
        pasterEditView.scrollToTime(time, isUserSelect);
    }


    public void setListeners(FrameEditInfo info,
                             BaseFrameEditView.FrameEditListener frameEditListener, PasterEditView.PasterEditListener pasterEditListener) {
        pasterEditView.setFrameEditInfo(info, frameEditListener);
        pasterEditView.setPasterEditListener(pasterEditListener);
    }


    public void setLayoutParams(FrameLayout.LayoutParams params) {
        stickerArea.setLayoutParams(params);
    }

    /**
     * True when the counts differ, or when a saved stamp is missing from addedTimeStamps. For
     * example, after onStickerSelected gives a restored descriptor a fresh stamp, the counts match
     * but the new stamp is absent, so the result is true.
     */
    public boolean hasUnaddedPasters() {
        if (video.getPasters() == null) {
            return false;
        }
        if (addedTimeStamps.size() == video.getPasters().size()) {
            for (PasterDescriptor pasterData : video.getPasters()) {
                if (!addedTimeStamps.contains(pasterData.timeStamp)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only reports the adjusted range to analytics; the paster's own start/end are not changed
     * here.
     */
    public void updatePasterInterval(long start, long end) {
        if (stickerManager == null) {
            return;
        }
        if (stickerManager.getCurrentSticker() == null) {
            return;
        }
        if (stickerManager.getCurrentSticker().getPaster() == null) {
            return;
        }
        EffectPaster currentPasterInfo = stickerManager.getCurrentSticker().getPaster();
        RecordAnalytics.reportEmotionAdjust(video, currentPasterInfo, start, end);
    }

    /**
     * Returns -1 when no sticker is found at startTime.
     */
    public long getPasterStart(long startTime) {
        StickerView sticker_view = stickerManager.selectStickerAt(startTime);
        return sticker_view != null ? sticker_view.getPaster().start : -1;
    }


    /**
     * When a sticker's paster changes, it is passed to pasterManager.addPaster.
     */
    private BasePaster.PasterListener pasterListener = new BasePaster.PasterListener() {

        @Override
        public void onPasterChanged(EffectPaster pasterInfo) {
            pasterManager.addPaster(pasterInfo);
        }
    };

    /**
     * On attach, the delegate is removed from pasterManager and the remaining descriptors are
     * saved to the video.
     */
    private StickerView.StickerAttachListener pasterActionListener = new StickerView.StickerAttachListener() {
        @Override
        public void onAttached(StickerDelegate pasterInfo) {
            pasterManager.removePaster(pasterInfo);
            video.setPasters(getPasterDescriptors());
        }
    };

    private PasterBoard.PasterBoardListener effectEditorListener = new PasterBoard.PasterBoardListener() {

        @Override
        public void onShow() {
            stickerManager.setGestureEnabled(true);
        }

        @Override
        public void onPasterSelected(int position, PasterInfo paster) {
            //保存表情贴纸信息
            EffectPaster oldPasterInfo = stickerManager.getCurrentSticker() == null ? null : stickerManager.getCurrentSticker().getPaster();

            StickerDelegate pasterInfo = pasterManager.addFromInfo(paster, position);
            if (pasterInfo == null) {
                return;
            }
            addPaster(pasterInfo, false);
            stickerManager.pauseCurrent();
            stickerManager.playCurrent();
            stickerManager.setVideo(video);
            //保存之前表情区间
            if (oldPasterInfo != null) {
                long[] previousInterval = pasterEditView.selectInterval(oldPasterInfo.timeStamp);
                if (previousInterval[0] != 0 || previousInterval[1] != 0) {
                    oldPasterInfo.start = previousInterval[0];
                    oldPasterInfo.end = previousInterval[1];
                }
            }
            // The new sticker's interval is added at the playhead with an end of 0 and made the
            // selected one; the interval the view settles on is then read back into the new
            // paster.
            pasterEditView.addInterval(currentTime, 0, true);
            //保存表情贴纸
            if (video != null) {
                video.setPasters(getPasterDescriptors());
            }
            long[] interval = pasterEditView.getCurInterval();
            stickerManager.getCurrentSticker().getPaster().start = interval[0];
            stickerManager.getCurrentSticker().getPaster().end = interval[1];
            if (callback != null) {
                callback.onPasterAdded();
            }
        }

        @Override
        public void onHide() {
            stickerManager.setGestureEnabled(false);
        }
    };

    public interface PasterCallback {
        void onPasterAdded();
    }


    public void onPause() {
        pasterEditView.showPlayIcon();
    }


    public void onResume() {
        pasterEditView.showPauseIcon();
    }
}
