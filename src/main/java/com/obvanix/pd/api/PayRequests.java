/*
 * Builds and sends the payment POST requests: one fetches the available pay channels, and five
 * others each post an order body to a pay URL chosen by a method tag. Each method checks network
 * connectivity and that a device ID is available, and stops after a localized toast if either
 * check fails. The order methods fill a string map from the PDPayItem and from the shared
 * PDManager info, which supplies the app key, the channel ID and, for channel 1000000002, an
 * optional ECID. They hand that map and the caller's callback to an inherited NetworkClient post
 * method. Any exception while filling the map is logged, toasted and ends the call.
 */
package com.obvanix.pd.api;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.ApiResponse;
import com.obvanix.pd.config.AgreementConfig;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.device.DeviceInfoUtils;
import com.obvanix.utils.network.NetworkUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PayRequests extends NetworkClient {

    /**
     * Posts only the package name as the body, while the channel goes into the URL that
     * AgreementConfig.getPayChannelUrl builds with the app key. On a network or device-ID failure
     * it returns after the toast without invoking the callback, so callers get no callback in
     * those cases.
     */
    public static void queryPayChannels(Context context, ResponseCallback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return;
        }

        if (DeviceInfoUtils.getDeviceId(context).isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return;
        }

        //构建post请求体
        Map<String, String> params = new HashMap<>();
        // Resolved inside the try so that an exception from reading PDManager's info leads to the
        // generic error toast instead of propagating. Both the else branch and the no-ECID path
        // give the plain channel ID.
        String channelId;
        try {
            params.put("package_name", context.getPackageName());

            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")) {
                // 渠道1000000002在有ECID时改用ECID
                channelId = PDManager.getInstance().getPdInfo().getChannelId();
                if (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())){
                    channelId = PDManager.getInstance().getPdInfo().getECID();
                }
            } else {
                channelId = PDManager.getInstance().getPdInfo().getChannelId();
            }
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return;
        }
        // channelId is definitely assigned here, because every path through the try sets it and
        // the catch returns.
        postForArray(context, AgreementConfig.getPayChannelUrl(PDManager.getInstance().getPdInfo().getAppKey(), channelId), params, callback);
    }

    /**
     * Returns true only once the request has been handed to postForResult; the payment outcome
     * arrives later through the callback. A false return means no request was sent, because of a
     * null item (logged only), no network or no device ID.
     */
    public static boolean payWechatPay(Context context, PDPayItem payItem, ResponseCallback<ApiResponse> callback) {
        boolean flag = false;
        if (null == payItem) {
            PDLog.e("payItem is null ,check");
            return flag;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return flag;
        }

        String deviceId = DeviceInfoUtils.getDeviceId(context);
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return false;
        }

        //构建post请求体
        Map<String, String> params = new HashMap<>();
        try {
            // The price is scaled to fen as a floating-point product before wrapping, so the
            // BigDecimal holds its exact binary value. Rounding HALF_UP to scale 0 before intValue
            // absorbs that error. For example, 19.99 times 100 lands slightly below 1999 in
            // binary, and it rounds to 1999 rather than truncating to 1998.
            BigDecimal bg = new BigDecimal(payItem.getGoodsPrice() * 100.0d);
            params.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("subject", payItem.getGoodsName());
            params.put("body", payItem.getGoodsName());
            // 金额单位为分
            params.put("total_fee", String.valueOf(bg.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
            params.put("pd_device_id", deviceId);
            params.put("extra", payItem.getCallbackInfo());
            // channelId is always sent. ecid is added only for channel 1000000002 when a non-empty
            // ECID is set, so in that case the server receives both.
            params.put("channelId",PDManager.getInstance().getPdInfo().getChannelId());
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")) {
                if (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())){
                    params.put("ecid",PDManager.getInstance().getPdInfo().getECID());
                }
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return flag;
        }
        // Set only after the body is complete, so true means the request was dispatched.
        flag = true;
        // The "wechatpay" tag selects the endpoint inside getPayUrl. The other order methods
        // differ from this one mainly in this tag and in the unit of total_fee.
        postForResult(context, AgreementConfig.getPayUrl(PDManager.getInstance().getPdInfo().getAppKey(), "wechatpay"), params, callback);

        return flag;
    }

    /**
     * Sends the same body as payWechatPay with the amount in fen, but posts it under the
     * "wechatweb" tag; the return contract is the same.
     */
    public static boolean payWechatWeb(Context context, PDPayItem payItem, ResponseCallback<ApiResponse> callback) {
        boolean flag = false;
        if (null == payItem) {
            PDLog.e("payItem is null ,check");
            return flag;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return flag;
        }

        String deviceId = DeviceInfoUtils.getDeviceId(context);
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return false;
        }

        //构建post请求体
        Map<String, String> params = new HashMap<>();
        try {
            // For example, a price of 6.5 becomes 650.0, rounds to 650, and is sent as total_fee
            // "650".
            BigDecimal bg = new BigDecimal(payItem.getGoodsPrice() * 100.0d);
            params.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("subject", payItem.getGoodsName());
            params.put("body", payItem.getGoodsName());
            // 金额单位为分
            params.put("total_fee", String.valueOf(bg.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
            params.put("pd_device_id", deviceId);
            params.put("extra", payItem.getCallbackInfo());
            params.put("channelId",PDManager.getInstance().getPdInfo().getChannelId());
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")) {
                if (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())){
                    params.put("ecid",PDManager.getInstance().getPdInfo().getECID());
                }
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return flag;
        }
        flag = true;
        postForResult(context, AgreementConfig.getPayUrl(PDManager.getInstance().getPdInfo().getAppKey(), "wechatweb"), params, callback);

        return flag;
    }

    /**
     * Unlike the two WeChat methods, this one sends total_fee in yuan with two decimals and posts
     * it under the "aliweb" tag.
     */
    public static boolean payAliWeb(Context context, PDPayItem payItem, ResponseCallback<ApiResponse> callback) {
        boolean flag = false;
        if (null == payItem) {
            PDLog.e("payItem is null ,check");
            return flag;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return flag;
        }

        String deviceId = DeviceInfoUtils.getDeviceId(context);
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return false;
        }

        //构建post请求体
        Map<String, String> params = new HashMap<>();
        try {
            // The price is not scaled by 100 here. setScale(2, HALF_UP) turns a price of 6.5 into
            // "6.50", and turns 19.99, stored slightly off in binary, back into "19.99".
            BigDecimal bg = new BigDecimal(payItem.getGoodsPrice());
            params.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("subject", payItem.getGoodsName());
            params.put("body", payItem.getGoodsName());
            // 金额单位为元，保留两位小数
            params.put("total_fee", bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            params.put("pd_device_id", deviceId);
            params.put("extra", payItem.getCallbackInfo());

            params.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")) {
                if (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())){
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                }
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return flag;
        }
        flag = true;

        postForResult(context, AgreementConfig.getPayUrl(PDManager.getInstance().getPdInfo().getAppKey(), "aliweb"), params, callback);

        return flag;
    }

    /**
     * Works in yuan like payAliWeb, but also sends version "v2" and, when isChangeChannel is true,
     * specified_channel "pcredit"; the request is posted under the "alipay" tag. isChangeChannel
     * is unboxed inside the try, so a null value ends in the generic error toast and a false
     * return.
     */
    public static boolean payAlipay(Context context, PDPayItem payItem, ResponseCallback<ApiResponse> callback, Boolean isChangeChannel) {
        boolean flag = false;
        if (null == payItem) {
            PDLog.e("payItem is null ,check");
            return flag;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return flag;
        }

        String deviceId = DeviceInfoUtils.getDeviceId(context);
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return false;
        }

        //构建post请求体
        Map<String, String> params = new HashMap<>();
        try {
            BigDecimal bg = new BigDecimal(payItem.getGoodsPrice());
            params.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("subject", payItem.getGoodsName());
            params.put("body", payItem.getGoodsName());

            // 金额单位为元，保留两位小数
            params.put("total_fee", bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            params.put("pd_device_id", deviceId);
            params.put("extra", payItem.getCallbackInfo());

            if (isChangeChannel) {
                params.put("specified_channel", "pcredit");
            }

            // version is sent on every alipay request, whatever the value of isChangeChannel.
            params.put("version", "v2");
            params.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")) {
                if (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())){
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                }
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return flag;
        }
        flag = true;

        postForResult(context, AgreementConfig.getPayUrl(PDManager.getInstance().getPdInfo().getAppKey(), "alipay"), params, callback);

        return flag;
    }

    /**
     * Works in fen like payWechatPay and posts under the "unionpay" tag. It is the only order
     * method that also toasts the raw message when payItem is null.
     */
    public static boolean payUnionPay(Context context, PDPayItem payItem, ResponseCallback<ApiResponse> callback){
        boolean flag = false;
        if (null == payItem) {
            PDLog.e("payItem is null ,check");
            ToastUtils.showToast(context, "payItem is null ,check");
            return flag;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return flag;
        }
        String deviceId = DeviceInfoUtils.getDeviceId(context);
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return false;
        }
        Map<String, String> params = new HashMap<>();
        try {
            // Uses the same fen conversion as payWechatPay, so a price of 6.5 gives total_fee
            // "650".
            BigDecimal bg = new BigDecimal(payItem.getGoodsPrice() * 100.0d);
            params.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("subject", payItem.getGoodsName());
            params.put("body", payItem.getGoodsName());
            // 金额单位为分
            params.put("total_fee", String.valueOf(bg.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
            params.put("pd_device_id", deviceId);
            params.put("extra", payItem.getCallbackInfo());
            // Follows the same rule as the other order methods: the plain channel ID is always
            // sent, and ecid is added only for channel 1000000002 with a non-empty ECID.
            params.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")) {
                if (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())){
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                }
            }
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return flag;
        }
        flag = true;
        postForResult(context, AgreementConfig.getPayUrl(PDManager.getInstance().getPdInfo().getAppKey(), "unionpay"), params, callback);
        return flag;
    }
}
