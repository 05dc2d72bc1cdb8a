package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the carrier sign-in SDK's auth page settings: it keeps each value by name (e.g.
 * "privacyState") for the stand-in's page, which draws nothing.
 */
public class AuthUIConfig {
    private final Map<String, Object[]> values;

    private AuthUIConfig(Map<String, Object[]> values) {
        this.values = values;
    }

    /** The arguments last given to a setter, by name; null if never set. */
    public Object[] get(String name) {
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object[]> values = new HashMap<>();

        /**
         * A repeated setter replaces the earlier arguments. Unlike the library, which styles its
         * page from these settings, this stub draws nothing, and
         * PhoneNumberAuthHelper.getLoginToken reads back only privacyState.
         */
        private Builder put(String name, Object... args) {
            values.put(name, args);
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return put("appPrivacyOne", name, url);
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return put("appPrivacyTwo", name, url);
        }

        public Builder setAppPrivacyColor(int base, int link) {
            return put("appPrivacyColor", base, link);
        }

        public Builder setWebNavColor(int color) {
            return put("webNavColor", color);
        }

        public Builder setPrivacyOffsetY_B(int dp) {
            return put("privacyOffsetY_B", dp);
        }

        public Builder setPrivacyBefore(String text) {
            return put("privacyBefore", text);
        }

        public Builder setPrivacyState(boolean checked) {
            return put("privacyState", checked);
        }

        public Builder setNavHidden(boolean hidden) {
            return put("navHidden", hidden);
        }

        public Builder setCheckboxHidden(boolean hidden) {
            return put("checkboxHidden", hidden);
        }

        public Builder setUncheckedImgPath(String drawable) {
            return put("uncheckedImgPath", drawable);
        }

        public Builder setCheckedImgPath(String drawable) {
            return put("checkedImgPath", drawable);
        }

        public Builder setLogoHidden(boolean hidden) {
            return put("logoHidden", hidden);
        }

        public Builder setSloganHidden(boolean hidden) {
            return put("sloganHidden", hidden);
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            return put("switchAccHidden", hidden);
        }

        public Builder setSwitchAccText(String text) {
            return put("switchAccText", text);
        }

        public Builder setSwitchAccTextColor(int color) {
            return put("switchAccTextColor", color);
        }

        public Builder setSwitchAccTextSize(int sp) {
            return put("switchAccTextSize", sp);
        }

        public Builder setSwitchOffsetY(int dp) {
            return put("switchOffsetY", dp);
        }

        public Builder setNumberLayoutGravity(int gravity) {
            return put("numberLayoutGravity", gravity);
        }

        public Builder setNumberSize(int sp) {
            return put("numberSize", sp);
        }

        public Builder setNumFieldOffsetY(int dp) {
            return put("numFieldOffsetY", dp);
        }

        public Builder setLogBtnTextSize(int sp) {
            return put("logBtnTextSize", sp);
        }

        public Builder setLogBtnOffsetY(int dp) {
            return put("logBtnOffsetY", dp);
        }

        public Builder setLogBtnMarginLeftAndRight(int dp) {
            return put("logBtnMarginLeftAndRight", dp);
        }

        public Builder setLogBtnBackgroundPath(String drawable) {
            return put("logBtnBackgroundPath", drawable);
        }

        public Builder setLogBtnLayoutGravity(int gravity) {
            return put("logBtnLayoutGravity", gravity);
        }

        public Builder setLogBtnHeight(int dp) {
            return put("logBtnHeight", dp);
        }

        public Builder setDialogWidth(int dp) {
            return put("dialogWidth", dp);
        }

        public Builder setDialogHeight(int dp) {
            return put("dialogHeight", dp);
        }

        public Builder setDialogBottom(boolean bottom) {
            return put("dialogBottom", bottom);
        }

        public Builder setAuthPageActIn(String in, String out) {
            return put("authPageActIn", in, out);
        }

        public Builder setAuthPageActOut(String in, String out) {
            return put("authPageActOut", in, out);
        }

        public Builder setVendorPrivacyPrefix(String text) {
            return put("vendorPrivacyPrefix", text);
        }

        public Builder setVendorPrivacySuffix(String text) {
            return put("vendorPrivacySuffix", text);
        }

        public Builder setProtocolGravity(int gravity) {
            return put("protocolGravity", gravity);
        }

        public Builder setScreenOrientation(int orientation) {
            return put("screenOrientation", orientation);
        }

        public Builder setLightColor(boolean light) {
            return put("lightColor", light);
        }

        public Builder setWebViewStatusBarColor(int color) {
            return put("webViewStatusBarColor", color);
        }

        public Builder setStatusBarColor(int color) {
            return put("statusBarColor", color);
        }

        public Builder setStatusBarUIFlag(int flags) {
            return put("statusBarUIFlag", flags);
        }

        public Builder setWebNavTextSizeDp(int dp) {
            return put("webNavTextSizeDp", dp);
        }

        public Builder setNumberColor(int color) {
            return put("numberColor", color);
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }
    }
}
