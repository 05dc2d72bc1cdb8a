package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the carrier phone-number sign-in SDK (not served): it is not the carrier service.
 * It answers the environment check (600024 once an SDK key is set and the device has a number),
 * the prefetch, and the token request through the listeners it is given, on the main thread. The
 * auth page draws nothing: it inflates the custom layout for its delegate and waits for the player,
 * whose taps are the static methods at the end.
 */
public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;

    private static PhoneNumberAuthHelper instance;
    /** The SIM's number on this device; "" for a device without one. */
    private static String phoneNumber = "13800138000";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private Context context;
    private TokenResultListener listener;
    private AuthUIControlClickListener clickListener;
    private AuthUIConfig uiConfig;
    private String sdkInfo;
    private boolean pageShown;
    private boolean privacyChecked;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context;
        instance.listener = listener;
        return instance;
    }

    public static void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        clickListener = listener;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
        // the stand-in's page has no custom views besides the XML ones
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /**
     * serviceType is ignored and no network or carrier check is made; only the SDK key and the
     * phone number decide the code.
     */
    public void checkEnvAvailable(int serviceType) {
        final TokenResultListener answerTo = listener;
        main.post(() -> {
            if (TextUtils.isEmpty(sdkInfo)) {
                answerTo.onTokenFailed(ret("600017", null));
            } else if (TextUtils.isEmpty(phoneNumber)) {
                answerTo.onTokenFailed(ret("600008", null));
            } else {
                answerTo.onTokenSuccess(ret("600024", null));
            }
        });
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener prefetch) {
        main.post(() -> {
            if (TextUtils.isEmpty(phoneNumber)) {
                prefetch.onTokenFailed("stand-in", "no phone number");
            } else {
                prefetch.onTokenSuccess("stand-in");
            }
        });
    }

    /** Shows the auth page: the custom layouts are inflated and the page waits for the player. */
    public void getLoginToken(Context context, int timeout) {
        // The timeout is only logged; no page activity starts, and no token comes until one of the
        // tap methods below is called.
        reporter.log("getLoginToken timeout=" + timeout);
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            config.delegate.onViewCreated(LayoutInflater.from(context).inflate(config.layoutId, null));
        }
        Object[] state = uiConfig == null ? null : uiConfig.get("privacyState");
        privacyChecked = state != null && (Boolean) state[0];
        pageShown = true;
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        pageShown = false;
    }

    // The player on the auth page that getLoginToken shows.

    public static boolean isLoginPageShown() {
        return instance != null && instance.pageShown;
    }

    public static void tapPrivacyCheckbox(boolean checked) {
        instance.privacyChecked = checked;
        instance.clickListener.onClick("700003", instance.context, "{\"isChecked\":" + checked + "}");
    }

    /**
     * Login needs the privacy box checked; the token is "" on a device without a number. Each
     * token is fresh and names the number it was issued for, which the sign-in server takes from it.
     */
    public static void tapLogin() {
        instance.clickListener.onClick("700002", instance.context, "{}");
        if (instance.privacyChecked) {
            instance.listener.onTokenSuccess(ret("600000", TextUtils.isEmpty(phoneNumber) ? "" : "pn-" + phoneNumber + "-" + UUID.randomUUID()));
        }
    }

    public static void tapOtherLogin() {
        instance.clickListener.onClick("700001", instance.context, "{}");
        instance.listener.onTokenFailed(ret("700001", null));
    }

    public static void pressBack() {
        instance.listener.onTokenFailed(ret("700000", null));
    }

    /**
     * Only code and token are filled; other fields of the SDK's result JSON, such as msg, are
     * absent here.
     */
    private static String ret(String code, String token) {
        try {
            return new JSONObject().put("code", code).put("token", token).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
