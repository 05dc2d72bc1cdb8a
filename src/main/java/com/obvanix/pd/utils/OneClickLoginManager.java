/*
 * Drives carrier one-click phone login through PhoneNumberAuthHelper. init must run first: it
 * skips x86 ABIs and a disabled switch, and otherwise creates the helper with a listener for the
 * environment check. When that check returns code 600024, the listener sets the static
 * envAvailable flag and pre-fetches the number. startOneClickLogin later runs on the main thread,
 * checks that flag, styles the authorization page, installs a token listener and requests a token;
 * a valid token goes to the login request in AccountRequests, and the result reaches the caller's
 * LoginCallback. The singleton keeps the context, helper, token and callback between these calls.
 */
package com.obvanix.pd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.api.AccountRequests;
import com.obvanix.pd.api.NetworkClient;
import com.obvanix.pd.bean.ApiResponse;
import com.obvanix.pd.config.AgreementConfig;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class OneClickLoginManager {

    /**
     * Eager singleton whose instance fields are shared by every caller. A second
     * startOneClickLogin call replaces the callback that a pending attempt will report to.
     */
    private static final OneClickLoginManager INSTANCE = new OneClickLoginManager();
    /**
     * Static flag written by the environment-check listener and by setEnvAvailable. It stays false
     * until a check reports success, so a login started before init's asynchronous check finishes
     * fails at once with -2.
     */
    private static boolean envAvailable = false;
    /**
     * Null until init reaches its enabled path. startOneClickLogin only uses it inside a non-null
     * check.
     */
    private PhoneNumberAuthHelper authHelper;
    private Context context;
    /**
     * Token from the latest token result with code 600000. It is passed on to the login request.
     */
    private String token;
    private LoginCallback callback;
    private TokenResultListener checkListener;
    private TokenResultListener tokenListener;

    /**
     * Type codes used in this class: onSuccess2 gets 0 and onCancel gets -5. onError gets -1 for a
     * token failure, -2 for an unsupported environment, an unparsable token or a failed login
     * request, and -3 for an empty token.
     */
    public interface LoginCallback {
        void onSuccess2(int type,String msg,String data);

        void onCancel(int type,String msg);

        void onError(int type,String msg);

    }

    private OneClickLoginManager() {
        // 私有构造方法

    }

    /**
     * 调用SDK一键登录预取号接口, 加速授权页弹起
     *
     */
    private void preFetchPhoneNumber(int timeout) {
        // Asks the SDK to pre-fetch the number within timeout milliseconds so the authorization
        // page opens faster. Both outcomes are only logged and change no state.
        authHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(String vendor) {
                PDLog.d("一键登录预取号成功: " + vendor);
            }

            @Override
            public void onTokenFailed(String vendor, String msg) {
                PDLog.d("一键登录预取号失败：, " + msg);
            }
        });
    }

    public static OneClickLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Lets other code override envAvailable. init's catch block uses it to force the flag to false
     * after an exception.
     */
    public static void setEnvAvailable(boolean available) {
        envAvailable = available;
    }

    private void configureAuthUI() {
        // Handles page click codes. 700001 (other number) and 700002 (one-click button) are logged
        // as events. 700003 (checkbox) parses isChecked from jsonString and stores it through
        // SPUtils; a parse failure is logged and nothing is stored.
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {

                if (code.equals("700001")) {
                    PDLog.d("点击其他手机号登录");
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_otherclicklogin", "");
                } else if (code.equals("700002")) {
                    PDLog.d("点击一键登录");
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_oneclicklogin_start", "");
                } else if (code.equals("700003")) {
                    PDLog.d("点击check box");

                    boolean checked;
                    try {
                        JSONObject obj = new JSONObject(jsonString);
                        checked = obj.getBoolean("isChecked");

                        SPUtils.setPolicyCheckedSP((checked ? true : false));
                    } catch (Exception e) {
                        PDLog.e("check box 解析失败");
                        PDLog.e(e);
                    }
                }

            }
        });

        // configureAuthUI runs on every startOneClickLogin call, so earlier XML and view
        // registrations are removed before the layout is added again.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        final int authPageOrientation;
        // Android 8.0 (API 26) gets SCREEN_ORIENTATION_BEHIND and every other API level gets
        // sensor landscape. This value is the last one passed to setScreenOrientation in the
        // builder below.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        // The layout is looked up by name through ResourcesUtil.getLayoutId, which can also
        // initialise ResourcesUtil from context. The delegate adds no behaviour to the inflated
        // view.
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResourcesUtil.getLayoutId("phont_auto_login_custom", context), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                    }
                })
                .build());
        context.getResources().getColor(ResourcesUtil.getColorId("pd_sdk_color_c9"));
        int normalColor = context.getResources().getColor(ResourcesUtil.getColorId("pd_sdk_nor_color"));

        //下面是隐私协议
        String userAgreement = AgreementConfig.userAgreement;

        String privacyPolicy = AgreementConfig.privacyPolicy;

        // The agreement and privacy URLs start from the AgreementConfig values and are replaced by
        // app string resources when those exist. getStringId returns 0 for a missing name, which
        // keeps the AgreementConfig value.
        if (ResourcesUtil.getStringId("pd_sdk_phone_autologin_agreement_url") == 0) {
            PDLog.e("没有发现一键登录的用户协议，使用示例厂商默认");
        } else {
            userAgreement = context.getString(ResourcesUtil.getStringId("pd_sdk_phone_autologin_agreement_url"));
        }
        if (ResourcesUtil.getStringId("pd_sdk_phone_autologin_privacy_url") == 0) {
            PDLog.e("没有发现一键登录的隐私政策，使用示例厂商默认");
        } else {
            privacyPolicy = context.getString(ResourcesUtil.getStringId("pd_sdk_phone_autologin_privacy_url"));
        }

        // Builds a 480 by 280 dialog that is not anchored to the bottom, with a visible checkbox
        // and "other account" switch text. The checkbox starts in the state returned by
        // PDManager's isPhoneAutoLoginPolicyChecked.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《用户协议》", userAgreement)
                .setAppPrivacyTwo("《隐私政策》", privacyPolicy)
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#47507e"))
                .setWebNavColor(Color.BLACK)
                .setPrivacyOffsetY_B(10)
                .setPrivacyBefore("已阅读并同意")
                .setPrivacyState(PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked())

                .setNavHidden(true)

                .setCheckboxHidden(false)
                .setUncheckedImgPath("pd_sdk_menu_button_pv_no_selecet")
                .setCheckedImgPath("pd_sdk_menu_button_pv_seleceted")
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setSwitchAccHidden(false)
                .setSwitchAccText("其他账号登录")
                .setSwitchAccTextColor(normalColor)
                .setSwitchAccTextSize(18)
                .setSwitchOffsetY(139)
                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setNumberSize(24)//字号
                .setNumFieldOffsetY(15)
                .setLogBtnTextSize(20)//字号
                .setLogBtnOffsetY(65)
                .setLogBtnMarginLeftAndRight(40)
                .setLogBtnBackgroundPath("pd_sdk_btn_login_color_default_new_ui")
                .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setLogBtnHeight(51)
                .setDialogWidth(480)
                .setDialogHeight(280)
                .setDialogBottom(false)

                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(Gravity.CENTER_VERTICAL)

                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .setLightColor(true)

                .setWebViewStatusBarColor(0)
                .setStatusBarColor(0)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_FULLSCREEN)
                .setWebNavTextSizeDp(20)
                .setNumberColor(Color.BLACK)
                .setScreenOrientation(authPageOrientation)
                .create());

    }

    /**
     * Stores the callback, then posts the work to the main looper 50 ms later. The callback
     * therefore always fires after this method returns, even for the immediate -2 environment
     * failure.
     */
    public void startOneClickLogin(Activity activity, LoginCallback callback) {
        this.callback = callback;
        // 延迟50毫秒后执行的代码
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An unsupported environment ends here with -2, before authHelper is touched.
                if( !envAvailable)
                {
                    OneClickLoginManager.this.callback.onError(-2, "终端网络环境不支持一键登录或者号码认证");
                    return;
                }

                // The UI config and token listener are rebuilt on every call, replacing the
                // listener from any earlier attempt.
                if (authHelper != null) {
                    // 添加授权回调监听
                    configureAuthUI();
                    tokenListener = new TokenResultListener() {
                        @Override
                        public void onTokenSuccess(String s) {
                            PDLog.d("一键登录 onTokenSuccess ：" + s);
                            TokenRet tokenRet;
                            try {
                                // 直接解析JSON字符串
                                tokenRet = TokenRet.fromJson(s);
                            } catch (Exception e) {
                                PDLog.e("一键登录 解析token失败");
                                PDLog.e(e);
                                if (OneClickLoginManager.this.callback != null) {
                                    OneClickLoginManager.this.callback.onError(-2, "一键登录失败，解析token失败");
                                }
                                return;
                            }
                            // Only code 600000 counts as a granted token; the token string is then
                            // checked for emptiness.
                            if (tokenRet != null && "600000".equals(tokenRet.getCode())) {
                                token = tokenRet.getToken();
                                PDLog.d("一键登录获取token成功，验证..." + "：" + token);

                                //进行token请求billing， 登录
                                if (!TextUtils.isEmpty(token)) {


                                    // Sends the token with the stored context to the login
                                    // request. Both outcomes close the page and detach the
                                    // listener before reporting, so the SDK stops sending events
                                    // for this attempt.
                                    AccountRequests.aliyunLogin(context, token, new NetworkClient.ResponseCallback<ApiResponse>() {

                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(int status, ApiResponse apiresponse) {
                                            authHelper.quitLoginPage();
                                            authHelper.setAuthListener(null);
                                            if (OneClickLoginManager.this.callback != null) {
                                                PDLog.d("回调登陆成功");
                                                // The response data is turned into a string and
                                                // passed as the success payload with type 0. The
                                                // result event with result 1 is logged only when a
                                                // callback exists.
                                                OneClickLoginManager.this.callback.onSuccess2(0, "一键登录成功", apiresponse.getData().toString());

                                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_oneclicklogin_result", "{\"result\":\"1\"}");
                                            }
                                        }

                                        @Override
                                        public void onFailed(int status, String msg, Object obj) {
                                            authHelper.quitLoginPage();
                                            authHelper.setAuthListener(null);
                                            if (OneClickLoginManager.this.callback != null) {
                                                PDLog.d("回调失败");
                                                OneClickLoginManager.this.callback.onError(-2, "一键登录请求billing失败");

                                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_oneclicklogin_result", "{\"result\":\"0\",\"reason\":\"一键登录请求billing失败\"}");
                                            }
                                        }


                                    });
                                } else {
                                    // For an empty token the page is closed, the listener is
                                    // detached and -3 is reported.
                                    PDLog.e("获取的一键登录Token为空");
                                    authHelper.quitLoginPage();
                                    authHelper.setAuthListener(null);
                                    if (OneClickLoginManager.this.callback != null) {
                                        PDLog.d("回调失败");
                                        OneClickLoginManager.this.callback.onError(-3, "一键登录请求token 为空");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onTokenFailed(String s) {
                            // hideLoginLoading runs before parsing. A parsed result whose code is
                            // not 700000 is reported as a cancel (-5) and returns at once. Code
                            // 700000, or a null parse result, falls through to the -1 error below.
                            try {
                                authHelper.hideLoginLoading();
                                TokenRet tokenRet = TokenRet.fromJson(s);

                                if (null != tokenRet && !"700000".equals(tokenRet.getCode())
                                        && OneClickLoginManager.this.callback != null) {
                                    OneClickLoginManager.this.callback.onCancel(-5, "一键登录取消,使用默认的登陆方式");
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_oneclicklogin_result", "{\"result\":\"0\",\"reason\":\"一键登录取消,使用默认的登陆方式\"}");
                                    return;
                                }
                            } catch (Exception e) {
                                // If the failure payload cannot be parsed, -2 is reported along
                                // with an event log, and the method returns.
                                PDLog.e("一键登录 解析token失败");

                                PDLog.e(e);
                                if (OneClickLoginManager.this.callback != null) {
                                    OneClickLoginManager.this.callback.onError(-2, "一键登录失败，解析token失败");
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_oneclicklogin_result", "{\"result\":\"0\",\"reason\":\"一键登录失败，解析token失败\"}");
                                }
                                return;
                            }

                            // Reached for code 700000 or a null parse result: reports -1, then
                            // closes the page and detaches the listener.
                            if (OneClickLoginManager.this.callback != null) {
                                PDLog.d("一键登录获取token失败：" + s);
                                OneClickLoginManager.this.callback.onError(-1, "一键登录失败");
                            }
                            // 其他失败逻辑
                            authHelper.quitLoginPage();
                            authHelper.setAuthListener(null);


                        }
                    };
                    // The listener must be installed before getLoginToken so this request's result
                    // reaches it. The 5000 value is the token timeout in milliseconds, matching
                    // the pre-fetch timeout.
                    authHelper.setAuthListener(tokenListener);
                    authHelper.getLoginToken(activity, 5000); // 设置超时时间
                }
            }
        }, 50);

    }

    /**
     * Must be called before startOneClickLogin. It stores the context used for resources and the
     * login request, and leaves envAvailable false unless the asynchronous environment check later
     * succeeds.
     */
    public void init(Context context) {
        this.context = context;
        try {
            String cpuAbi = DeviceUtils.getCpuAbi();
            // An empty ABI, x86 or x86_64 sets envAvailable false and returns without creating the
            // helper.
            if (TextUtils.isEmpty(cpuAbi) ||
                    cpuAbi.equalsIgnoreCase("x86") ||
                    cpuAbi.equalsIgnoreCase("x86_64")
            ) {
                PDLog.e("当前设备不支持一键登录,跳过一键登录！！");
                PDLog.e("cpu abifiter :" + cpuAbi);

                envAvailable = false;//x86,x86_64，返回false，跳过一键登录

                return;
            } else {

                //如果开关都没开启，就不调用取号
                if (PDManager.getInstance().getPdInfo() != null) {
                    // Work proceeds only when the switch is on. When getPdInfo() is null nothing
                    // happens here and envAvailable keeps its current value.
                    if (PDManager.getInstance().getPdInfo().isPhoneNumberAutoLogin()) {
                        // 初始化各个组件
                        checkListener = new TokenResultListener() { // 先初始化checkListener
                            @Override
                            public void onTokenSuccess(String s) {


                                try {
                                    PDLog.d("一键登录onTokenSuccess checkEnvAvailable：" + s);
                                    TokenRet tokenRet = TokenRet.fromJson(s);

                                    // Per the inline comment, 600024 means the terminal supports
                                    // authentication. Only then is envAvailable set and a 5-second
                                    // pre-fetch started; any other success code leaves the flag
                                    // unchanged.
                                    if ("600024".equals(tokenRet.getCode())) {//600024
                                        //验证环境检查成功，终端支持认证
                                        envAvailable = true;

                                        //预取号, 5s
                                        OneClickLoginManager.this.preFetchPhoneNumber(5000);
                                    }
                                } catch (Exception e) {
                                    // A parse failure is only printed and the flag stays as it
                                    // was.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onTokenFailed(String s) {
                                //验证失败
                                envAvailable = false;
                                PDLog.d("一键登录onTokenFailed checkEnvAvailable：" + s);

                            }
                        };

                        // 然后使用在创建authHelper时使用checkListener
                        authHelper = PhoneNumberAuthHelper.getInstance(context, checkListener);

                        // When getDebugMoudle is true, SDK logging is enabled.
                        if (PDManager.getInstance().getPdInfo().getDebugMoudle()) {
                            if (authHelper != null) {
                                //开启日志
                                authHelper.getReporter().setLoggerEnable(true);
                            }
                        }
                        // 获取签名字符串
                        String phoneAutoLoginSecret = PDManager.getInstance().getPdInfo().getPhoneAutoLogin_secret();
                        // Without the secret, SDK info is not set and no environment check runs,
                        // so nothing sets envAvailable to true. Otherwise the check result arrives
                        // later through checkListener.
                        if (TextUtils.isEmpty(phoneAutoLoginSecret)) {
                            PDLog.e("获取一键登录参数失败");
                        } else {
                            // 使用签名字符串设置SDK信息
                            authHelper.setAuthSDKInfo(phoneAutoLoginSecret);
                            // 检测环境
                            authHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
                        }
                    } else {
                        PDLog.e("一键登录开关未开启");
                        envAvailable = false;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception during setup forces envAvailable to false through setEnvAvailable. A
            // helper that was already created is kept.
            PDLog.e("一键登录初始化异常，不再调用相关sdk");
            PDLog.e(e);

            OneClickLoginManager.setEnvAvailable(false);
        }
    }

}
