/*
 * Routes login and pay results from the SDK to the listener that PDManager keeps. When the game
 * never handed a listener to init, the result is only logged. A successful login also updates
 * PDGanmeInfo before the listener is called, so the listener can already read the new player's
 * uid.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * Hands the SDK's login and pay results to the game's listener.
 */
public class PDReflectResult {
    /**
     * A successful login also records the player (data's userid) as the game's current player.
     */
    public static void callBackLogin(int code, Bundle data) {
        if (code == ResultCode.RESULT_CODE_SUCCESS) {
            // Runs before the listener is called, so a listener reading getPdGameInfo sees the new
            // uid. A failed or cancelled login leaves the previous player in place.
            PDManager.getInstance().getPdGameInfo().setGameUid(data.getString("userid"));
        }
        PDResultListener listener = PDManager.getInstance().getResultListener();
        if (listener == null) {
            PDLog.e("未设置游戏回调，登录结果：" + code);
        } else {
            listener.onLoginResult(code, data);
        }
    }

    public static void callBackPay(int code) {
        PDResultListener listener = PDManager.getInstance().getResultListener();
        if (listener == null) {
            PDLog.e("未设置游戏回调，支付结果：" + code);
        } else {
            listener.onPayResult(code);
        }
    }
}
