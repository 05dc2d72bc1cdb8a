package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;

import com.obvanix.pd.config.PDPayItem;

/**
 * The platform's pay entry for the game: the SDK server creates the order, then the channel that
 * the game handed in (InstanceCore) pays it.
 */
public class GameAccessImpl {
    /**
     * The last order id handed to the channel; the same id again is not paid a second time.
     */
    public static String mTempOrderid;

    public static void pay(Activity activity, PDPayItem goodsItem) {
        activity.runOnUiThread(new GameAccessImpl$10(activity, goodsItem));
    }
}
