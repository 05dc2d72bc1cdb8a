/*
 * Reads and writes one private preferences file through PDManager's context, so every call needs
 * PDManager.init to have run first. Missing strings read as empty, and the consent flag reads as
 * false. Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.obvanix.pd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvanix.pd.PDManager;

/**
 * The SDK's saved values: the logged-in player's info and the one-click login consent.
 */
public class SPUtils {
    private static final String USER_INFO = "pd_sdk_user_info";
    private static final String POLICY_CHECKED = "policy_checked";

    private static SharedPreferences prefs() {
        return PDManager.getInstance().getContext().getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
    }

    public static String getUserInfoSP(String key) {
        return prefs().getString(key, "");
    }

    public static void setUserInfoSP(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getPolicyCheckedSP() {
        return prefs().getBoolean(POLICY_CHECKED, false);
    }

    public static void setPolicyCheckedSP(boolean checked) {
        prefs().edit().putBoolean(POLICY_CHECKED, checked).apply();
    }
}
