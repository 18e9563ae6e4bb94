/*
 * Declares two boolean-returning operations that getGuideState in RecordGuideController hands out
 * from the guide sequence controller.
 */
package com.calbenor.android.ui.mainframe.guide;

public interface GuideStateListener {
    boolean showScrollHintIfIdle();

    boolean resetToIdleIfReady();
}
