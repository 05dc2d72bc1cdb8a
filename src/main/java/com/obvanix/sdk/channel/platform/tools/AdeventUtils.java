/*
 * One instance is created when the class loads; pay writes the order id and goods register id
 * through PlatformLog with an Adevent prefix, and a null goodsItem throws.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;

import com.obvanix.pd.config.PDPayItem;

/**
 * The ad networks' view of payments; this build only reports them.
 */
public class AdeventUtils {
    private static final AdeventUtils INSTANCE = new AdeventUtils();

    public static AdeventUtils getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, String orderId, PDPayItem goodsItem) {
        PlatformLog.d("Adevent", "pay " + orderId + " " + goodsItem.getGoodsRegisterId());
    }
}
