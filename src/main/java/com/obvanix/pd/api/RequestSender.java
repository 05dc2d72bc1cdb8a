/*
 * Forwards a form post to NetworkClient.postForResult, giving subclasses and classes in this
 * package one protected entry point for requests answered as ApiResponse.
 */
package com.obvanix.pd.api;

import android.content.Context;

import com.obvanix.pd.bean.ApiResponse;

import java.util.Map;

/**
 * Sends the account requests' forms to the SDK server; the answer's data is a JSONObject.
 */
public class RequestSender {
    protected static void sendRequest(Context context, String url, Map<String, String> params, NetworkClient.ResponseCallback<ApiResponse> callback) {
        NetworkClient.postForResult(context, url, params, callback);
    }
}
