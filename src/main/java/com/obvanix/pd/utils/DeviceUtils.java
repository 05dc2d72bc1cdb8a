/*
 * Reads device facts from android.os.Build and the connectivity service and returns them as plain
 * strings, with no shared state between the methods. OneClickLoginManager uses the ABI to decide
 * whether one-click login is attempted.
 */
package com.obvanix.pd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class DeviceUtils {

    /**
     * On API 21 and later this returns the first entry of SUPPORTED_ABIS, which is the most
     * preferred ABI. Older devices fall back to the single CPU_ABI field.
     */
    public static String getCpuAbi() {
        String cpuAbi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        } else {
            cpuAbi = Build.CPU_ABI;
        }
        return cpuAbi;
    }
    /**
     * Returns "wifi" only for a connected Wi-Fi network and "mobile" for any other connected type.
     * It returns "nonenet" when there is no manager, no active network, or the network is not
     * connected.
     */
    public static String getNetworkType(Context context) {
        // network type string
        String netType = "nonenet";
        // connectivity manager
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connMgr) {
            // network object
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (null != networkInfo && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    netType = "wifi";
                } else {
                    netType = "mobile";
                }
            }
        }
        return netType;
    }


    public static String getDeviceModel() {
        String model = Build.MODEL;
        // Substitutes "NAN" so callers never get null from this method.
        if (model == null) {
            model = "NAN";
        }
        return model;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
