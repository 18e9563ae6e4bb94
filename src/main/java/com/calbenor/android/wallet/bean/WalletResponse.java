package com.calbenor.android.wallet.bean;

import com.alibaba.fastjson.a.b_2;
import com.calbenor.base.net.model.BaseApiModel;

public class WalletResponse extends BaseApiModel {
    /**
     * Changing this value stops instances serialized under the old one from deserializing.
     */
    private static final long serialVersionUID = 8106502370548109391L;
    @b_2(b = "data")
    public WalletQualification qualification;

    public void setQualification(WalletQualification qualification) {
        this.qualification = qualification;
    }

    public WalletQualification getQualification() {
        return qualification;
    }
}
