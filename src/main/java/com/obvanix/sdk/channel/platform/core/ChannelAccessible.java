/*
 * The contract a game's pay channel fulfils: it receives the server's order id and the goods item,
 * and pays that order.
 */
package com.obvanix.sdk.channel.platform.core;

import android.app.Activity;

import com.obvanix.pd.config.PDPayItem;

/**
 * The pay channel that the game hands in (InstanceCore.setChannelAccessible): it pays an order
 * that the SDK server created.
 */
public interface ChannelAccessible {
    void pay(Activity activity, String orderId, PDPayItem goodsItem);
}
