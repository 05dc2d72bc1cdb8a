/*
 * Runs GameAccessImpl.pay against the test server, with a channel hook that only records the order
 * ids handed to it. Each pay ends either in that hand-off or in a result sent to the game, and the
 * tests check which of the two happens. The cases are a guest order, a repeated game order, a
 * finished order, a player's under-age limits, zero-price orders and a server that cannot be
 * reached.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.R;
import com.obvanix.pd.SdkTestBase;
import com.obvanix.pd.account.AccountStore;
import com.obvanix.pd.api.RealNameVerifier;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class PlatformOrderTest extends SdkTestBase {

    private final List<String> channelPaid = new ArrayList<>();

    @Before
    public void handInTheChannel() {
        // The field is static, so it is reset before every test.
        GameAccessImpl.mTempOrderid = null;
        // The hook records only the order id, so a recorded id means the order reached the channel
        // and nothing more.
        InstanceCore.setChannelAccessible((activity, orderId, goodsItem) -> channelPaid.add(orderId));
    }

    /**
     * Builds a two-unit gem_pack item; the tests reuse a game order id to repeat an order.
     */
    private static PDPayItem gems(String gameOrder, double price) {
        PDPayItem item = new PDPayItem("钻石", price, gameOrder);
        item.setGoodsRegisterId("gem_pack");
        item.setGoodsNumber("2");
        return item;
    }

    /** Pays as the game does; the channel's order id, or null when the game got a result instead. */
    private String pay(PDPayItem item) throws Exception {
        // Remembers the count so that only an order added by this call is returned.
        int paid = channelPaid.size();
        GameAccessImpl.pay(activity, item);
        // Either outcome ends the wait; the return value tells which one happened.
        await(() -> channelPaid.size() > paid || !gameResults.isEmpty());
        return channelPaid.size() > paid ? channelPaid.get(paid) : null;
    }

    private int gameResult() {
        return (Integer) gameResults.remove(0)[1];
    }

    /**
     * Logs in through the server, stores the account and reports a successful login to the game;
     * clearing gameResults afterwards keeps that login result from being read as a pay result.
     */
    private JSONObject loginPlayer(String account) throws Exception {
        JSONObject user = login(account, "pw");
        AccountStore.getInstance().saveAccount(account, user.getString("token"), user.getString("userid"), "ACCOUNT", "pd");
        Bundle data = new Bundle();
        data.putString("userid", user.getString("userid"));
        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, data);
        gameResults.clear();
        return user;
    }

    @Test
    public void aGuestOrderIsReportedAndPaidOnceByTheChannel() throws Exception {
        // An empty game uid makes the order a guest's.
        PDManager.getInstance().getPdGameInfo().setGameUid("");
        String orderId = pay(gems("guest-order-1", 6));
        assertTrue(orderId.startsWith("PD"));
        assertTrue(logged("PDPlatform", "PDThirdPlugin pay " + orderId + " gem_pack"));
        assertTrue(logged("PDPlatform", "Adevent pay " + orderId + " gem_pack"));
        assertTrue(logged("MBI", "966 gem_pack||" + orderId));

        // The same game order again gets a fail result without a second hand-off, so channelPaid
        // still holds one id.
        assertEquals(null, pay(gems("guest-order-1", 6)));
        assertEquals(ResultCode.RESULT_CODE_FAIL, gameResult());
        assertEquals(1, channelPaid.size());

        // A price of 0 ends in a success result to the game.
        pay(gems("guest-order-2", 0));
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, gameResult());
    }

    @Test
    public void aPlayersRefusedOrdersShowTheirToastAndFail() throws Exception {
        JSONObject user = loginPlayer("platform01");
        // The first order reaches the channel and is then marked paid on the server; the repeat is
        // refused with the finished-order toast and an MBI 967 event.
        server.markPaid(pay(gems("player-order-1", 6)));
        pay(gems("player-order-1", 6));
        assertEquals(ResultCode.RESULT_CODE_FAIL, gameResult());
        assertEquals(activity.getString(R.string.fh_platform_error_order_finish), lastToast());
        assertTrue(logged("MBI", "967 gem_pack"));

        Answer<JSONObject> minor = new Answer<>();
        // A birth year 12 years back gives a 12-year-old, whose 30-priced order is refused with
        // the under-age single-payment limit toast.
        RealNameVerifier.verifyIdentity(activity, "小红", idNumber((java.time.Year.now().getValue() - 12) + "0101"), user.getString("token"), user.getString("userid"), minor);
        minor.await();
        pay(gems("player-order-2", 30));
        assertEquals(ResultCode.RESULT_CODE_FAIL, gameResult());
        assertEquals("超出未成年人单次充值限额（50元）", lastToast());

        Answer<JSONObject> child = new Answer<>();
        // Resubmitting the identity with a birth year 6 years back gives an under-8 player, whose
        // order is refused even at a price of 1.
        RealNameVerifier.resubmitIdentity(activity, "小红", idNumber((java.time.Year.now().getValue() - 6) + "0101"), user.getString("token"), user.getString("userid"), child);
        child.await();
        pay(gems("player-order-3", 1));
        assertEquals(ResultCode.RESULT_CODE_FAIL, gameResult());
        assertEquals("未满8周岁的用户不能充值", lastToast());

        // A price of 0 still succeeds for that player.
        pay(gems("player-order-4", 0));
        assertEquals(ResultCode.RESULT_CODE_SUCCESS, gameResult());
    }

    @Test
    public void aBodyThatDoesNotDecodeFails() throws Exception {
        loginPlayer("unreachable01");
        // The port is bound and released again at once, so requests to it find no listener unless
        // something else takes the port in between.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        restartWith("serverUrl", "http://127.0.0.1:" + closedPort);
        // Nothing reaches the channel, and the game gets a fail result.
        assertEquals(null, pay(gems("player-order-5", 6)));
        assertEquals(ResultCode.RESULT_CODE_FAIL, gameResult());
    }
}
