/*
 * Feeds WeChat responses to WXEntryActivity and WXPayEntryActivity as Intents shaped like those
 * the WeChat app sends, then checks where each answer ends up. Login answers reach the game
 * through gameResults, and a success is saved both as the game uid and in the user-info prefs.
 * Share answers reach the callback set on WXEntryActivity, and pay answers reach the game together
 * with a toast. Each login test first opens PDSDKMainActivity so that the test can check whether
 * the answer closes it; the server, activity and result queue are the inherited SdkTestBase
 * fixtures.
 */
package com.obvanix.qqh.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.R;
import com.obvanix.pd.SdkTestBase;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.api.AccountRequests;
import com.obvanix.pd.bean.ApiResponse;
import com.obvanix.pd.request.OpenLoginInfo;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.pd.utils.SPUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class WeChatEntryTest extends SdkTestBase {

    private PDSDKMainActivity loginScreen;

    @Before
    public void showLoginScreen() {
        // Turned off before the login screen opens, so an authorized code finishes the login
        // without a certification step; the second test turns it back on partway through.
        server.setRealNameRequired(false);
        loginScreen = Robolectric.buildActivity(PDSDKMainActivity.class).setup().get();
    }

    /** WeChat's answer as the WeChat app delivers it: the response's bundle, signed for handleIntent. */
    private static Intent fromWeChat(BaseResp resp) {
        // The response writes its own fields into the bundle, and the opensdk extras are added
        // around them so that handleIntent accepts the Intent.
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    /**
     * Starts WXEntryActivity with a SendAuth answer and returns the activity, so callers can check
     * that it closed itself.
     */
    private Activity answerLogin(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
    }

    /**
     * Each gameResults entry holds the result code at index 1 and the data Bundle at index 2;
     * removing the entry lets the next call read the next login result.
     */
    private Bundle loginResult(int expectedCode) throws Exception {
        await(() -> !gameResults.isEmpty());
        assertEquals(expectedCode, gameResults.get(0)[1]);
        return (Bundle) gameResults.remove(0)[2];
    }

    @Test
    public void anAuthorizedLoginReachesTheGameAndIsSaved() throws Exception {
        assertTrue(answerLogin(BaseResp.ErrCode.ERR_OK, "wx-code-ok").isFinishing());
        Bundle data = loginResult(ResultCode.RESULT_CODE_SUCCESS);
        assertTrue(data.getString("nickname").startsWith("微信玩家"));
        // The userid handed to the game also becomes the uid of the current game info, and the
        // token is stored under "token" in the user-info prefs.
        assertEquals(data.getString("userid"), PDManager.getInstance().getPdGameInfo().getGameUid());
        assertEquals(data.getString("token"), SPUtils.getUserInfoSP("token"));
        assertTrue(loginScreen.isFinishing());
    }

    @Test
    public void cancelledDeniedAndRefusedLogins() throws Exception {
        // The failures map as follows: a cancel fails with token "errorToken", a denial fails with
        // an empty Bundle, and ERR_OK with an empty code fails like a cancel.
        answerLogin(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("errorToken", loginResult(ResultCode.RESULT_CODE_FAIL).getString("token"));
        answerLogin(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertTrue(loginResult(ResultCode.RESULT_CODE_FAIL).isEmpty());
        answerLogin(BaseResp.ErrCode.ERR_OK, "");
        assertEquals("errorToken", loginResult(ResultCode.RESULT_CODE_FAIL).getString("token"));
        // The login screen closes after failed answers too, not only after a successful one.
        assertTrue(loginScreen.isFinishing());

        // With real name required, a new WeChat player goes to the certification step, which is
        // logged as what=3 with certification_flag=1, instead of to a game result.
        server.setRealNameRequired(true);
        answerLogin(BaseResp.ErrCode.ERR_OK, "wx-code-minor");
        await(() -> logged("PDSDK", "what=3"));
        assertTrue(logged("PDSDK", "certification_flag=1"));

        // Registers this auth code's open id with a 20200101 birth date through the account API,
        // so the next WeChat login of the same code is the minor's.
        OpenLoginInfo info = new OpenLoginInfo();
        info.setOpenName("weixin");
        info.setAuthCode("wx-code-minor");
        Answer<ApiResponse> open = new Answer<>();
        AccountRequests.openLogin(activity, info, open);
        String openId = ((JSONObject) open.await().data).getString("open_id");
        Answer<ApiResponse> minor = new Answer<>();
        AccountRequests.openRealNameLogin(activity, "weixin", openId, idNumber("20200101"), "0", "小明", minor);
        String userid = ((JSONObject) minor.await().data).getString("userid");
        // For that player the entry logs what=4 with the minor's userid, and the game receives no
        // login result.
        answerLogin(BaseResp.ErrCode.ERR_OK, "wx-code-minor");
        await(() -> logged("PDSDK", "what=4"));
        assertTrue(logged("PDSDK", "userid=" + userid));
        assertTrue(gameResults.isEmpty());
    }

    @Test
    public void shareAnswersReachTheShareCallback() {
        final List<String> calls = new ArrayList<>();
        WXEntryActivity.setMypdShareCallback(new PDShareCallback() {
            @Override
            public void onComplete(int code, String msg) {
                // All three methods append code plus message in the same way, so the list checks
                // codes and texts but not which method received them.
                calls.add(code + msg);
            }

            @Override
            public void onCancel(int code, String msg) {
                calls.add(code + msg);
            }

            @Override
            public void onError(int code, String msg) {
                calls.add(code + msg);
            }
        });
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = errCode;
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get().isFinishing());
        }
        // WeChat's ERR_OK becomes code 0 "分享成功", ERR_USER_CANCEL becomes 2 "分享取消" and
        // ERR_AUTH_DENIED becomes 1 "分享拒绝".
        assertEquals(List.of("0分享成功", "2分享取消", "1分享拒绝"), calls);
    }

    @Test
    public void payAnswersReachTheGameWithTheirToast() {
        // Each row holds WeChat's pay errCode, the code the game should get and the toast it
        // should see; for example -2 gives RESULT_CODE_CANCEL with pd_sdk_toast_pay_cancel.
        int[][] cases = {{0, ResultCode.RESULT_CODE_SUCCESS, R.string.pd_sdk_toast_pay_success},
                {-2, ResultCode.RESULT_CODE_CANCEL, R.string.pd_sdk_toast_pay_cancel},
                {-1, ResultCode.RESULT_CODE_FAIL, R.string.pd_sdk_toast_pay_fail}};
        for (int[] c : cases) {
            PayResp resp = new PayResp();
            resp.errCode = c[0];
            assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(resp)).setup().get().isFinishing());
            // Each pay answer adds exactly one game result; removing it keeps the next row from
            // reading this row's result.
            assertEquals(c[1], gameResults.remove(0)[1]);
            assertEquals(activity.getString(c[2]), lastToast());
        }
    }
}
