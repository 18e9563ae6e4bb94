/*
 * Callback through which a RecordStep reports that it finished or failed, letting the owner chain
 * the next item.
 */
package com.ali.android.record.controller.panel.task.listener;

import com.ali.android.record.controller.recorder.task.step.RecordStep;

public interface ItemListener {
    void onItemComplete(RecordStep item);

    void onItemFailed(RecordStep item);
}
