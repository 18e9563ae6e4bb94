/*
 * A callback pair that TopicSetLoader uses to report a complete topic or a failed load.
 */
package com.calbenor.android.ui.ugc.topic;

interface TopicLoadListener {
    void onLoaded();

    void onFailed();
}
