package com.obvanix.pd;

import android.app.Activity;
import android.content.Context;

import com.obvanix.pd.Callback.PDResultListener;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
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

    private static final PDManager INSTANCE = new PDManager();

    private Context context;
    private PDInfo pdInfo;
    private final PDGanmeInfo pdGameInfo = new PDGanmeInfo();
    private PDResultListener resultListener;

    private PDManager() {
    }

    public static PDManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the settings, prepares resource lookups and keeps the game's listener.
     */
    public void init(Activity activity, PDResultListener listener) {
        context = activity.getApplicationContext();
        resultListener = listener;
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            settings.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            PDLog.e("读取SDK配置失败：" + CONFIG_ASSET);
            PDLog.e(e);
        }
        pdInfo = new PDInfo(settings);
        ResourcesUtil.init(context);
        PDLog.i("PDSDK 初始化完成 appkey=" + pdInfo.getAppKey());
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
