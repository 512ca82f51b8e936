/*
 * Mutable holder for one billing item: coin pack id, store item id, price, base coin count and
 * description. No setter validates its input. Unset strings stay null and unset numbers stay 0.
 */
package org.brisarex.billing;

public class BillingData {
    private String coinsId;
    private String storeItemId;
    /**
     * A float, so prices that are not binary fractions are stored rounded.
     */
    private float realPrice;
    private int coinsBase;
    private String desc;

    public String getCoinsId() {
        return coinsId;
    }

    public void setCoinsId(String coinsId) {
        this.coinsId = coinsId;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    public void setStoreItemId(String storeItemId) {
        this.storeItemId = storeItemId;
    }

    public float getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(float realPrice) {
        this.realPrice = realPrice;
    }

    public int getCoinsBase() {
        return coinsBase;
    }

    public void setCoinsBase(int coinsBase) {
        this.coinsBase = coinsBase;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
