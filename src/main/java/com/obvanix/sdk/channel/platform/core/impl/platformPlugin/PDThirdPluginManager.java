/*
 * One instance is created when the class loads, and its pay only writes the order id and the
 * item's goods register id to PlatformLog with a PDThirdPlugin prefix, so goodsItem must not be
 * null.
 */
package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;

import com.obvanix.pd.config.PDPayItem;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * The third-party plugins' view of payments; this build only reports them.
 */
public class PDThirdPluginManager {
    private static final PDThirdPluginManager INSTANCE = new PDThirdPluginManager();

    public static PDThirdPluginManager getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, String orderId, PDPayItem goodsItem) {
        PlatformLog.d("PDThirdPlugin", "pay " + orderId + " " + goodsItem.getGoodsRegisterId());
    }
}
