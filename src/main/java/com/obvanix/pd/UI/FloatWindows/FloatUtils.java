/*
 * Gathers small helpers that the float windows share: dp-to-pixel conversion, the status bar
 * height, the overlay window type for the running Android version, and a per-player on/off flag.
 * The flag lives in a private preferences file, keyed by the player's uid.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * Sizes, the window type and the per-player switch of the float ball.
 */
public class FloatUtils {
    private static final String PREFS = "pd_sdk_float";

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
        // which becomes 11 instead of being truncated to 10.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Activity activity) {
        // getIdentifier returns 0 when the platform has no such dimension, so the height falls
        // back to 0 instead of a lookup that would throw.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }

    /**
     * An overlay window over the game (it needs SYSTEM_ALERT_WINDOW).
     */
    @SuppressWarnings("deprecation")
    public static int getWindowType() {
        // From Android O onward, apps may only use TYPE_APPLICATION_OVERLAY for overlays; older
        // versions get the deprecated TYPE_PHONE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Whether the player gameUid keeps the ball; true until the player hides it.
     */
    public static Boolean isFloatEnabled(Context context, String gameUid) {
        // The default true means a player with no saved entry sees the ball; the uid itself is the
        // preference key.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(gameUid, true);
    }

    public static void setFloatEnabled(Context context, String gameUid, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(gameUid, enabled).apply();
    }
}
