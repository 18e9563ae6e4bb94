package com.ali.android.record.controller.listener;

import com.ali.android.record.bean.LocalMedia;

import java.util.List;

/**
 * Receives the current list of selected local media after each change.
 */
public interface MediaListListener {
    void onSelectionChanged(List<LocalMedia> medias);
}
