/*
 * Adds a logged-in player's token and user id, plus the tag and way strings, to the inherited id
 * fields and captcha data. One bean can therefore carry an identity request for an existing
 * account.
 */
package com.obvanix.pd.request;

/**
 * A logged-in player's token and user id, with the identity fields of a real-name check.
 */
public class IdentityInfo extends RealNameInfo {
    private String token;
    private String userId;
    private String tag;
    private String way;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }
}
