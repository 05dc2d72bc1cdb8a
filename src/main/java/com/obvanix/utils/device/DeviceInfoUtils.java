/*
 * Reads the Android id from the secure settings and gathers it, along with facts from DeviceUtils,
 * into one flat JSON object that is returned as a string.
 */
package com.obvanix.utils.device;

import android.content.Context;
import android.provider.Settings;

import com.obvanix.pd.utils.DeviceUtils;

import org.json.JSONObject;

/**
 * The device's id and description that the requests send to the server.
 */
public class DeviceInfoUtils {
    /**
     * The Android id, or "" where the device gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * JSON of the device id, model, OS version, CPU ABI and network type; never null.
     */
    public static String getDeviceInfo(Context context) {
        // The keys are device, model, os, abi and net; a DeviceUtils value that comes back null
        // drops its key, because JSONObject.put with null removes the mapping.
        JSONObject info = new JSONObject();
        try {
            info.put("device", getDeviceId(context));
            info.put("model", DeviceUtils.getDeviceModel());
            info.put("os", DeviceUtils.getOsVersion());
            info.put("abi", DeviceUtils.getCpuAbi());
            info.put("net", DeviceUtils.getNetworkType(context));
        } catch (Exception e) {
            // put only fails on a non-finite number, and every value here is a String
        }
        // If a DeviceUtils call throws, the keys put before it are still returned and the later
        // ones are missing.
        return info.toString();
    }
}
