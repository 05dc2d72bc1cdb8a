/*
 * Turns a platform payment Result into the SDK's pay result code and passes it to PDReflectResult,
 * after logging the order details.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * Hands a platform payment's result to the game's listener.
 */
public class PlatformCallbackHandle {
    public static void callBackPay(Result result, String orderId, String msg, PDPayItem goodsItem) {
        PlatformLog.d("callBackPay", result + " " + goodsItem.getGoodsRegisterId() + " " + orderId + " " + msg);
        // Every result other than Result.SUCCESS reaches the game as RESULT_CODE_FAIL; the order
        // id and message go only to the log.
        PDReflectResult.callBackPay(result == Result.SUCCESS ? ResultCode.RESULT_CODE_SUCCESS : ResultCode.RESULT_CODE_FAIL);
    }
}
