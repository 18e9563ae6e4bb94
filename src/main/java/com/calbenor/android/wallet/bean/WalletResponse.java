/*
 * Wraps a wallet qualification in the base API response model, and the JSONField annotation maps
 * the payload's data key onto the qualification field.
 */
package com.calbenor.android.wallet.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.calbenor.base.net.model.BaseApiModel;

public class WalletResponse extends BaseApiModel {
    private static final long serialVersionUID = 8106502370548109391L;
    @JSONField(name = "data")
    public WalletQualification qualification;

    public void setQualification(WalletQualification qualification) {
        this.qualification = qualification;
    }

    public WalletQualification getQualification() {
        return qualification;
    }
}
