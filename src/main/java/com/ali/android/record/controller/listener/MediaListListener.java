package com.ali.android.record.controller.listener;

import com.ali.android.record.bean.LocalMedia;

import java.util.List;

/**
 * Delivers a loaded list of local media in one call.
 */
public interface MediaListListener {
    void onMediaLoaded(List<LocalMedia> medias);
}
