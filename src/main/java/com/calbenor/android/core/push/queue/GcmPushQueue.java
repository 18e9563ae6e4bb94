/*
 * Queue that admits and keeps only messages whose style type is 1; others are ignored on enqueue
 * or dropped at the next drain.
 */
package com.calbenor.android.core.push.queue;

import com.calbenor.android.core.push.PushMessage;
import com.calbenor.android.core.push.PushSession;
import com.calbenor.base.util.log.Logger;

public class GcmPushQueue extends PushQueue {

    @Override
    protected boolean canShow(PushSession session) {
        PushMessage msg = session.getMessage();
        // only messages of type 1 may stay in the queue
        Logger.debug("mgpush", "gcm push validation check:" + msg.getStyle().getType());
        return msg.getStyle().getType() == 1;
    }
}
