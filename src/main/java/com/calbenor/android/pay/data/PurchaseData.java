package com.calbenor.android.pay.data;

import com.calbenor.android.pay.PayResult;

/**
 * One purchase as the store returns it; the fields are those of PayResult.PurchaseData.
 */
public class PurchaseData extends PayResult.PurchaseData {
}
