/*
 * Extends CaptchaInfo with the phone number and its verification code, so a code login can also
 * carry captcha data.
 */
package com.obvanix.pd.request;

/**
 * A phone number and the verification code sent to it.
 */
public class CodeLoginInfo extends CaptchaInfo {
    private String account;
    private String code;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
