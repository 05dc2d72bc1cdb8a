/*
 * Provides static queries for battery level, battery temperature, and system and process memory,
 * plus a bridge that sends window sizes to a Unity object by reflection. Battery values come from
 * the sticky battery-changed broadcast. The memory figures combine ActivityManager's system
 * snapshot with Debug's process snapshot. CallUnity looks up UnityPlayer.UnitySendMessage once and
 * caches it in two static fields. InitScreenSizeChangedListener registers a layout listener that
 * calls CallUnity with "width:height", and s_inited makes sure only the first call with a non-null
 * activity registers it.
 */
package com.pelvato.info;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Debug;
import android.util.Log;
import android.view.ViewTreeObserver;

import java.lang.reflect.Method;

public class NativeInfo
{
    private static Method s_unitySendMessageMethod;
    private static Class<?> s_classType;

    public static int GetBatteryLevel(Activity   activity)
    {
        int batteryLevel = 0;

        try
        {
            // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
            // without subscribing to anything. If the read throws, for example because that intent
            // is null, the result stays 0. EXTRA_LEVEL is returned raw and is not divided by
            // EXTRA_SCALE.
            batteryLevel = activity.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(BatteryManager.EXTRA_LEVEL,0);
        }catch (Exception e){}
        return batteryLevel;
    }
    public static int GetBatteryTemperature(Activity   activity)
    {
        int batteryTemperature = 0;

        try
        {
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 means 31.2 °C. Any
            // failure leaves the result at 0.
            batteryTemperature = activity.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0);
        }catch (Exception e){}
        return batteryTemperature;
    }

    /**
     * 调用Unity中的脚本函数,且传递msg进去
     * @param goName:game object
     * @param funcName:function in script
     * @param message
     */
    static boolean CallUnity(Activity currentActivity ,String goName, String funcName, String message)
    {
        try
        {
            // The class and method are resolved only while either cache field is empty, and later
            // calls reuse the cached Method.
            if (s_unitySendMessageMethod == null || s_classType == null)
            {
                s_classType = Class.forName("com.unity3d.player.UnityPlayer");
                s_unitySendMessageMethod = s_classType.getMethod("UnitySendMessage", new Class[]{String.class, String.class, String.class});
            }

            if (s_unitySendMessageMethod == null)
                Log.e("CallUnity", "s_unitySendMessageMethod is null");

            // UnitySendMessage is static, so the receiver argument given to invoke is ignored.
            s_unitySendMessageMethod.invoke(s_classType, new Object[]{goName, funcName, message});
        }
        catch (Exception e)
        {
            // Any failure here, including a class lookup that fails when Unity is not present, is
            // logged and reported as false rather than thrown.
            Log.e("CallUnity", e.getMessage());
            return false;
        }

        return true;
    }

    public static void InitScreenSizeChangedListener(final Activity currentActivity , final String goName , final String funcName)
    {
        if(currentActivity == null)
            return ;

        // Later calls are ignored even if they pass a different object or function name, so the
        // first registration's targets stay fixed.
        if( s_inited )
            return ;

        currentActivity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                // This runs on every global layout pass, not only on size changes,
                                // so Unity can receive the same string, such as "1080:2340", many
                                // times.
                                CallUnity(currentActivity , goName , funcName ,
                                        String.format("%d:%d", currentActivity.getWindow().getDecorView().getWidth(),
                                                currentActivity.getWindow().getDecorView().getHeight()));

                                Log.e("onGlobalLayout", "s_unitySendMessageMethod");
                            }
                        });

        s_inited = true;
    }
    private static boolean s_inited = false;

    public static int GetPSSMemoryUsage(Activity   activity)
    {
        // Total PSS is measured in kilobytes. Below API 23 this reads an unfilled object, so it is
        // 0.
        return (int)GetProcessMemoryInfo().getTotalPss();
    }

    private static ActivityManager.MemoryInfo GetSystemMemoryInfo(Activity activity)
    {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
    private static Debug.MemoryInfo GetProcessMemoryInfo()
    {
        Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(debugMemoryInfo);
        // Only API 23 and later get the filled snapshot. Older versions get a new, unfilled
        // MemoryInfo whose totals read as zero.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M)
            return debugMemoryInfo;
        else
            return new Debug.MemoryInfo();

    }
    public static CustomMemoryInfo GetEntireMemoryInfo(Activity activity)
    {
        CustomMemoryInfo customMemoryInfo = new CustomMemoryInfo();
        ActivityManager.MemoryInfo memoryInfo = GetSystemMemoryInfo(activity);
        Debug.MemoryInfo processInfo = GetProcessMemoryInfo();
        // The three system figures are in bytes, while m_processTotalMemory is PSS in kilobytes,
        // so callers must convert units before comparing them.
        customMemoryInfo.m_totalMemory = memoryInfo.totalMem;
        customMemoryInfo.m_remainMemory = memoryInfo.availMem;
        customMemoryInfo.m_lowMemoryThreshold = memoryInfo.threshold;
        customMemoryInfo.m_processTotalMemory = processInfo.getTotalPss();
        return customMemoryInfo;
    }


    static public class CustomMemoryInfo
    {
        public long m_totalMemory;//手机总的内存
        public long m_remainMemory;//手机剩余内存
        public long m_lowMemoryThreshold;//手机内存警戒线
        public long m_processTotalMemory;//进程使用的内存数
    }
}
