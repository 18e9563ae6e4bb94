/*
 * Serializable description of a purchasable item: SKU id, diamond amount, price, long description
 * and short brief. It offers plain accessors with no validation.
 */
package com.calbenor.android.ui.ugc.reward.data;

import java.io.Serializable;

public class GoodDetail implements Serializable {
    private static final long serialVersionUID = -7516956772755205387L;
    private String skuId; //商品ID
    /**
     * Diamonds and price are separate integers; nothing here links one to the other or fixes their
     * units.
     */
    private int diamonds;
    private int price;
    private String description; //描述
    /**
     * Short text kept separate from the longer description.
     */
    private String brief;

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuId() {
        return skuId;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public int getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getBrief() {
        return brief;
    }

}
