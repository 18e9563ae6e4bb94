/*
 * Carries the response code, signature and purchase list of a purchase query, set one field at a
 * time; unlike PayResult it is not Serializable.
 */
package com.calbenor.android.pay.data;

import java.util.List;

public class PurchasesResult {
    private int responseCode;
    private String dataSignature;
    private List<PurchaseData> purchaseDataList;

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    /**
     * Keeps the given list reference as is, without copying it.
     */
    public void setPurchaseDataList(List<PurchaseData> purchaseDataList) {
        this.purchaseDataList = purchaseDataList;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public List<PurchaseData> getPurchaseDataList() {
        return purchaseDataList;
    }
}
