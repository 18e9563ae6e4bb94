/*
 * Singleton that keeps the in-memory list of DraftInfo entries matching the workspace folders on
 * disk. Saving, deleting and reloading are queued on one background thread and run in submission
 * order, and listeners are always notified through a post to the main thread. The list is a
 * CopyOnWriteArrayList, so getDrafts can copy it from any thread while the executor thread writes.
 */
package com.ali.android.record.draft;

import com.ali.android.record.bean.DraftInfo;
import com.ali.android.record.nier.model.Video;
import com.ali.android.record.utils.StoragePaths;
import com.ali.android.record.utils.VideoTypeUtil;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.ToastUtils;
import com.calbenor.base.widget.ListenerRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class DraftStore {
    private static final DraftStore instance = new DraftStore();

    private ListenerRegistry<DraftManager.DraftChangeListener> listeners = new ListenerRegistry<>();

    private List<DraftInfo> drafts = new CopyOnWriteArrayList<>();
    // 草稿箱内所有操作都将在该线程中异步完成
    private Executor executor = Executors.newSingleThreadExecutor();

    private DraftStore() {
        // The initial load is only queued, so getDrafts can return an empty list until it
        // finishes. Listeners are notified when it does.
        reload();
    }

    public static DraftStore getInstance() {
        return instance;
    }

    void addListener(DraftManager.DraftChangeListener listener) {
        listeners.addListener(listener);
    }

    void removeListener(DraftManager.DraftChangeListener listener) {
        listeners.removeListener(listener);
    }

    List<DraftInfo> getDrafts() {
        // Returns a copy, so callers cannot change the store's list.
        return new ArrayList<>(drafts);
    }

    void saveDraft(final Video video,
                   final DraftManager.DraftCompletionCallback completionCallback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveDraftSync(video, completionCallback);
            }
        });
    }

    void deleteDraft(final String id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deleteDraftSync(id);
            }
        });
    }


    void reload() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                rebuildDrafts();
            }
        });
    }

    private void saveDraftSync(Video video,
                               final DraftManager.DraftCompletionCallback completionCallback) {
        // A video without a workspace is ignored entirely: nothing is written, no listener is
        // notified and the completion callback never runs.
        if (CollectionUtils.isEmpty(video.getWorkspace())) {
            return;
        }

        DraftHelper.saveConfig(video);
        DraftInfo info = DraftInfo.fromVideo(video);

        // Replaces any entry with the same id and puts the saved draft first. Example: saving B
        // into [A, B, C] gives [B, A, C].
        DraftInfo old = findDraft(info.id);
        if (null != old) {
            drafts.remove(old);
        }
        drafts.add(0, info);

        notifyListeners();

        if (null != completionCallback) {
            AppContext.postToMain(CompletionRunnable.wrap(completionCallback));
        }
    }

    private void deleteDraftSync(String id) {
        DraftInfo draft = findDraft(id);
        // An unknown id does nothing, and its workspace folder stays on disk.
        if (null != draft) {
            DraftHelper.deleteWorkspace(id);
            drafts.remove(draft);
            notifyListeners();
        }
    }

    private DraftInfo findDraft(String id) {
        for (DraftInfo draft : drafts) {
            if (draft.id.equals(id)) {
                return draft;
            }
        }
        return null;
    }


    private void loadFromDisk() {
        String workspaceDir = StoragePaths.ensureWorkspaceDir();
        File[] workspaces = new File(workspaceDir).listFiles();
        // Covers both a null listFiles result and an empty folder.
        if (CollectionUtils.isEmpty(workspaces)) {
            return;
        }

        // make workspaces in the updated descending order
        Arrays.sort(workspaces, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Using the sign of the long difference, rather than casting it to int, keeps
                // large time gaps from overflowing. Example: o1 at 200 and o2 at 100 give delta
                // 100 and return -1, so the newer o1 sorts first.
                long delta = o1.lastModified() - o2.lastModified();
                return delta > 0 ? -1 : delta == 0 ? 0 : 1;
            }
        });

        for (File workspace : workspaces) {
            // The folder name serves as the workspace id for loadVideo. Invalid drafts are
            // skipped, with a toast only on dev builds.
            Video video = DraftHelper.loadVideo(workspace.getName());

            if (DraftHelper.isVideoValid(video)) {
                VideoTypeUtil.ensureCover(video);
                DraftInfo draft = DraftInfo.fromVideo(video);
                drafts.add(draft);
            } else {
                if (AppSettings.isDevBuild()) {
                    ToastUtils.showToast("This is a dev-build notice only.\nFind invalid draft, call @jordan");
                }
            }
        }
    }

    private void rebuildDrafts() {
        // Because the list is cleared before loading, readers can briefly see an empty or partial
        // list. Listeners are notified only after the full load.
        drafts.clear();
        loadFromDisk();
        notifyListeners();
    }

    void notifyListeners() {
        AppContext.postToMain(new Runnable() {
            @Override
            public void run() {
                listeners.dispatch(DraftManager.DraftChangeListener::onDraftsChanged);
            }
        });
    }
}
