/*
 * Holds the SDK's process-wide state in one eagerly created singleton: the application context,
 * the settings wrapped in PDInfo, the current player in PDGanmeInfo and the game's listener.
 * init(Activity, listener) loads the shipped properties asset and forwards to the Properties
 * overload. That overload must run before anything that calls getPdInfo, getContext or
 * AgreementConfig.getUrl, because those fields stay null until then. Inside init, pdInfo is
 * assigned before the agreement URLs are built, since getUrl reads the server address from it.
 */
package com.obvanix.pd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvanix.pd.Callback.PDResultListener;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.config.AgreementConfig;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.utils.OneClickLoginManager;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The SDK's entry point: the game's activity calls init once, then uses the SDK's requests.
 */
public class PDManager {
    /**
     * The settings asset that the game ships; see assets/pd_sdk_config.properties.
     */
    public static final String CONFIG_ASSET = "pd_sdk_config.properties";

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares one
     * set of fields.
     */
    private static final PDManager INSTANCE = new PDManager();

    /**
     * Holds the application context rather than the activity, so no screen that may be destroyed
     * is kept alive; null until init.
     */
    private Context context;
    private PDInfo pdInfo;
    /**
     * Final and created with the manager, so it exists even before init; its uid stays empty until
     * a login succeeds.
     */
    private final PDGanmeInfo pdGameInfo = new PDGanmeInfo();
    private PDResultListener resultListener;

    private PDManager() {
    }

    public static PDManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK with the settings asset that the game ships.
     */
    public void init(Activity activity, PDResultListener listener) {
        Properties settings = new Properties();
        try (InputStream in = activity.getAssets().open(CONFIG_ASSET)) {
            // Decoded as UTF-8 because Properties.load on a plain byte stream assumes ISO-8859-1,
            // which would garble Chinese values.
            settings.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            // A missing or unreadable asset is only logged. init still runs with an empty
            // Properties, so every PDInfo getter then returns its default: null, an empty string
            // or false.
            PDLog.e("读取SDK配置失败：" + CONFIG_ASSET);
            PDLog.e(e);
        }
        init(activity, settings, listener);
    }

    /**
     * Starts the SDK with settings that the game hands in (the keys of the settings asset):
     * prepares resource lookups and one-click login, and keeps the game's listener.
     */
    public void init(Activity activity, Properties settings, PDResultListener listener) {
        context = activity.getApplicationContext();
        resultListener = listener;
        // Must come before the two getUrl calls below, which read the server address through
        // getPdInfo; otherwise they would hit a null PDInfo.
        pdInfo = new PDInfo(settings);
        AgreementConfig.userAgreement = AgreementConfig.getUrl("/agreement/user.html");
        AgreementConfig.privacyPolicy = AgreementConfig.getUrl("/agreement/privacy.html");
        ResourcesUtil.init(context);
        OneClickLoginManager.getInstance().init(context);
        PDLog.i("PDSDK 初始化完成 appkey=" + pdInfo.getAppKey());
    }

    /**
     * Opens the user agreement ("agreement") or the privacy policy ("privacy") in the SDK's web
     * page.
     */
    public void callwebview(Activity activity, String page) {
        // Any page other than exactly "privacy", null included, opens the user agreement.
        String url = "privacy".equals(page) ? AgreementConfig.privacyPolicy : AgreementConfig.userAgreement;
        activity.startActivity(new Intent(activity, PDFloatWebActivity.class).putExtra(PDFloatWebActivity.EXTRA_URL, url));
    }

    public PDInfo getPdInfo() {
        return pdInfo;
    }

    public PDGanmeInfo getPdGameInfo() {
        return pdGameInfo;
    }

    public Context getContext() {
        return context;
    }

    public PDResultListener getResultListener() {
        return resultListener;
    }
}
