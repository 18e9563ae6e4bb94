package com.calbenor.android.core.push.internal.gcm;

import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.q;

/**
 * Job service that does no work of its own.
 */
public class MGJobService extends JobService {

    @Override
    public boolean a(q jobParameters) {
        return false;
    }

    @Override
    public boolean b(q jobParameters) {
        return false;
    }

}
