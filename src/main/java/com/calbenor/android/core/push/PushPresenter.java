package com.calbenor.android.core.push;

import com.calbenor.base.app.AppContext;

/**
 * Presents a push message once its queue lets it through.
 */
public class PushPresenter {
    /**
     * @param message the push message
     * @param filter the filter that let the message through
     */
    public void show(PushMessage message, PushFilter filter) {
        // PushSession calls this at most once per session.
        message.getAdapter();
        AppContext.getAppContext();
    }
}
