/*
 * Drives OneClickLoginManager through PhoneNumberAuthHelper's static controls, which set the phone
 * number, report whether the login page is shown, and tap its buttons. Each callback is recorded
 * as "type text", and the first one recorded is the result of a login. A restart helper changes
 * one SDK setting and the CPU ABI, to show which settings the one-click login needs before it can
 * start. The remaining tests cover consent, the server login, and the cancel, failure and
 * empty-token results.
 */
package com.obvanix.pd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.SdkTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

public class OneClickLoginTest extends SdkTestBase {

    /**
     * The callbacks append the type followed by the data on success, or the message on cancel and
     * error.
     */
    private final List<String> answers = new ArrayList<>();
    private final OneClickLoginManager.LoginCallback callback = new OneClickLoginManager.LoginCallback() {
        @Override
        public void onSuccess2(int type, String msg, String data) {
            answers.add(type + " " + data);
        }

        @Override
        public void onCancel(int type, String msg) {
            answers.add(type + " " + msg);
        }

        @Override
        public void onError(int type, String msg) {
            answers.add(type + " " + msg);
        }
    };

    /**
     * Resets the phone number and the server's real-name flag, which tests change, so each test
     * starts from the same state.
     */
    @After
    public void restore() {
        PhoneNumberAuthHelper.setPhoneNumber("13800138000");
        server.setRealNameRequired(false);
    }

    /**
     * Clears earlier results and starts the login. When given actions, waits for the login page
     * and then performs them, then waits for the first callback.
     */
    private String login(Runnable playerOnThePage) throws Exception {
        answers.clear();
        OneClickLoginManager.getInstance().startOneClickLogin(activity, callback);
        if (playerOnThePage != null) {
            await(PhoneNumberAuthHelper::isLoginPageShown);
            playerOnThePage.run();
        }
        await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    /** Starts the SDK again with one setting changed, once the last start's checks are done. */
    private void restart(String key, String value, String abi) throws Exception {
        // Idling the main looper before the restart lets the previous start's queued checks
        // finish. Idling after it runs the new start's checks before the next login.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBuild.setSupportedAbis(new String[]{abi});
        restartWith(key, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initNeedsAnArmAbiTheSwitchAndASecret() throws Exception {
        // An x86_64 ABI, the switch set to false, or a blank secret each give -2 and no page. Only
        // an arm ABI with the switch on and a secret opens the page, where back gives -1.
        String unavailable = "-2 终端网络环境不支持一键登录或者号码认证";
        restart("phoneNumberAutoLogin", "true", "x86_64");
        assertEquals(unavailable, login(null));
        restart("phoneNumberAutoLogin", "false", "arm64-v8a");
        assertEquals(unavailable, login(null));
        restart("phoneAutoLoginSecret", "", "arm64-v8a");
        assertEquals(unavailable, login(null));
        restart("phoneAutoLoginSecret", "demo-one-click-key", "arm64-v8a");
        assertTrue(login(PhoneNumberAuthHelper::pressBack).startsWith("-1 "));
    }

    @Test
    public void theTokenLogsInOnTheServerOnceThePrivacyBoxIsChecked() throws Exception {
        // The first tap, before the privacy box is checked, does not complete the login. After the
        // box is checked, the second tap does.
        String answer = login(() -> {
            PhoneNumberAuthHelper.tapLogin();
            PhoneNumberAuthHelper.tapPrivacyCheckbox(true);
            PhoneNumberAuthHelper.tapLogin();
        });
        assertTrue(answer.startsWith("0 "));
        // The text after "0 " is the server's user JSON, whose token begins with "tk_".
        assertTrue(new JSONObject(answer.substring(2)).getString("token").startsWith("tk_"));
        // Consent is stored in PdInfo, the page is closed, and the start and result events are
        // logged under MBI.
        assertTrue(PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked());
        assertTrue(!PhoneNumberAuthHelper.isLoginPageShown());
        assertTrue(logged("MBI", "LAR_oneclicklogin_start "));
        assertTrue(logged("MBI", "LAR_oneclicklogin_result {\"result\":\"1\"}"));

        // The same phone is the same player on every login; another phone is another player.
        String userid = new JSONObject(answer.substring(2)).getString("userid");
        assertEquals(userid, new JSONObject(login(PhoneNumberAuthHelper::tapLogin).substring(2)).getString("userid"));
        PhoneNumberAuthHelper.setPhoneNumber("13900139000");
        String other = new JSONObject(login(PhoneNumberAuthHelper::tapLogin).substring(2)).getString("userid");
        assertTrue(!other.isEmpty() && !other.equals(userid));
    }

    @Test
    public void emptyTokenCancelFailureAndRefusal() throws Exception {
        // With consent already stored, choosing another login gives -5 and leaves the page shown.
        SPUtils.setPolicyCheckedSP(true);
        assertEquals("-5 一键登录取消,使用默认的登陆方式", login(PhoneNumberAuthHelper::tapOtherLogin));
        assertTrue(PhoneNumberAuthHelper.isLoginPageShown());
        assertEquals("-1 一键登录失败", login(PhoneNumberAuthHelper::pressBack));
        // When the server requires real name, the token login is refused and reported as -2.
        server.setRealNameRequired(true);
        assertEquals("-2 一键登录请求billing失败", login(PhoneNumberAuthHelper::tapLogin));
        // With no phone number set, the token comes back empty and is reported as -3.
        PhoneNumberAuthHelper.setPhoneNumber("");
        assertEquals("-3 一键登录请求token 为空", login(PhoneNumberAuthHelper::tapLogin));
    }
}
