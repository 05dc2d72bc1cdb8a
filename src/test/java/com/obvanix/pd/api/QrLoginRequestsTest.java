/*
 * Sends QrLoginRequests' scan and confirm calls for a QR uuid. The token is taken from the user
 * info stored through SPUtils, not from the arguments, so the tests save it first. A uuid can be
 * confirmed once, and the next confirm finds it expired. A stale stored token is refused, and with
 * no network both calls record 404 at once.
 */
package com.obvanix.pd.api;

import static org.junit.Assert.assertEquals;

import com.obvanix.pd.SdkTestBase;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.server.PDServer;

import org.json.JSONObject;
import org.junit.Test;

public class QrLoginRequestsTest extends SdkTestBase {

    /**
     * Sends either the confirm or the scan request for the uuid, waits, and parses the raw reply
     * text as JSON.
     */
    private JSONObject qr(boolean confirm, String uuid) throws Exception {
        Answer<String> answer = new Answer<>();
        if (confirm) {
            QrLoginRequests.confirmQrLogin(activity, uuid, "qr-token", answer);
        } else {
            QrLoginRequests.loginByQrCode(activity, uuid, "qr-token", answer);
        }
        return new JSONObject(answer.await().response);
    }

    @Test
    public void scanWithTheSavedTokenThenConfirmOnce() throws Exception {
        JSONObject user = login("qr_player", "pw");
        // Saving the login token is what lets the scan below resolve to this player's userid.
        SPUtils.setUserInfoSP("token", user.getString("token"));

        assertEquals(user.getString("userid"), qr(false, "uuid-1").getJSONObject("data").getString("userid"));
        assertEquals("1", qr(true, "uuid-1").getJSONObject("data").getString("confirmed"));
        // A second confirm of "uuid-1" is answered with QR_EXPIRED.
        assertEquals(PDServer.QR_EXPIRED, qr(true, "uuid-1").getInt("status"));
    }

    @Test
    public void aStaleTokenIsRefusedAndNoNetworkFailsAtOnce() throws Exception {
        SPUtils.setUserInfoSP("token", "tk_stale");
        assertEquals(PDServer.TOKEN_INVALID, qr(false, "uuid-2").getInt("status"));

        goOffline();
        // Offline, the 404 is already recorded when the call returns, without await.
        Answer<String> offline = new Answer<>();
        QrLoginRequests.loginByQrCode(activity, "uuid-3", "qr-token", offline);
        assertEquals(404, offline.code);
        Answer<String> confirm = new Answer<>();
        QrLoginRequests.confirmQrLogin(activity, "uuid-3", "qr-token", confirm);
        assertEquals(404, confirm.code);
    }
}
