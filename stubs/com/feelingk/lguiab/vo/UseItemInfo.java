package com.feelingk.lguiab.vo;

/** Stand-in for the LG U+ store's item use information; the stand-in store reports none. */
public class UseItemInfo {
    private String pid;
    private String productName;
    private int cnt;

    public String getPid() {
        return pid;
    }

    public String getProductName() {
        return productName;
    }

    public int getCnt() {
        return cnt;
    }
}
