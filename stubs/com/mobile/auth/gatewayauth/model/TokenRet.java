package com.mobile.auth.gatewayauth.model;

import org.json.JSONObject;

/**
 * Stand-in for the carrier sign-in SDK: an answer's code and token.
 */
public class TokenRet {
    private String code;
    private String token;

    public static TokenRet fromJson(String json) throws Exception {
        if (json == null) {
            return null;
        }
        JSONObject object = new JSONObject(json);
        TokenRet ret = new TokenRet();
        // Only code and token are read here, while the SDK's TokenRet also carries other fields
        // such as msg, which this stub drops.
        ret.code = object.optString("code");
        ret.token = object.optString("token");
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
