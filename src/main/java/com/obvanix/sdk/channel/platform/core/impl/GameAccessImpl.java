/*
 * Starts a payment by posting an order request to the server from the activity's UI thread. The
 * request picks its callback by whether a player uid is set. A logged-in order sends the saved
 * token and CreateOrderCallback1 answers it; a guest order sends an empty token and
 * CreateOrderCallback2 answers it. The server's string answer is parsed here: info 1 yields the
 * order id, while any other answer or unparsable text goes to onFailed. onFinish follows every
 * outcome.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.api.NetworkClient;
import com.obvanix.pd.config.AgreementConfig;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.utils.device.DeviceInfoUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's pay entry for the game: the SDK server creates the order, then the channel that
 * the game handed in (InstanceCore) pays it.
 */
public class GameAccessImpl {
    /**
     * The last order id handed to the channel; the same id again is not paid a second time.
     */
    public static String mTempOrderid;

    public static void pay(Activity activity, PDPayItem goodsItem) {
        // runOnUiThread runs the request at once when called on the UI thread and otherwise queues
        // it there.
        activity.runOnUiThread(new OrderRequest(activity, goodsItem));
    }

    /**
     * pay's order request. A logged-in player's order goes with the player's account, and the
     * server may refuse it with the player's pay limits (codes 5 and 6, with a message), so
     * CreateOrderCallback1 answers it; a guest order has no such limits and CreateOrderCallback2
     * answers it.
     */
    static class OrderRequest implements Runnable {
        /**
         * Kept so that the order callbacks, which receive this request, can reach the activity and
         * the goods item.
         */
        final Activity activity;
        final PDPayItem goodsItem;

        OrderRequest(Activity activity, PDPayItem goodsItem) {
            this.activity = activity;
            this.goodsItem = goodsItem;
        }

        @Override
        public void run() {
            String userid = PDManager.getInstance().getPdGameInfo().getGameUid();
            // Chosen from the uid before the post, so a login that finishes while the request is
            // in flight does not change which callback answers.
            final OnCreateOrderCallBack callback = TextUtils.isEmpty(userid) ? new CreateOrderCallback2(this) : new CreateOrderCallback1(this);
            Map<String, String> params = new HashMap<>();
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("device", DeviceInfoUtils.getDeviceId(activity));
            params.put("userid", userid);
            // A guest sends an empty token, so a saved token is never paired with an empty userid.
            params.put("token", TextUtils.isEmpty(userid) ? "" : SPUtils.getUserInfoSP("token"));
            params.put("goods_register_id", goodsItem.getGoodsRegisterId());
            params.put("goods_name", goodsItem.getGoodsName());
            params.put("goods_number", goodsItem.getGoodsNumber());
            // For example, a price of 6 is sent as 6.0, since String.valueOf(double) always writes
            // a decimal point.
            params.put("goods_price", String.valueOf(goodsItem.getGoodsPrice()));
            params.put("extra", goodsItem.getCallbackInfo());
            NetworkClient.postForString(activity, AgreementConfig.getUrl(AgreementConfig.PLATFORM_ORDER), params, new NetworkClient.ResponseCallback<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int code, String response) {
                    try {
                        JSONObject answer = new JSONObject(response);
                        // getInt throws when info is missing or not a number; the catch turns that
                        // into onFailed with the raw response.
                        if (answer.getInt("info") == 1) {
                            callback.onSuccess(answer.getJSONObject("data").getString("order_id"));
                        } else {
                            // On refusal, the data field goes to the callback as text, which is
                            // the encoded failure body the callback expects.
                            callback.onFailed(answer.getString("data"));
                        }
                    } catch (Exception e) {
                        // Covers unparsable text and a success answer without data.order_id, so
                        // the callback still receives an answer.
                        callback.onFailed(response);
                    }
                    // Placed after the try and catch, so onFinish follows every server answer,
                    // success or failure.
                    callback.onFinish();
                }

                @Override
                public void onFailed(int code, String message, Object data) {
                    // A transport failure passes only NetworkClient's message; the data argument
                    // is not forwarded.
                    callback.onFailed(message);
                    callback.onFinish();
                }
            });
        }
    }
}
