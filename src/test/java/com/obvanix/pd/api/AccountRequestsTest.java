/*
 * Runs every AccountRequests login path against the test server (account and password, SMS code,
 * token, third-party and phone-number logins), each with its real-name form. Each request is given
 * an Answer, and the test waits for it with await and then reads the code, toast and data it
 * recorded. Accounts, SMS codes and tokens persist on the server within a test, so the later steps
 * depend on the earlier ones. The last test blanks the device id and then cuts the network, and
 * checks that requests are refused before anything is sent: either through the Handler or straight
 * into the Answer.
 */
package com.obvanix.pd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.obvanix.pd.R;
import com.obvanix.pd.SdkTestBase;
import com.obvanix.pd.bean.ApiResponse;
import com.obvanix.pd.request.CodeLoginInfo;
import com.obvanix.pd.request.IdentityInfo;
import com.obvanix.pd.request.OpenLoginInfo;
import com.obvanix.pd.request.RegisterInfo;
import com.obvanix.server.PDServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AccountRequestsTest extends SdkTestBase {

    /**
     * Waits for the request and casts its ApiResponse data to JSONObject, so a reply whose data
     * has another shape fails the test with a ClassCastException.
     */
    private static JSONObject data(Answer<ApiResponse> answer) throws Exception {
        return (JSONObject) answer.await().response.getData();
    }

    @Test
    public void accountLoginRegistersThenChecksTheEncryptedPassword() throws Exception {
        // The first login of an unknown account creates it ("create" is "1"). The same credentials
        // a second time find it ("0") and must give back the same userid.
        JSONObject first = login("13800000001", "pw-1");
        assertEquals("1", first.getString("create"));
        JSONObject again = login("13800000001", "pw-1");
        assertEquals("0", again.getString("create"));
        assertEquals(first.getString("userid"), again.getString("userid"));

        // Same account with a different password: the server's WRONG_PASSWORD message is shown as
        // the toast, and the failed answer's data is still a JSONObject, not null.
        RegisterInfo wrong = new RegisterInfo();
        wrong.setAccount("13800000001");
        wrong.setPassword("pw-2");
        Answer<ApiResponse> refused = new Answer<>();
        AccountRequests.accountLogin(null, activity, wrong, refused);
        assertEquals(PDServer.WRONG_PASSWORD, refused.await().code);
        assertEquals("密码错误", lastToast());
        assertTrue(refused.data instanceof JSONObject);

        // The same RegisterInfo is reused with the right password plus identity fields, so the
        // real-name form of the account login marks the user real-named.
        wrong.setPassword("pw-1");
        wrong.setIdNo(idNumber("19900101"));
        wrong.setIdType("0");
        wrong.setName("李四");
        Answer<ApiResponse> realName = new Answer<>();
        AccountRequests.accountRealNameLogin(null, activity, wrong, realName);
        assertEquals("1", data(realName).getString("isRealName"));
    }

    @Test
    public void codeAndTokenLoginsWithTheirRealNameForms() throws Exception {
        // A code the server never issued for this phone must fail with WRONG_CODE before the real
        // one is tried.
        CodeLoginInfo info = new CodeLoginInfo();
        info.setAccount("13900000002");
        info.setCode("000000");
        Answer<ApiResponse> wrongCode = new Answer<>();
        AccountRequests.codeLogin(null, activity, info, wrongCode);
        assertEquals(PDServer.WRONG_CODE, wrongCode.await().code);

        // server.smsCode returns the code the test server issued for this phone, so the login
        // below succeeds.
        info.setCode(server.smsCode("13900000002"));
        Answer<ApiResponse> byCode = new Answer<>();
        AccountRequests.codeLogin(null, activity, info, byCode);
        JSONObject user = data(byCode);

        // A different phone number is used, so the real-name code login works on an account the
        // plain code login has not touched.
        Answer<ApiResponse> codeRealName = new Answer<>();
        AccountRequests.codeRealNameLogin(null, activity, "13900000004", server.smsCode("13900000004"), idNumber("19900101"), "0", "孙七", codeRealName);
        assertEquals("1", data(codeRealName).getString("isRealName"));

        // The token and userid come from the code login above. Logging in with them must resolve
        // to the same userid.
        Answer<ApiResponse> byToken = new Answer<>();
        AccountRequests.tokenLogin(null, activity, user.getString("token"), user.getString("userid"), byToken);
        assertEquals(user.getString("userid"), data(byToken).getString("userid"));

        IdentityInfo identity = new IdentityInfo();
        identity.setToken(user.getString("token"));
        identity.setUserId(user.getString("userid"));
        identity.setIdNo(idNumber("20000229"));
        identity.setIdType("0");
        identity.setName("王五");
        Answer<ApiResponse> tokenRealName = new Answer<>();
        AccountRequests.tokenRealNameLogin(null, activity, identity, tokenRealName);
        assertEquals("1", data(tokenRealName).getString("isRealName"));

        // A token the server did not issue is answered with TOKEN_INVALID.
        Answer<ApiResponse> expired = new Answer<>();
        AccountRequests.tokenLogin(null, activity, "tk_expired", user.getString("userid"), expired);
        assertEquals(PDServer.TOKEN_INVALID, expired.await().code);

        // checkIdCode takes no Handler; with a code the server just issued it answers 200.
        Answer<ApiResponse> idCode = new Answer<>();
        AccountRequests.checkIdCode(activity, "13900000002", server.smsCode("13900000002"), idCode);
        assertEquals(200, idCode.await().code);
    }

    @Test
    public void openLoginsAndTheProvidersProfiles() throws Exception {
        // WeChat open login with only an auth code. The open token and open id are empty, and the
        // server's reply supplies the open_id and open_token used below.
        OpenLoginInfo info = new OpenLoginInfo();
        info.setOpenName("weixin");
        info.setAuthCode("wx-auth-code-1");
        info.setOpenToken("");
        info.setOpenId("");
        Answer<ApiResponse> open = new Answer<>();
        AccountRequests.openLogin(activity, info, open);
        JSONObject user = data(open);
        String openId = user.getString("open_id");

        Answer<JSONObject> profile = new Answer<>();
        assertTrue(AccountRequests.getWechatUserInfo(activity, openId, user.getString("open_token"), profile));
        // The nickname ends with the last four characters of open_id; for example, an open_id
        // ending in "a1b2" gives "微信玩家a1b2".
        assertEquals("微信玩家" + openId.substring(openId.length() - 4), profile.await().response.getString("nickname"));

        // Binding identity by provider name and open_id must reach the same userid that the open
        // login created.
        Answer<ApiResponse> realName = new Answer<>();
        AccountRequests.openRealNameLogin(activity, "weixin", openId, idNumber("19851111"), "0", "赵六", realName);
        assertEquals(user.getString("userid"), data(realName).getString("userid"));
        assertEquals("1", data(realName).getString("isRealName"));

        Answer<ApiResponse> aliyun = new Answer<>();
        AccountRequests.aliyunLogin(activity, "pn-13700137000-1", aliyun);
        assertEquals("0", data(aliyun).getString("isRealName"));

        Answer<JSONObject> qq = new Answer<>();
        assertTrue(AccountRequests.getQqUserInfo(activity, "qqopen7788", "qq-at", qq));
        assertEquals("QQ玩家7788", qq.await().response.getString("nickname"));
        Answer<JSONObject> weibo = new Answer<>();
        assertTrue(AccountRequests.getWeiboUserInfo(activity, "5509", "wb-at", weibo));
        assertEquals("微博玩家5509", weibo.await().response.getString("screen_name"));
        // With a null open id, getQqUserInfo returns false.
        assertFalse(AccountRequests.getQqUserInfo(activity, null, "qq-at", new Answer<JSONObject>()));
    }

    @Test
    public void nothingIsSentWithoutDeviceIdOrNetwork() throws Exception {
        // A blank ANDROID_ID fails the device check. codeLogin records 404 at once (read without
        // await) and shows the device-check toast.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        Answer<ApiResponse> code = new Answer<>();
        AccountRequests.codeLogin(null, activity, new CodeLoginInfo(), code);
        assertEquals(404, code.code);
        assertEquals(activity.getString(R.string.pd_sdk_error_device_check), lastToast());
        Answer<ApiResponse> open = new Answer<>();
        // openLogin under the same condition never starts a request.
        AccountRequests.openLogin(activity, new OpenLoginInfo(), open);
        assertFalse(open.started);

        // Collects each msg.what that reaches the main looper, in arrival order.
        final List<Integer> handled = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handled.add(msg.what);
            }
        };
        // Offline, the two calls given a handler report through it. The calls without a handler
        // record 404 in their Answer, or never start.
        goOffline();
        Answer<ApiResponse> token = new Answer<>();
        AccountRequests.tokenLogin(handler, activity, "t", "1", token);
        Answer<ApiResponse> account = new Answer<>();
        AccountRequests.accountLogin(handler, activity, new RegisterInfo(), account);
        Answer<ApiResponse> noHandler = new Answer<>();
        AccountRequests.accountLogin(null, activity, new RegisterInfo(), noHandler);
        Answer<ApiResponse> aliyun = new Answer<>();
        AccountRequests.aliyunLogin(activity, "t", aliyun);
        // Waits until both handler messages are delivered; they must be what 2 then 3, and neither
        // answer is marked done.
        await(() -> handled.size() == 2);
        assertEquals(List.of(2, 3), handled);
        assertEquals(404, noHandler.code);
        assertEquals(404, aliyun.code);
        assertFalse(token.done || account.done || aliyun.started);
        assertEquals(activity.getString(R.string.pd_sdk_error_connect_check), lastToast());
    }
}
