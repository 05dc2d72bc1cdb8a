/*
 * Receives an order creation's outcome; GameAccessImpl calls onSuccess or onFailed and then
 * onFinish.
 */
package com.obvanix.sdk.channel.platform.core.callback;

/**
 * The answer to an order-creation request: the order id, or the server's encoded failure body.
 */
public interface OnCreateOrderCallBack {
    void onSuccess(String orderId);

    void onFailed(String result);

    void onFinish();
}
