/*
 * Holds an application context and a settings object, both set only through the package-private
 * constructor that RecordManager calls.
 */
package com.garbeto.media.facade.record;

import android.content.Context;

import com.garbeto.media.nier.NierConfig;

public class RecordDependencies {
    private final Context context;
    private NierConfig.NierSettings nierSettings;

    RecordDependencies(Context context, NierConfig.NierSettings nierSettings) {
        this.context = context;
        this.nierSettings = nierSettings;
    }
}
