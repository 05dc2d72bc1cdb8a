/*
 * Extends CaptchaInfo with a third-party provider's login data. The authorization code and the
 * open token are separate fields, and either may be left null depending on what the provider gave.
 */
package com.obvanix.pd.request;

/**
 * A third-party login: the provider's name (e.g. weixin), the open id, and the authorization
 * code or open token that the provider gave.
 */
public class OpenLoginInfo extends CaptchaInfo {
    private String openName;
    private String openId;
    private String authCode;
    private String openToken;

    public String getOpenName() {
        return openName;
    }

    public void setOpenName(String openName) {
        this.openName = openName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getOpenToken() {
        return openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }
}
