package com.feelingk.lguiab.vo;

/** Stand-in for the LG U+ store's product information; the stand-in store reports none. */
public class ProductItemInfo {
    private String pid;
    private String productName;
    private String endDate;

    public String getPid() {
        return pid;
    }

    public String getProductName() {
        return productName;
    }

    public String getEndDate() {
        return endDate;
    }
}
