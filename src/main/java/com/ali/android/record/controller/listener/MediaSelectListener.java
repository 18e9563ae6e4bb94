/*
 * Callbacks for selecting, adding and removing a single LocalMedia item.
 */
package com.ali.android.record.controller.listener;

import com.ali.android.record.bean.LocalMedia;

public interface MediaSelectListener {
    void onMediaSelected(LocalMedia media);
    void onMediaAdded(LocalMedia media);
    void onMediaRemoved(LocalMedia media);
}
