/*
 * Serializable reward entry with a type code, an amount, a description, a picture and a needPic
 * flag. It is built with the implicit no-argument constructor and setters, and equals and hashCode
 * compare all five fields, so two entries with the same values count as one in a hash set.
 */
package com.calbenor.base.model.mission;

import java.io.Serializable;

public class RewardData implements Serializable {

    private static final long serialVersionUID = 3619269741813750837L;
    private int type;
    private int amount;
    private String desc;
    private String pic;
    /**
     * The initializer runs in the implicit constructor, so needPic reads true until
     * setNeedPic(false) is called.
     */
    private boolean needPic = true;

    @Override
    public String toString() {
        return "RewardData(type=" + this.getType() + ", amount=" + this.getAmount() + ", desc=" + this.getDesc() + ", pic=" + this.getPic() + ", needPic=" + this.isNeedPic() + ")";
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setNeedPic(boolean needPic) {
        this.needPic = needPic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public int getAmount() {
        return this.amount;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getPic() {
        return this.pic;
    }

    public boolean isNeedPic() {
        return this.needPic;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RewardData;
    }

    /**
     * type and amount compare as ints first, then desc and pic with null matching only null, and
     * needPic last; calling canEqual on the other side keeps the check symmetric for subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof RewardData)) {
            return false;
        } else {
            RewardData other = (RewardData) o;
            if (!other.canEqual(this)) {
                return false;
            } else if (this.getType() != other.getType()) {
                return false;
            } else if (this.getAmount() != other.getAmount()) {
                return false;
            } else {
                String this$desc = this.getDesc();
                String other$desc = other.getDesc();
                if (this$desc == null) {
                    if (other$desc != null) {
                        return false;
                    }
                } else if (!this$desc.equals(other$desc)) {
                    return false;
                }

                String this$pic = this.getPic();
                String other$pic = other.getPic();
                if (this$pic == null) {
                    if (other$pic != null) {
                        return false;
                    }
                } else if (!this$pic.equals(other$pic)) {
                    return false;
                }

                return this.isNeedPic() == other.isNeedPic();
            }
        }
    }

    /**
     * Same 59-multiplier fold in the field order used by equals, with 43 for a null string and 79
     * or 97 for needPic true or false. Example with type 1, amount 10, null desc and pic, needPic
     * true: 60, 3550, 209493, 12360130, then 12360130*59+79=729247749.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getType();
        result = result * PRIME + this.getAmount();
        String $desc = this.getDesc();
        result = result * PRIME + ($desc == null ? 43 : $desc.hashCode());
        String $pic = this.getPic();
        result = result * PRIME + ($pic == null ? 43 : $pic.hashCode());
        result = result * PRIME + (this.isNeedPic() ? 79 : 97);
        return result;
    }
}
