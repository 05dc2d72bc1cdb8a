/*
 * Adds account and password to the real-name and captcha fields, so one object covers both a
 * password login and a real-name one.
 */
package com.obvanix.pd.request;

/**
 * An account and its password; the identity fields are set for a real-name login.
 */
public class RegisterInfo extends RealNameInfo {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
