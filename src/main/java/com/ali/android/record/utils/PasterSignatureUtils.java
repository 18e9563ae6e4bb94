package com.ali.android.record.utils;

import android.text.TextUtils;

import com.ali.android.record.bean.PasterDescriptor;
import com.ali.android.record.nier.model.Video;
import com.calbenor.base.util.CollectionUtils;

public class PasterSignatureUtils {

    /**
     * Each paster becomes id_typeName_pos_name, optionally followed by _start-end, and entries are
     * joined by "|". The result is empty when there are no pasters.
     */
    public static String buildPasterSignature(Video video) {
        String pasterSig = "";
        if (video != null && !CollectionUtils.isEmpty(video.getPasters())) {
            for (PasterDescriptor pasterDescriptor : video.getPasters()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(pasterDescriptor.id).append("_")
                        .append(RecordAnalytics.getEmotionTypeName(pasterDescriptor.type)).append("_")
                        .append(pasterDescriptor.pos).append("_")
                        .append(pasterDescriptor.name);
                // the time range is only appended when it differs from the default
                if (pasterDescriptor.start != 0 || pasterDescriptor.end != 1000000) {
                    stringBuilder.append("_").append(pasterDescriptor.start).append("-").append(pasterDescriptor.end);
                }
                if (TextUtils.isEmpty(pasterSig)) {
                    pasterSig = stringBuilder.toString();
                } else {
                    pasterSig = pasterSig + "|" + stringBuilder.toString();
                }
            }
        }
        return pasterSig;
    }
}
