/*
 * Builds every server URL by appending a path to PDInfo.getServerUrl. As a result, getUrl and the
 * pay URL builders work only after PDManager.init has set the settings. The class also keeps the
 * two agreement page URLs that PDManager.init fills and PDManager.callwebview opens.
 */
package com.obvanix.pd.config;

import com.obvanix.pd.PDManager;

/**
 * Paths of the SDK server's endpoints, all on the configured server.
 */
public class AgreementConfig {
    public static final String TOKEN_USER = "/user/token";
    public static final String ALIYUN_LOGIN = "/user/aliyun";
    public static final String ACCOUNT_API = "/user/account";
    public static final String REAL_NAME_VERIFY = "/user/open";
    public static final String ID_CODE_CHECK = "/user/idcode";
    public static final String QR_PATH = "/user/qr";
    public static final String KEY_VERIFY_IDENTITY = "/user/identity/verify";
    public static final String KEY_RESUBMIT_IDENTITY = "/user/identity/resubmit";
    public static final String USER_CENTER = "/user/info";
    public static final String PLATFORM_ORDER = "/platform/order";

    /**
     * The default user agreement and privacy policy pages; PDManager.init puts them on the
     * configured server.
     */
    public static String userAgreement;
    public static String privacyPolicy;

    public static String getUrl(String path) {
        return PDManager.getInstance().getPdInfo().getServerUrl() + path;
    }

    public static String getPayChannelUrl(String appKey, String channelId) {
        // For example, appKey abc and channelId 7 give the server address followed by
        // /pay/channels/abc/7; the values are inserted as they are.
        return getUrl("/pay/channels/" + appKey + "/" + channelId);
    }

    public static String getPayUrl(String appKey, String payType) {
        return getUrl("/pay/" + appKey + "/" + payType);
    }
}
