package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the carrier sign-in SDK: answers as TokenRet JSON.
 */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
