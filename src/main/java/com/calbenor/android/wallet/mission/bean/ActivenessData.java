/*
 * A Lombok @Data bean for one period's activeness total; @Keep guards it from shrinking, and
 * Serializable lets it go in a Bundle.
 */
package com.calbenor.android.wallet.mission.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

import lombok.Data;

/**
 * Activeness gathered in one period (dateLevel 1 day, 2 week, 3 month, 4 year).
 */
@Keep
@Data
public class ActivenessData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int dateLevel;
    private int activeAmount;
}
