/*
 * Wraps the Properties that PDManager.init loaded and looks up each setting by key on every call.
 * Getters without a default return null for a missing key, while ecid and openApiUrl fall back to
 * an empty string. The boolean flags read false unless the value is "true" in any letter case. The
 * consent flag is the one value taken from SPUtils rather than from the settings.
 */
package com.obvanix.pd.config;

import com.obvanix.pd.utils.SPUtils;

import java.util.Properties;

/**
 * The SDK's settings, read from the game's settings asset by PDManager.init.
 */
public class PDInfo {
    /**
     * Kept by reference, so changes made to the Properties after init show up in later getter
     * calls.
     */
    private final Properties settings;

    public PDInfo(Properties settings) {
        this.settings = settings;
    }

    public String getAppKey() {
        return settings.getProperty("appKey");
    }

    public String getChannelId() {
        return settings.getProperty("channelId");
    }

    public String getECID() {
        return settings.getProperty("ecid", "");
    }

    public String getQqKey() {
        return settings.getProperty("qqKey");
    }

    public String getWxKey() {
        return settings.getProperty("wxKey");
    }

    /**
     * Base64 X.509 RSA public key that encrypts passwords, identity fields and request keys.
     */
    public String getVerifyCodePublicKey() {
        return settings.getProperty("verifyCodePublicKey");
    }

    public boolean isPhoneNumberAutoLogin() {
        // Boolean.parseBoolean is true only for "true", ignoring case; a missing key or a value
        // such as "yes" gives false.
        return Boolean.parseBoolean(settings.getProperty("phoneNumberAutoLogin"));
    }

    /**
     * The player's consent to the one-click login's privacy terms, as SPUtils stores it.
     */
    public boolean isPhoneAutoLoginPolicyChecked() {
        return SPUtils.getPolicyCheckedSP();
    }

    public boolean getDebugMoudle() {
        return Boolean.parseBoolean(settings.getProperty("debugMoudle"));
    }

    public String getPhoneAutoLogin_secret() {
        return settings.getProperty("phoneAutoLoginSecret");
    }

    /**
     * The SDK server's address, e.g. http://127.0.0.1:18765.
     */
    public String getServerUrl() {
        return settings.getProperty("serverUrl");
    }

    /**
     * When set, requests to the QQ, Weibo and WeChat open APIs go to this address instead.
     */
    public String getOpenApiUrl() {
        return settings.getProperty("openApiUrl", "");
    }
}
