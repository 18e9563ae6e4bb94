/*
 * Wraps the MakeupRepository tab and magic-list requests and forwards results to caller callbacks,
 * ignoring a null callback. Magic lists become MagicInfo entries tagged with their category. Their
 * download state is read from zips named by md5 in the overlay dir.
 */
package com.ali.android.record.controller.module.data;

import com.ali.android.record.bean.MagicBean;
import com.ali.android.record.bean.MagicInfo;
import com.ali.android.record.bean.MagicTabBean;
import com.ali.android.record.bridge.material.MakeupRepository;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 魔法特效加载器，封装 MagicListCallback，集中构建特效列表与下载状态
 */
public class MagicLoader {

    public interface MagicCallback {

        void onMagicsLoaded(List<MagicInfo> magicInfos);

        void onFailure();
    }

    /**
     * Passes the tab list through unchanged; a repository error maps to onFailure.
     */
    public static void loadMagicTabs(MagicTabCallback callback) {
        MakeupRepository.getTabs(new MakeupRepository.TabListCallback() {
            @Override
            public void onSuccess(List<MagicTabBean> tabs) {
                if (callback != null) {
                    callback.onTabsLoaded(tabs);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public interface MagicTabCallback {

        void onTabsLoaded(List<MagicTabBean> tabs);

        void onFailure();

    }

    public static void loadMagics(String categoryId, MagicCallback callback) {
        MakeupRepository.getMagicList(categoryId, new MakeupRepository.MagicListCallback() {
            @Override
            public void onSuccess(List<MagicBean> magics) {
                // A null or empty list returns here, so neither onMagicsLoaded nor onFailure is
                // called.
                if (CollectionUtils.isEmpty(magics)) {
                    return;
                }
                if (callback != null) {
                    callback.onMagicsLoaded(buildMagicInfos(categoryId, magics));
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Entries marked deleted == 1 are kept only when their zip already exists; all other entries
     * are kept. Download is set to 4 when the zip exists and otherwise keeps the MagicInfo
     * default. Example: a deleted bean without a zip is dropped, a deleted bean with a zip appears
     * with 4, and a live bean without a zip appears with the default.
     */
    private static List<MagicInfo> buildMagicInfos(String magicTabId, List<MagicBean> magicList) {
        ArrayList<MagicInfo> magicInfos = new ArrayList<>();
        if (magicList != null && magicList.size() > 0) {
            for (MagicBean bean : magicList) {
                MagicInfo magicInfo = new MagicInfo();
                magicInfo.categoryId = magicTabId;
                String path = StoragePaths.getOverlayDir() + bean.md5 + ".zip";
                if (bean.deleted == 1) {
                    if (FileUtils.isFileExists(path)) {
                        magicInfo.download = 4;
                        magicInfo.magicBean = bean;
                        magicInfos.add(magicInfo);
                    }
                } else {
                    if (FileUtils.isFileExists(path)) {
                        magicInfo.download = 4;
                    }
                    magicInfo.magicBean = bean;
                    magicInfos.add(magicInfo);
                }
            }
        }
        return magicInfos;
    }
}
