package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the carrier sign-in SDK: the prefetch's answer.
 */
public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String msg);
}
