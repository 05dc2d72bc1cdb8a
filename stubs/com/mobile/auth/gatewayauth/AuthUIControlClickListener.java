package com.mobile.auth.gatewayauth;

import android.content.Context;

/**
 * Stand-in for the carrier sign-in SDK: taps on the auth page (700001 other login, 700002 login,
 * 700003 the privacy checkbox, with {"isChecked":..}).
 */
public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
