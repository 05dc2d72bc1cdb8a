/*
 * Sends two QR-code login requests to the same AgreementConfig QR_PATH URL, and the action field
 * tells them apart. Both check the network and the device ID, build a string map with the QR
 * token, uuid, device, channel and app key, and post it through the inherited postForString.
 * Unlike the payment requests, every early exit also calls onFailed(404, "", null), so callers are
 * told of each failure that happens before a request is sent.
 */
package com.obvanix.pd.api;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.AgreementConfig;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.device.DeviceInfoUtils;
import com.obvanix.utils.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class QrLoginRequests extends NetworkClient {

    /**
     * Uses action "qrlogin". It is the only request here that carries the stored user token from
     * SPUtils under "token", alongside the QR token sent as customParam.
     */
    public static void loginByQrCode(Context context, String uuid, String qrToken, ResponseCallback<String> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            // 404 here is a fixed code passed locally, not an HTTP response, because no request
            // has been made yet.
            callback.onFailed(404,"",null);
            return;
        }

        String deviceId = DeviceInfoUtils.getDeviceId(context);
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404,"",null);
            return;
        }

        //构建post请求体
        Map<String, String> params = new HashMap<>();
        // Exceptions while reading SPUtils or PDManager are caught, toasted and reported through
        // onFailed with the same 404.
        try {
            params.put("action","qrlogin");
            params.put("customParam",qrToken);
            params.put("uuid",uuid);
            params.put("token",SPUtils.getUserInfoSP("token"));
            params.put("device",deviceId);
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404,"",null);
            return ;
        }
        postForString(context, AgreementConfig.getUrl(AgreementConfig.QR_PATH),params,callback);
    }

    /**
     * Uses action "qrconfirm". Its body matches loginByQrCode's except that no user token is sent.
     */
    public static void confirmQrLogin(Context context, String uuid, String qrToken, ResponseCallback<String> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404,"",null);
            return;
        }

        String deviceId = DeviceInfoUtils.getDeviceId(context);
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404,"",null);
            return;
        }

        //构建post请求体
        Map<String, String> params = new HashMap<>();
        try {
            params.put("action","qrconfirm");
            params.put("customParam",qrToken);
            params.put("uuid",uuid);
            params.put("device",deviceId);
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404,"",null);
            return ;
        }
        // Posts to the same URL as loginByQrCode, so the server relies only on the action value to
        // tell the two apart.
        postForString(context, AgreementConfig.getUrl(AgreementConfig.QR_PATH),params,callback);
    }
}
