/*
 * Base class of the login request beans, so every kind of login can carry the ticket and rand of a
 * passed captcha. Both stay null when no captcha was set.
 */
package com.obvanix.pd.request;

/**
 * The captcha ticket and rand that a login request carries after the player passed a captcha.
 */
public class CaptchaInfo {
    private String captchaTicket;
    private String captchaRand;

    public String getCaptchaTicket() {
        return captchaTicket;
    }

    public void setCaptchaTicket(String captchaTicket) {
        this.captchaTicket = captchaTicket;
    }

    public String getCaptchaRand() {
        return captchaRand;
    }

    public void setCaptchaRand(String captchaRand) {
        this.captchaRand = captchaRand;
    }
}
