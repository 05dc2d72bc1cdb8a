/*
 * Submits a real-name identity check. It guards against null input, no network and missing device
 * info, then builds a JSON body with the name and id number encrypted and posts it through the
 * inherited postJson to a URL from AgreementConfig. verifyIdentity and resubmitIdentity build the
 * same body and differ in the URL key and in how the null-input message is shown. On null input,
 * both return without calling the callback, so neither onStart nor onFailed fires.
 */
package com.obvanix.pd.api;

import android.content.Context;

import com.obvanix.pd.config.AgreementConfig;
import com.obvanix.pd.utils.CryptoUtils;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.device.DeviceInfoUtils;
import com.obvanix.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameVerifier extends NetworkClient {
    /**
     * Sends a first-time identity check. Name and id number each go through CryptoUtils.encrypt
     * before being put in the body, while ticket, user name and device info are sent as given. No
     * network, an empty device string or a failed encryption is reported through onFailed with
     * code 404 and an empty message. Otherwise the outcome comes from postJson.
     */
    public static void verifyIdentity(final Context context, String name, String id, String ticket, String userName, final ResponseCallback<JSONObject> callback) {
        // Unlike every later guard, this check toasts a fixed English text and returns without
        // notifying the callback.
        if (name == null || id == null) {
            PDLog.e("name or id is null ,check");
            ToastUtils.show(context,"name or id is null ,check");
            return;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
            return;
        }
        // Device info is read only after the network check passes, and an empty result stops the
        // request with a 404 failure.
        String deviceinfo = DeviceInfoUtils.getDeviceInfo(context);
        if(deviceinfo.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context,context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404,"",null);
        }else{
            JSONObject userInfo = new JSONObject();
            try {
                userInfo.put("token", ticket);
                userInfo.put("userid", userName);
                userInfo.put("device", deviceinfo);
                // idtype is always sent as the string "0", not as a number.
                userInfo.put("idtype", "0");
                // The two identity fields are encrypted separately. An exception from either one
                // leaves the try before any request is sent, and the callback gets 404.
                userInfo.put("idno", CryptoUtils.encrypt(id));
                userInfo.put("name", CryptoUtils.encrypt(name));
            } catch (Exception e) {
                PDLog.e("组装postbody失败 Exception＝");
                PDLog.e(e);
                ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                callback.onFailed(404, "", null);
                return;
            }
            // From here on, onStart, the result and the error toasts all come from postJson.
            postJson(context, AgreementConfig.getUrl(AgreementConfig.KEY_VERIFY_IDENTITY), userInfo, callback);
        }
    }

    /**
     * Builds the same body as verifyIdentity but posts it to the resubmit URL, and it shows the
     * null-input message from a string resource instead of a fixed text.
     */
    public static void resubmitIdentity(final Context context, String name, String id, String ticket, String userName, final ResponseCallback<JSONObject> callback) {
        if (name == null || id == null) {
            PDLog.e(",姓名或身份证为空，请重新输入");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_realname_certification_name_cid_null")));
            return;
        }
        // Uses if/else nesting instead of an early return, but the guards run in the same order
        // with the same 404 outcomes as verifyIdentity.
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
        }else{
            String deviceinfo = DeviceInfoUtils.getDeviceInfo(context);
            if(deviceinfo.isEmpty()){
                PDLog.e("获取设备信息错误，设备不能获取");
                ToastUtils.show(context,context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
                callback.onFailed(404,"",null);
            }else{
                JSONObject userInfo = new JSONObject();
                try {
                    userInfo.put("token", ticket);
                    userInfo.put("userid", userName);
                    userInfo.put("device", deviceinfo);
                    userInfo.put("idtype", "0");
                    // As in verifyIdentity, an encryption exception for either field is reported
                    // as 404 before any request is sent.
                    userInfo.put("idno", CryptoUtils.encrypt(id));
                    userInfo.put("name", CryptoUtils.encrypt(name));
                } catch (Exception e) {
                    PDLog.e("组装postbody失败 Exception＝");
                    PDLog.e(e);
                    ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
                    callback.onFailed(404, "", null);
                    return;
                }
                postJson(context, AgreementConfig.getUrl(AgreementConfig.KEY_RESUBMIT_IDENTITY), userInfo, callback);
            }
        }
    }
}
