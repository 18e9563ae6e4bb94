/*
 * Holds the outcome of one payment: a response code, a signature string and the purchase record,
 * each filled through its setter and read back through its getter.
 */
package com.calbenor.android.pay.data;

import java.io.Serializable;

public class PayResult implements Serializable {
    /**
     * Fixed so that serialized copies stay readable, and purchaseData must also be Serializable or
     * writing this object fails.
     */
    private static final long serialVersionUID = 3856537519593350309L;
    private int responseCode;
    private String dataSignature;
    private PurchaseData purchaseData;

    public void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    public void setPurchaseData(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public PurchaseData getPurchaseData() {
        return purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
