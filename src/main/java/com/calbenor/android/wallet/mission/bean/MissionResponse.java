/*
 * Wraps a list of MissionData records and an integer date scope as an API response model built on
 * BaseApiModel, with equality and hashing that also include the base class's own state.
 */
package com.calbenor.android.wallet.mission.bean;

import android.support.annotation.Keep;

import com.calbenor.base.net.model.BaseApiModel;

import java.util.List;

@Keep
public class MissionResponse extends BaseApiModel {

    private static final long serialVersionUID = 1634503514189646063L;
    private List<MissionData> data;
    private int dateScope;

    protected boolean canEqual(Object other) {
        return other instanceof MissionResponse;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o == this) {
            return true;
        }
        if (!(o instanceof MissionResponse)) {
            return false;
        }
        MissionResponse other = (MissionResponse) o;
        // Base-model state must agree through super.equals, then the date scope; only after that
        // is the data list compared element by element using MissionData.equals.
        if (!other.canEqual(this) || !super.equals(o) || getDateScope() != other.getDateScope()) {
            return false;
        }
        List<MissionData> data = getData();
        List<MissionData> otherData = other.getData();
        if (data != null ? data.equals(otherData) : otherData == null) {
            equal = true;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Starts from super.hashCode, so responses that differ only in base-model state usually
        // hash apart; a null list contributes 43.
        int result = ((super.hashCode() + 59) * 59) + getDateScope();
        List<MissionData> data = getData();
        return (result * 59) + (data == null ? 43 : data.hashCode());
    }

    public void setData(List<MissionData> data) {
        this.data = data;
    }

    public void setDateScope(int dateScope) {
        this.dateScope = dateScope;
    }

    @Override
    public String toString() {
        return "MissionResponse(dateScope=" + getDateScope() + ", data=" + getData() + ")";
    }

    public int getDateScope() {
        return this.dateScope;
    }

    public List<MissionData> getData() {
        return this.data;
    }
}
