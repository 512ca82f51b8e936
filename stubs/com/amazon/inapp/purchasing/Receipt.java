package com.amazon.inapp.purchasing;

/** Stand-in for Amazon in-app purchasing's receipt. */
public class Receipt {
    private final String sku;

    Receipt(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Receipt(" + sku + ")";
    }
}
