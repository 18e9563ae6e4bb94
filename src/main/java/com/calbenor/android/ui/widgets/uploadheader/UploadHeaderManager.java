/*
 * Shows a header list of uploads inside a container supplied by the caller, and keeps that list in
 * step with UploadManager events. attach inflates the header layout, registers uploadCallback,
 * builds the adapter over uploadList, and then seeds the list with the beans UploadManager already
 * holds. detach releases the visible item views and unregisters the callback, so it must be paired
 * with attach. Added events append beans by id, while cancel events and successes remove them; a
 * success is removed after a 4500 ms delay. The container is hidden once the list empties. Success
 * also records mission progress and may show wallet dialogs.
 */
package com.calbenor.android.ui.widgets.uploadheader;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ali.android.record.bridge.upload.bean.UgcVideoInfo;
import com.ali.android.record.bridge.upload.bean.UploadBean;
import com.ali.android.record.bridge.upload.listener.UploadListener;
import com.ali.android.record.bridge.upload.listener.UploadListenerAdapter;
import com.ali.android.record.bridge.upload.core.UploadManager;
import com.calbenor.android.R;
import com.calbenor.android.core.manager.login.LoginTracker;
import com.calbenor.android.wallet.manager.WalletDialogHelper;
import com.calbenor.android.wallet.mission.database.MissionDbWriter;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.manager.DialogHelper;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ScreenUtils;
import com.calbenor.base.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadHeaderManager {
    private Activity activity;
    private ViewGroup container;
    private RecyclerView recyclerView;
    private UploadHeaderAdapter adapter;
    private List<UploadBean> uploadList;

    public void attach(Activity activity, ViewGroup parentViewGroup) {
        this.activity = activity;
        this.container = parentViewGroup;
        // The list is created before the adapter, which keeps this same reference; addTask and
        // removeTask change it and then notify the adapter.
        uploadList = new ArrayList<>();
        LayoutInflater.from(activity).inflate(R.layout.ugc_video_uploading_header, container, true);

        // The callback is registered before the existing beans are copied in; addTask's id check
        // keeps a bean from appearing twice if both paths deliver it.
        UploadManager.getInstance().addListener(uploadCallback);
        recyclerView = (RecyclerView) parentViewGroup.findViewById(R.id.ugc_uploading_header_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new UploadHeaderAdapter(activity, uploadList);

        recyclerView.setAdapter(adapter);

        List<UploadBean> allBeans = UploadManager.getInstance().getAllBeans();

        if (!CollectionUtils.isEmpty(allBeans)) {
            for (UploadBean bean : allBeans) {
                addTask(bean);
            }
        }
    }

    public void detach() {
        // Frees each visible row's animators and per-row listener before the manager's own
        // listener is removed.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (recyclerView.getChildAt(i) instanceof UploadItemView) {
                ((UploadItemView) recyclerView.getChildAt(i)).release();
            }
        }
        UploadManager.getInstance().removeListener(uploadCallback);
    }

    /**
     * Records a "produce" step for every successful upload, plus "use_music" and "use_magic" when
     * their flags are set.
     */
    public void trackMissionEvents(String account, boolean needRecordMusic, boolean needRecordMagic) {
        MissionDbWriter.recordProgress(account, "produce");
        if (needRecordMusic) {
            MissionDbWriter.recordProgress(account, "use_music");
        }
        if (needRecordMagic) {
            MissionDbWriter.recordProgress(account, "use_magic");
        }
    }

    /**
     * This is a linear search by id. It returns -1 both when CollectionUtils.isEmpty reports the
     * id empty and when no bean matches, so callers treat the two cases alike.
     */
    private int indexOfTask(String bid) {
        if (!CollectionUtils.isEmpty(bid)) {
            int index = -1;
            for (int i = 0; i < uploadList.size(); i++) {
                if (bid.equals(uploadList.get(i).id)) {
                    index = i;
                    break;
                }
            }
            return index;
        }
        return -1;

    }

    /**
     * Notifies only the removed position. The height is recomputed even when the id was not found.
     */
    private void removeTask(String bid) {
        int index = indexOfTask(bid);
        if (index >= 0) {
            uploadList.remove(index);
            adapter.notifyItemRemoved(index);
            if (CollectionUtils.isEmpty(uploadList)) {
                this.container.setVisibility(View.GONE);
            }
        }
        updateListHeight();
    }

    private void updateListHeight() {
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // With 4 or more rows the list is fixed at 165dp and scrolls; with fewer it wraps its
        // content. For example, dropping from 4 rows to 3 switches it back to WRAP_CONTENT.
        if (uploadList.size() >= 4) {
            params.height = ScreenUtils.dpToPx(165);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        recyclerView.setLayoutParams(params);
    }

    private void addTask(UploadBean bean) {
        int index = indexOfTask(bean.id);
        // A bean whose id is already listed is not added again, yet the container is still shown
        // and the whole set is refreshed.
        if (index < 0) {
            uploadList.add(bean);
        }
        container.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        updateListHeight();
    }

    private UploadListener uploadCallback = new UploadListenerAdapter() {
        @Override
        public void onStarted(UploadBean bean) {
            if (bean != null && bean.ugcVideoInfo != null) {
                // Any videoType other than 1 asks for the guest login tip when its upload starts.
                // showDialogOnce limits the tip to one successful show.
                if (bean.ugcVideoInfo.videoType != 1) {
                    showDialogOnce();
                }
            }
        }

        @Override
        public void onAdded(UploadBean bean) {
            super.onAdded(bean);
            addTask(bean);
        }

        @Override
        public void onSuccess(UploadBean bean) {
            // Removal waits 4500 ms so the row can show its success state first. The wallet
            // dialogs come up in the same delayed step.
            AppContext.postToMainDelayed(() -> {
                UgcVideoInfo ugcVideoInfo = bean.ugcVideoInfo;
                if (ugcVideoInfo != null) {
                    // A videoType of 1 gets the completion dialog. A videoType of 0 gets the guide
                    // dialog, but only when showWalletGuide is set.
                    if (ugcVideoInfo.videoType == 1) {
                        WalletDialogHelper.showCompleteDialog(activity, ugcVideoInfo.videoType);
                    }

                    if (ugcVideoInfo.showWalletGuide && ugcVideoInfo.videoType == 0) {
                        WalletDialogHelper.showGuideDialog(activity);
                    }
                }

                removeTask(bean.id);
            }, 4500L);
            // This runs at once, not after the delay. Music counts when creationType is non-zero,
            // and magic counts when magicEmojiId is not empty.
            trackMissionEvents(ServiceRegistry.getUserManager().getMageId(), bean.ugcVideoInfo != null && bean.ugcVideoInfo.creationType != 0, bean.ugcVideoInfo != null && !CollectionUtils.isEmpty(bean.ugcVideoInfo.magicEmojiId));
        }

        @Override
        public void onCancelled(String id) {
            removeTask(id);
        }
    };

    private void showDialogOnce() {
        // The tip is skipped when there is no live activity or when the preference flag is already
        // set. The flag is written only if showGuestLoginTip returns true, so a refused show is
        // tried again on the next start.
        if (activity != null && !activity.isFinishing() && !hasDialogShown()) {
            if (DialogHelper.showGuestLoginTip(activity)) {
                SpUtil.putBoolean("dialog_has_show", Boolean.valueOf(true));
                LoginTracker.trackGuestNickname();
            }
        }
    }

    private boolean hasDialogShown() {
        return SpUtil.getBoolean("dialog_has_show", Boolean.valueOf(false));
    }
}
