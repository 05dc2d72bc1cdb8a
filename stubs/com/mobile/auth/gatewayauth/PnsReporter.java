package com.mobile.auth.gatewayauth;

import android.util.Log;

/**
 * Stand-in for the carrier sign-in SDK's logger switch.
 */
public class PnsReporter {
    boolean loggerEnable;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }

    void log(String msg) {
        if (loggerEnable) {
            Log.d("PhoneNumberAuth", msg);
        }
    }
}
