/*
 * Checks NativeInfo's device readings under Robolectric. Battery level and temperature are read
 * from the sticky ACTION_BATTERY_CHANGED broadcast. The memory figures join ActivityManager's
 * MemoryInfo with the process's PSS reading. The screen-size listener sends the decor view's size
 * as a message that UnityPlayer.sentMessages records.
 */
package com.pelvato.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeInfoTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void batteryReadsTheStickyIntentAndZeroWithoutOne() {
        // Before any sticky battery broadcast both readings are 0, not an error.
        assertEquals(0, NativeInfo.GetBatteryLevel(activity));
        assertEquals(0, NativeInfo.GetBatteryTemperature(activity));

        // Values pass through unscaled: the temperature extra comes back as 312 and not 31.2.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        assertEquals(57, NativeInfo.GetBatteryLevel(activity));
        assertEquals(312, NativeInfo.GetBatteryTemperature(activity));
    }

    @Test
    public void memoryInfoJoinsSystemAndProcessFigures() {
        ActivityManager.MemoryInfo system = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB total and 1L << 30 is 1 GiB free; the threshold, 100L << 20, is 100
        // MiB.
        system.totalMem = 4L << 30;
        system.availMem = 1L << 30;
        system.threshold = 100L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(system);

        NativeInfo.CustomMemoryInfo info = NativeInfo.GetEntireMemoryInfo(activity);
        assertEquals(4L << 30, info.m_totalMemory);
        assertEquals(1L << 30, info.m_remainMemory);
        assertEquals(100L << 20, info.m_lowMemoryThreshold);
        // The process figure is compared with a fresh GetPSSMemoryUsage call rather than a fixed
        // number, so both calls must read the same source.
        assertEquals(NativeInfo.GetPSSMemoryUsage(activity), info.m_processTotalMemory);
    }

    @Test
    public void screenSizeListenerSendsWidthAndHeightToUnity() {
        // The list is static and is cleared so that its last entry comes from this test.
        UnityPlayer.sentMessages.clear();
        NativeInfo.InitScreenSizeChangedListener(activity, "GameRoot", "OnScreenSize");
        View decor = activity.getWindow().getDecorView();
        // Dispatching a global layout runs the listener that InitScreenSizeChangedListener
        // registered on this view tree.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();

        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        // The payload is width and height joined by a colon, such as "1080:1920", taken from the
        // decor view when the layout fires.
        assertArrayEquals(new String[]{"GameRoot", "OnScreenSize", decor.getWidth() + ":" + decor.getHeight()}, last);
    }
}
