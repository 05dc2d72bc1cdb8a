/*
 * Builds and sends the SDK's account and login requests. Each account method checks connectivity,
 * reads the device id, then fills a string map with that id, the app key, channel and ECID from
 * the PDManager singleton, plus its own fields, and hands the map with an AgreementConfig URL to
 * the inherited sendRequest. Failures before sending are logged, usually with a toast, and
 * depending on the method are also reported by a Handler message or by callback.onFailed(404, "",
 * null). Three further methods call QQ, Weibo and WeChat user-info endpoints directly through
 * NetworkClient and return whether a request went out. All methods are static and the class holds
 * no fields.
 */
package com.obvanix.pd.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.AgreementConfig;
import com.obvanix.pd.request.CodeLoginInfo;
import com.obvanix.pd.request.IdentityInfo;
import com.obvanix.pd.request.OpenLoginInfo;
import com.obvanix.pd.request.RegisterInfo;
import com.obvanix.pd.bean.ApiResponse;
import com.obvanix.pd.utils.CryptoUtils;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.device.DeviceInfoUtils;
import com.obvanix.utils.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every account method here sends through sendRequest, which comes from RequestSender; the three
 * user-info methods at the end use NetworkClient directly instead.
 */
public class AccountRequests extends RequestSender {
    /**
     * Posts a token and user id to TOKEN_USER. With no network and a non-null handler, the handler
     * gets a message with what = 2 and the callback is not called; with a null handler the
     * callback gets 404 instead. An empty device id or an exception while filling the map also
     * gives the callback 404, and the latter path shows no toast.
     */
    public static void tokenLogin(Handler handler, Context context, String token, String userId, NetworkClient.ResponseCallback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            if (handler != null) {
                // Only what is set on this message; no arg fields or object payload are attached,
                // so the code 2 is the whole signal.
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            } else {
                // The 404 is produced locally before any request exists, not read from an HTTP
                // reply; the message is empty and the data null.
                callback.onFailed(404, "", null);
            }
        } else {
            // Every account method in this class needs a device id. When the id comes back empty,
            // nothing is sent.
            String device = DeviceInfoUtils.getDeviceId(context);
            if (device.isEmpty()) {
                PDLog.e("获取设备信息错误，设备不能获取");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
                callback.onFailed(404, "", null);
            } else {
                Map<String, String> params = new HashMap<>();

                // Any exception thrown while gathering values, for example from the PDManager
                // lookups, ends the call in the catch below before anything is sent.
                try {
                    params.put("device", device);
                    // appkey, channel and ecid are read from the PDManager singleton on each call
                    // and are not cached in this class.
                    params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
                    params.put("token", token);
                    params.put("userid", userId);
                    params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    callback.onFailed(404, "", null);
                    return;
                }
                // The method returns void, so the outcome of the request reaches the caller only
                // through callback.
                sendRequest(context, AgreementConfig.getUrl(AgreementConfig.TOKEN_USER), params, callback);
            }
        }
    }

    /**
     * With no network the callback gets 404. On the empty-device path this method only logs and
     * shows a toast: the callback is called only once sendRequest is reached, so a caller waiting
     * on it gets nothing in that case.
     */
    public static void aliyunLogin(Context context, String openToken, NetworkClient.ResponseCallback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
        } else {
            String device = DeviceInfoUtils.getDeviceId(context);
            if (device.isEmpty()) {
                PDLog.e("获取设备信息错误，设备不能获取");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            } else {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("device", device);
                    params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
                    params.put("opentoken", openToken);
                    // openother and openname are fixed for this login; only the open token varies
                    // between calls.
                    params.put("openother", "outId");
                    params.put("openname", "aliyun");
                    params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    return;
                }
                sendRequest(context, AgreementConfig.getUrl(AgreementConfig.ALIYUN_LOGIN), params, callback);
            }
        }
    }

    /**
     * Uses the same endpoint and handler code (what = 2) as tokenLogin, but the body also carries
     * identity fields and the captcha ticket and rand from info. A null info throws inside the
     * try, so that case is logged, toasted and reported as 404 rather than crashing the caller.
     */
    public static void tokenRealNameLogin(Handler handler, Context context, IdentityInfo info, NetworkClient.ResponseCallback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            } else {
                callback.onFailed(404, "", null);
            }
        } else {
            String device = DeviceInfoUtils.getDeviceId(context);
            if (device.isEmpty()) {
                PDLog.e("获取设备信息错误，设备不能获取");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
                callback.onFailed(404, "", null);
            } else {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("device", device);
                    params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
                    params.put("token", info.getToken());
                    params.put("userid", info.getUserId());
                    params.put("idno", info.getIdNo());
                    params.put("idtype", info.getIdType());
                    params.put("name", info.getName());
                    params.put("tag", info.getTag());
                    params.put("way", info.getWay());
                    params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                    // The captcha pair uses hyphenated keys. HashMap accepts null values, so
                    // captcha data missing from info is still put into the map, as null.
                    params.put("zl-captcha-ticket", info.getCaptchaTicket());
                    params.put("zl-captcha-rand", info.getCaptchaRand());
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    callback.onFailed(404, "", null);
                    return;
                }
                sendRequest(context, AgreementConfig.getUrl(AgreementConfig.TOKEN_USER), params, callback);
            }
        }
    }

    /**
     * Sends the account, the encrypted password and identity data to ACCOUNT_API. With no network
     * and a handler present, the handler gets what = 3, the code shared by the account and code
     * login methods, where the token methods use 2.
     */
    public static void accountRealNameLogin(Handler handler, Context context, RegisterInfo info, NetworkClient.ResponseCallback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            } else {
                callback.onFailed(404, "", null);
            }
        } else {
            String device = DeviceInfoUtils.getDeviceId(context);
            if (device.isEmpty()) {
                PDLog.e("获取设备信息错误，设备不能获取");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
                callback.onFailed(404, "", null);
            } else {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("device", device);
                    params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
                    params.put("account", info.getAccount());
                    params.put("idno", info.getIdNo());
                    params.put("idtype", info.getIdType());
                    params.put("name", info.getName());
                    // The password goes through CryptoUtils.encrypt before it enters the map. If
                    // that call throws, the catch below reports 404 and nothing is sent.
                    params.put("password", CryptoUtils.encrypt(info.getPassword()));
                    params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                    params.put("zl-captcha-ticket", info.getCaptchaTicket());
                    params.put("zl-captcha-rand", info.getCaptchaRand());
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    callback.onFailed(404, "", null);
                    return;
                }
                sendRequest(context, AgreementConfig.getUrl(AgreementConfig.ACCOUNT_API), params, callback);
            }
        }
    }

    /**
     * Shares ACCOUNT_API with accountLogin and accountRealNameLogin; its body carries code where
     * those carry password, and it keeps the same captcha fields and what = 3 handler code.
     */
    public static void codeLogin(Handler handler, Context context, CodeLoginInfo info, NetworkClient.ResponseCallback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            } else {
                callback.onFailed(404, "", null);
            }
        } else {
            String device = DeviceInfoUtils.getDeviceId(context);
            if (device.isEmpty()) {
                PDLog.e("获取设备信息错误，设备不能获取");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
                callback.onFailed(404, "", null);
            } else {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("device", device);
                    params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
                    params.put("account", info.getAccount());
                    params.put("code", info.getCode());
                    params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                    params.put("zl-captcha-ticket", info.getCaptchaTicket());
                    params.put("zl-captcha-rand", info.getCaptchaRand());
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    callback.onFailed(404, "", null);
                    return;
                }
                sendRequest(context, AgreementConfig.getUrl(AgreementConfig.ACCOUNT_API), params, callback);
            }
        }
    }

    /**
     * Follows codeLogin, including what = 3 for the handler, but adds idno, idtype and name. It
     * takes its values as separate strings rather than a CodeLoginInfo and sends no captcha
     * fields.
     */
    public static void codeRealNameLogin(Handler handler, Context context, String account, String code, String idNo, String idType, String name, NetworkClient.ResponseCallback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                // The same code 3 as codeLogin, so a handler sees no difference between this
                // failure and the other account and code login failures.
                message.what = 3;
                handler.sendMessage(message);
            } else {
                callback.onFailed(404, "", null);
            }
        } else {
            String device = DeviceInfoUtils.getDeviceId(context);
            if (device.isEmpty()) {
                PDLog.e("获取设备信息错误，设备不能获取");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
                callback.onFailed(404, "", null);
            } else {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("device", device);
                    params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
                    params.put("account", account);
                    params.put("idno", idNo);
                    params.put("idtype", idType);
                    params.put("name", name);
                    params.put("code", code);
                    params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    callback.onFailed(404, "", null);
                    return;
                }
                sendRequest(context, AgreementConfig.getUrl(AgreementConfig.ACCOUNT_API), params, callback);
            }
        }
    }

    /**
     * Plain password login: the same map as accountRealNameLogin without idno, idtype and name,
     * sent to the same ACCOUNT_API endpoint.
     */
    public static void accountLogin(Handler handler, Context context, RegisterInfo info, NetworkClient.ResponseCallback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            } else {
                callback.onFailed(404, "", null);
            }
        } else {
            String device = DeviceInfoUtils.getDeviceId(context);
            if (device.isEmpty()) {
                PDLog.e("获取设备信息错误，设备不能获取");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
                callback.onFailed(404, "", null);
            } else {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("device", device);
                    params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
                    params.put("account", info.getAccount());
                    // As in accountRealNameLogin, an exception from encrypt is caught below and
                    // reported as 404.
                    params.put("password", CryptoUtils.encrypt(info.getPassword()));
                    params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                    params.put("zl-captcha-ticket", info.getCaptchaTicket());
                    params.put("zl-captcha-rand", info.getCaptchaRand());
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    callback.onFailed(404, "", null);
                    return;
                }
                sendRequest(context, AgreementConfig.getUrl(AgreementConfig.ACCOUNT_API), params, callback);
            }
        }
    }

    /**
     * openLogin and openRealNameLogin both post to REAL_NAME_VERIFY. Like aliyunLogin, no network
     * gives the callback 404, and the other failures before sending only log and toast.
     */
    public static void openLogin(Context context, OpenLoginInfo info, NetworkClient.ResponseCallback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
        } else {
            String device = DeviceInfoUtils.getDeviceId(context);
            if (device.isEmpty()) {
                PDLog.e("获取设备信息错误，设备不能获取");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            } else {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("device", device);
                    params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
                    // openID keeps its mixed-case key, while the other keys in this body are
                    // lowercase.
                    params.put("openname", info.getOpenName());
                    params.put("openID", info.getOpenId());
                    // The authorization code (WeChat) or open token that the server checks with
                    // the provider.
                    params.put("code", info.getAuthCode());
                    // Both code and opentoken are put into every body, so whichever one info does
                    // not hold is still sent, with the value info returns for it.
                    params.put("opentoken", info.getOpenToken());
                    params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                    params.put("zl-captcha-ticket", info.getCaptchaTicket());
                    params.put("zl-captcha-rand", info.getCaptchaRand());
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    return;
                }
                sendRequest(context, AgreementConfig.getUrl(AgreementConfig.REAL_NAME_VERIFY), params, callback);
            }
        }
    }

    /**
     * Adds idno, idtype and name to an open login but sends no open token, code or captcha fields.
     * It takes separate strings instead of an OpenLoginInfo and posts to the same REAL_NAME_VERIFY
     * endpoint as openLogin.
     */
    public static void openRealNameLogin(Context context, String openName, String openId, String idNo, String idType, String name, NetworkClient.ResponseCallback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
        } else {
            String device = DeviceInfoUtils.getDeviceId(context);
            if (device.isEmpty()) {
                PDLog.e("获取设备信息错误，设备不能获取");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            } else {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("device", device);
                    params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
                    params.put("openname", openName);
                    params.put("idno", idNo);
                    params.put("idtype", idType);
                    params.put("name", name);
                    params.put("openID", openId);
                    params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    return;
                }
                sendRequest(context, AgreementConfig.getUrl(AgreementConfig.REAL_NAME_VERIFY), params, callback);
            }
        }
    }

    /**
     * Sends an id and code pair to ID_CODE_CHECK. It takes no Handler, so each early failure (no
     * network, empty device id, or an exception while filling the map) reaches the callback as
     * 404.
     */
    public static void checkIdCode(Context context, String id, String code, NetworkClient.ResponseCallback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
        } else {
            String device = DeviceInfoUtils.getDeviceId(context);
            if (device.isEmpty()) {
                PDLog.e("获取设备信息错误，设备不能获取");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
                callback.onFailed(404, "", null);
            } else {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("device", device);
                    params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
                    params.put("id", id);
                    params.put("code", code);
                    params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    callback.onFailed(404, "", null);
                    return;
                }
                // Reached only when the device id is non-empty and every value was put without an
                // exception.
                sendRequest(context, AgreementConfig.getUrl(AgreementConfig.ID_CODE_CHECK), params, callback);
            }
        }
    }

    /**
     * Returns true only after postForm has been called. On a null id or token, no network, or an
     * exception while filling the map, it returns false and this method never calls the callback,
     * so callers must check the return value. No device id, app key, channel or ECID is added to
     * this request.
     */
    public static boolean getQqUserInfo(Context context, String openId, String accessToken, NetworkClient.ResponseCallback<JSONObject> callback) {
        boolean sent = false;
        // Empty strings pass this check; only null stops the request here, and that case is logged
        // without a toast.
        if (openId != null && accessToken != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                PDLog.e("网络未连接，请检查网络连接");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            } else {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("access_token", accessToken);
                    // oauth_consumer_key is the QQ key from the PDManager config, not a value
                    // supplied by the caller.
                    params.put("oauth_consumer_key", PDManager.getInstance().getPdInfo().getQqKey());
                    params.put("openid", openId);
                }catch (Exception e){
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    return false;
                }
                // The callback is typed for JSONObject, so the provider's reply reaches the caller
                // as raw JSON rather than as an ApiResponse.
                NetworkClient.postForm(context, "https://graph.qq.com/user/get_user_info", params, callback);
                sent = true;
            }
        } else {
            PDLog.e("openid opentoken is null ,check");
        }

        // sent stays false on every path that skips the network call, including the no-network
        // branch, which shows a toast but never reaches postForm.
        return sent;
    }

    /**
     * Same contract as getQqUserInfo: true only when a request was handed to NetworkClient, false
     * otherwise, with no callback on the false paths. The map is typed Map<String, Object> because
     * it goes to NetworkClient.getMessage rather than postForm, and only uid and token are sent.
     */
    public static boolean getWeiboUserInfo(Context context, String uid, String accessToken, NetworkClient.ResponseCallback<JSONObject> callback) {
        boolean sent = false;
        if (uid != null && accessToken != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                PDLog.e("网络未连接，请检查网络连接");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            } else {
                Map<String, Object> params = new HashMap<>();

                try {
                    params.put("uid", uid);
                    params.put("access_token", accessToken);
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    return false;
                }
                // The only one of the three user-info methods that uses getMessage; the QQ and
                // WeChat methods call postForm.
                NetworkClient.getMessage(context, "https://api.weibo.com/2/users/show.json", params, callback);
                sent = true;
            }
        } else {
            PDLog.e("openid access_token is null ,check");
        }
        return sent;
    }

    /**
     * Same contract as getQqUserInfo: returns whether postForm was reached, and never calls the
     * callback on the null, no-network or exception paths.
     */
    public static boolean getWechatUserInfo(Context context, String openId, String accessToken, NetworkClient.ResponseCallback<JSONObject> callback) {
        boolean sent = false;
        if (openId != null && accessToken != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                PDLog.e("网络未连接，请检查网络连接");
                ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            } else {
                Map<String, String> params = new HashMap<>();

                try {
                    params.put("access_token", accessToken);
                    // lang is fixed to zh_CN in every request; callers cannot choose another
                    // value.
                    params.put("lang", "zh_CN");
                    params.put("openid", openId);
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    return false;
                }
                // The WeChat endpoint is called directly, outside sendRequest, so none of the
                // SDK's own fields are added.
                NetworkClient.postForm(context, "https://api.weixin.qq.com/sns/userinfo", params, callback);
                sent = true;
            }
        } else {
            PDLog.e("openid opentoken is null ,check");
        }

        // Returns false for a null id or token and for no network, and true only after the request
        // was handed to postForm.
        return sent;
    }
}
