/*
 * Treats the device as online unless DeviceUtils reports the network type "nonenet"; the two
 * methods always give the same answer.
 */
package com.obvanix.utils.network;

import android.content.Context;

import com.obvanix.pd.utils.DeviceUtils;

public class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        return !"nonenet".equals(DeviceUtils.getNetworkType(context));
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }
}
