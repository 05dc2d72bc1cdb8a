/*
 * Declares the two-way answer of the privacy consent check, each carrying a message and a string
 * code.
 */
package com.obvanix.pd.Callback;

/**
 * The answer of the privacy consent check: code "0" allowed, "-1" refused.
 */
public interface PDPolicyCallback {
    void onSuccess(String msg, String code);

    void onFailed(String msg, String code);
}
