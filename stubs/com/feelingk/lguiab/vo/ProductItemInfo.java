package com.feelingk.lguiab.vo;

/** Stand-in for the LG U+ store's product information. */
public class ProductItemInfo {
    private final String pid;
    private final String productName;
    private final String endDate;

    public ProductItemInfo(String pid, String productName, String endDate) {
        this.pid = pid;
        this.productName = productName;
        this.endDate = endDate;
    }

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
