/*
 * Checks that DeviceUtils reads the device's ABI, model, OS release and active network from the
 * Android framework. The tests set these through Robolectric shadows of Build and
 * ConnectivityManager, then compare what DeviceUtils returns.
 */
package com.obvanix.pd.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void reportsAbiModelAndOsVersion() {
        // With two supported ABIs, getCpuAbi returns the first, "arm64-v8a".
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        ShadowBuild.setModel("PD-Phone");
        ShadowBuild.setVersionRelease("15");
        assertEquals("arm64-v8a", DeviceUtils.getCpuAbi());
        assertEquals("PD-Phone", DeviceUtils.getDeviceModel());
        assertEquals("15", DeviceUtils.getOsVersion());
    }

    @Test
    public void networkTypeIsWifiMobileOrNone() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected Wi-Fi network reads as "wifi".
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", DeviceUtils.getNetworkType(context));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("mobile", DeviceUtils.getNetworkType(context));

        // A disconnected mobile network reads as "nonenet", so the connection state counts, not
        // only the type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals("nonenet", DeviceUtils.getNetworkType(context));

        // No active network at all also gives "nonenet".
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("nonenet", DeviceUtils.getNetworkType(context));
    }
}
