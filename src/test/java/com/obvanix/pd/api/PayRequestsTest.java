/*
 * Places orders through each PayRequests method and checks what the test server stored for them:
 * pay type, extra and total_fee. Going by the assertions, WeChat amounts are sent in fen, UnionPay
 * is checked only for its pay type, and Alipay amounts go in yuan with two decimals. The second
 * test covers a zero amount the server refuses, and calls that return false without sending: a
 * null item, a null last argument, and no network.
 */
package com.obvanix.pd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvanix.pd.R;
import com.obvanix.pd.SdkTestBase;
import com.obvanix.pd.bean.ApiResponse;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.server.PDServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PayRequestsTest extends SdkTestBase {

    /**
     * A six-yuan item whose extra text "role=1001" must reach the order unchanged.
     */
    private final PDPayItem gems = new PDPayItem("60钻石", 6, "role=1001");

    /**
     * Waits for the order reply and confirms through server.order that the server holds that order
     * as "unpaid" before returning it.
     */
    private JSONObject order(Answer<ApiResponse> answer) throws Exception {
        JSONObject order = (JSONObject) answer.await().response.getData();
        assertEquals("unpaid", server.order(order.getString("order_id")).getString("status"));
        return order;
    }

    @Test
    public void channelsAndUnpaidOrdersInFenOrYuan() throws Exception {
        Answer<ApiResponse> channels = new Answer<>();
        PayRequests.queryPayChannels(activity, channels);
        assertEquals("wechatpay", ((JSONArray) channels.await().response.getData()).getJSONObject(0).getString("type"));

        Answer<ApiResponse> wechat = new Answer<>();
        assertTrue(PayRequests.payWechatPay(activity, gems, wechat));
        JSONObject order = order(wechat);
        // WeChat sends fen: 6 yuan becomes "600".
        assertEquals("600", order.getString("total_fee"));
        assertEquals("wechatpay", order.getString("pay_type"));
        assertEquals("role=1001", order.getString("extra"));

        Answer<ApiResponse> wechatWeb = new Answer<>();
        PayRequests.payWechatWeb(activity, new PDPayItem("648钻石", 6.48, ""), wechatWeb);
        // 6.48 yuan becomes "648" fen.
        assertEquals("648", order(wechatWeb).getString("total_fee"));
        Answer<ApiResponse> union = new Answer<>();
        PayRequests.payUnionPay(activity, gems, union);
        assertEquals("unionpay", order(union).getString("pay_type"));

        Answer<ApiResponse> aliWeb = new Answer<>();
        PayRequests.payAliWeb(activity, new PDPayItem("月卡", 12.5, ""), aliWeb);
        // Alipay web sends yuan with two decimals: 12.5 becomes "12.50", and the 6-yuan item below
        // becomes "6.00".
        assertEquals("12.50", order(aliWeb).getString("total_fee"));
        Answer<ApiResponse> alipay = new Answer<>();
        assertTrue(PayRequests.payAlipay(activity, gems, alipay, true));
        assertEquals("6.00", order(alipay).getString("total_fee"));
    }

    @Test
    public void refusedAndUnsentPayments() throws Exception {
        Answer<ApiResponse> free = new Answer<>();
        // A zero amount is still sent; the server refuses it with BAD_AMOUNT, and its message
        // "金额错误" becomes the toast.
        PayRequests.payWechatPay(activity, new PDPayItem("免费礼包", 0, ""), free);
        assertEquals(PDServer.BAD_AMOUNT, free.await().code);
        assertEquals("金额错误", lastToast());

        // A null item returns false with an English toast.
        assertFalse(PayRequests.payUnionPay(activity, null, new Answer<ApiResponse>()));
        assertEquals("payItem is null ,check", lastToast());
        Answer<ApiResponse> noChoice = new Answer<>();
        // A null last argument returns false with the generic error toast, and no request is
        // started.
        assertFalse(PayRequests.payAlipay(activity, gems, noChoice, null));
        assertEquals(activity.getString(R.string.pd_sdk_error_toast_other), lastToast());

        // Offline, payAliWeb returns false and queryPayChannels starts nothing; both show the
        // connection toast.
        goOffline();
        Answer<ApiResponse> offline = new Answer<>();
        assertFalse(PayRequests.payAliWeb(activity, gems, offline));
        PayRequests.queryPayChannels(activity, offline);
        assertFalse(offline.started || noChoice.started);
        assertEquals(activity.getString(R.string.pd_sdk_error_connect_check), lastToast());
    }
}
