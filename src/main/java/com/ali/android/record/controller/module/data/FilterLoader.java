/*
 * Fetches the remote filter list through MakeupRepository, turns each FilterBean into a
 * FilterInfo, and hands the caller two lists: every filter, and the filters whose files are
 * already on disk. Three built-in entries are placed at the front of both lists whether the fetch
 * succeeds or fails. Download state comes only from files in StoragePaths.getFilterDir(). The
 * built-in lookup images are copied there from assets when they are missing.
 */
package com.ali.android.record.controller.module.data;

import com.ali.android.R;
import com.ali.android.record.bean.FilterBean;
import com.ali.android.record.bean.FilterInfo;
import com.ali.android.record.bridge.material.MakeupRepository;
import com.ali.android.record.utils.StoragePaths;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.image.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜加载器，封装 FilterListCallback，集中处理内置滤镜、分类与文件状态刷新
 */
public class FilterLoader {

    /**
     * Receives the merged lists from whichever repository callback fires.
     */
    public interface FilterCallback {
        void onFiltersLoaded(ArrayList<FilterInfo> allFilters, ArrayList<FilterInfo> downloadedFilters);
    }

    public static void loadFilters(FilterCallback callback) {
        MakeupRepository.getFilters(new MakeupRepository.FilterListCallback() {
            @Override
            public void onSuccess(List<FilterBean> filterBeans) {
                ArrayList<FilterInfo> allFilters = new ArrayList<>();
                ArrayList<FilterInfo> downloadedFilters = new ArrayList<>();
                // Built fresh on every load rather than cached, so the asset copy check runs each
                // time.
                ArrayList<FilterInfo> innerFilters = builtinFilters();
                // Remote entries are classified first and the built-ins are then inserted at index
                // 0. This keeps each pos equal to its index in allFilters: built-ins at 0 to 2,
                // remote entries from 3.
                classifyFilters(filterBeans, allFilters, downloadedFilters);
                downloadedFilters.addAll(0, innerFilters);
                allFilters.addAll(0, innerFilters);
                if (callback != null) {
                    callback.onFiltersLoaded(allFilters, downloadedFilters);
                }
            }

            @Override
            public void onError() {
                // On failure both arguments are the same list object, so a caller that changes one
                // sees the change in the other.
                ArrayList<FilterInfo> innerFilters = builtinFilters();
                if (callback != null) {
                    callback.onFiltersLoaded(innerFilters, innerFilters);
                }
            }
        });
    }

    /**
     * Creates the three fixed entries with ids -1, -2 and -3, defaultData 1 and download 2.
     * Download 2 is the same value classifyFilters uses for a present file. Their previews hold
     * drawable resource ids as strings, not URLs.
     */
    private static ArrayList<FilterInfo> builtinFilters() {
        ArrayList<FilterInfo> innerFilter = new ArrayList<>();

        // The original entry gets no path, unlike the other two.
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.defaultData = 1;
        filterInfo.download = 2;
        filterInfo.pos = 0;
        FilterBean filterBean = new FilterBean();
        filterBean.id = -1;
        filterBean.preview = String.valueOf(R.drawable.ugc_icon_origin);
        filterBean.name = "original";
        filterInfo.filterBean = filterBean;
        innerFilter.add(filterInfo);

        FilterInfo filterInfo1 = new FilterInfo();
        filterInfo1.defaultData = 1;
        filterInfo1.download = 2;
        filterInfo1.pos = 1;
        filterInfo1.path = StoragePaths.getFilterDir() + "lolita.jpg";
        FilterBean filterBean1 = new FilterBean();
        filterBean1.id = -2;
        filterBean1.preview = String.valueOf(R.drawable.ugc_icon_lolita);
        filterBean1.name = "lolita";
        filterInfo1.filterBean = filterBean1;
        // Copies the lookup image from assets only when it is missing, so repeated loads do not
        // rewrite it.
        if (!FileUtils.isFileExists(filterInfo1.path)) {
            FileUtils.copyAssetsDir(AppContext.getAppContext(), "lookup/lolita.jpg", StoragePaths.getFilterDir() + "/lolita.jpg");
        }
        innerFilter.add(filterInfo1);

        FilterInfo filterInfo2 = new FilterInfo();
        filterInfo2.defaultData = 1;
        filterInfo2.download = 2;
        filterInfo2.pos = 2;
        filterInfo2.path = StoragePaths.getFilterDir() + "japan.jpg";
        FilterBean filterBean2 = new FilterBean();
        filterBean2.id = -3;
        filterBean2.preview = String.valueOf(R.drawable.ugc_icon_japan);
        filterBean2.name = "japan";
        filterInfo2.filterBean = filterBean2;
        if (!FileUtils.isFileExists(filterInfo2.path)) {
            FileUtils.copyAssetsDir(AppContext.getAppContext(), "lookup/japan.jpg", StoragePaths.getFilterDir() + "/japan.jpg");
        }
        innerFilter.add(filterInfo2);

        return innerFilter;
    }

    /**
     * Remote entries get pos i + 3 so they follow the built-ins. A filter counts as downloaded
     * when a zip named by its md5 exists in the filter dir, while its lookup path uses its name
     * instead. Example: three beans with only the second zip present give allFilters pos 3, 4 and
     * 5, and downloadedFilters only pos 4. A null or empty list adds nothing.
     */
    private static void classifyFilters(List<FilterBean> filterBeans, List<FilterInfo> allFilters, List<FilterInfo> downloadedFilters) {
        if (filterBeans != null && filterBeans.size() > 0) {
            for (int i = 0; i < filterBeans.size(); i++) {
                FilterBean filterBean = filterBeans.get(i);
                FilterInfo filterInfo = new FilterInfo();
                filterInfo.path = StoragePaths.getFilterDir() + filterBean.name + ".jpg";
                // Overwrites preview on the bean object itself, so the repository's beans now hold
                // the resized square URL at 112.
                filterBean.preview = ImageUrlBuilder.buildSquareUrl(filterBean.preview, 112);
                filterInfo.filterBean = filterBean;
                filterInfo.pos = i + 3;
                if (FileUtils.isFileExists(StoragePaths.getFilterDir() + filterBean.md5 + ".zip")) {
                    filterInfo.download = 2;
                    downloadedFilters.add(filterInfo);
                }
                allFilters.add(filterInfo);
            }
        }
    }

    /**
     * Copies the whole lookup assets folder into the filter dir, supplying the images that
     * builtinFilters checks for.
     */
    public static void clearLookupFiles() {
        FileUtils.copyAssetsDir(AppContext.getAppContext(), "lookup", StoragePaths.getFilterDir());
    }
}
