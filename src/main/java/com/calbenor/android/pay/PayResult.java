/*
 * Holds the outcome of one store purchase: the parsed purchase details, the signature used to
 * check them and the store's response code. Lombok's @Data generates the getters and setters that
 * PayTestActivity calls.
 */
package com.calbenor.android.pay;

import java.io.Serializable;

import lombok.Data;

/**
 * result of an google play item purchase
 *
 */
@Data
public class PayResult implements Serializable {

    /**
     * The field names match the keys of each purchase JSON string, so Gson in PayTestActivity
     * fills them by name.
     */
    @Data
    public static class PurchaseData implements Serializable {
        private String orderId;

        private String packageName;

        /**
         * SKU(即Product ID) 就是商品 ID
         */
        private String productId;

        /**
         * 购买的时间
         */
        private long purchaseTime;

        private int purchaseState;

        private String developerPayload;

        private String purchaseToken;
    }

    /**
     * 关于付款的信息
     */
    private PurchaseData purchaseData;

    /**
     * 用于校验付款信息
     */
    private String dataSignature;

    /**
     * 返回code
     */
    private int responseCode;
}
