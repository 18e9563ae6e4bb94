package com.ali.android.record.utils;

import android.text.TextUtils;

import com.ali.android.record.bean.PasterDescriptor;
import com.ali.android.record.nier.model.Video;
import com.calbenor.base.util.CollectionUtils;

public class PasterSignatureUtils {

    /**
     * Each paster becomes id_typeName_tag_name, optionally followed by _start-end, and entries are
     * joined by "|". The result is empty when there are no pasters.
     */
    public static String buildPasterSignature(Video video) {
        String pasterSig = "";
        if (video != null && !CollectionUtils.isEmpty(video.getPasters())) {
            for (PasterDescriptor pasterDescriptor : video.getPasters()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(pasterDescriptor.id).append("_")
                        .append(RecordAnalytics.getEmotionTypeName(pasterDescriptor.type)).append("_")
                        .append(pasterDescriptor.tag).append("_")
                        .append(pasterDescriptor.name);
                // the time range is only appended when it differs from the default
                if (pasterDescriptor.startTime != 0 || pasterDescriptor.endTime != 1000000) {
                    stringBuilder.append("_").append(pasterDescriptor.startTime).append("-").append(pasterDescriptor.endTime);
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
