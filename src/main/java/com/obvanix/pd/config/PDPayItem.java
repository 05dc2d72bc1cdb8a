/*
 * Carries one purchase from the game to GameAccessImpl. The name, the unit price in yuan and the
 * game's callback info are fixed at construction; the register id and the count have defaults and
 * setters.
 */
package com.obvanix.pd.config;

/**
 * A goods item that the game asks the SDK to pay for. The price is in yuan.
 */
public class PDPayItem {
    private String goodsName;
    /**
     * A double, so the order request sends String.valueOf of it, for example 6.0 for a price of 6
     * yuan.
     */
    private double goodsPrice;
    private String callbackInfo;
    /**
     * Stays empty unless the game sets it; the order request sends it as goods_register_id.
     */
    private String goodsRegisterId = "";
    /**
     * A string because it is sent as a form field as it stands; defaults to one item.
     */
    private String goodsNumber = "1";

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

    /**
     * The goods' id as the platform registers it.
     */
    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public void setGoodsRegisterId(String goodsRegisterId) {
        this.goodsRegisterId = goodsRegisterId;
    }

    /**
     * How many of the goods, as a whole number; the price is for one.
     */
    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }
}
