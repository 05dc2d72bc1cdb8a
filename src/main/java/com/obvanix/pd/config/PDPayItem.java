package com.obvanix.pd.config;

/**
 * A goods item that the game asks the SDK to pay for. The price is in yuan.
 */
public class PDPayItem {
    private String goodsName;
    private double goodsPrice;
    private String callbackInfo;

    public PDPayItem(String goodsName, double goodsPrice, String callbackInfo) {
        this.goodsName = goodsName;
        this.goodsPrice = goodsPrice;
        this.callbackInfo = callbackInfo;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }
}
