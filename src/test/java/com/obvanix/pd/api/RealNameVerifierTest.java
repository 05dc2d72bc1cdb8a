/*
 * Sends RealNameVerifier's verify and resubmit requests for a logged-in user and reads the
 * server's JSON reply. The first verification succeeds and a repeated one is refused. A
 * resubmission with another valid number is accepted, and a fixed number is refused. Missing
 * fields and a missing network both end the request before it starts.
 */
package com.obvanix.pd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvanix.pd.R;
import com.obvanix.pd.SdkTestBase;
import com.obvanix.server.PDServer;

import org.json.JSONObject;
import org.junit.Test;

public class RealNameVerifierTest extends SdkTestBase {

    /**
     * Uses the token and userid of the given login, picks resubmit or verify, and returns the
     * parsed reply.
     */
    private JSONObject identity(boolean resubmit, String name, String id, JSONObject user) throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        if (resubmit) {
            RealNameVerifier.resubmitIdentity(activity, name, id, user.getString("token"), user.getString("userid"), answer);
        } else {
            RealNameVerifier.verifyIdentity(activity, name, id, user.getString("token"), user.getString("userid"), answer);
        }
        return answer.await().response;
    }

    @Test
    public void verifyOnceThenResubmit() throws Exception {
        JSONObject user = login("realname01", "pw");
        JSONObject verified = identity(false, "张三", idNumber("19491231"), user);
        // The first verification answers info 1, and data marks the user real-named.
        assertEquals(1, verified.getInt("info"));
        assertEquals("1", verified.getJSONObject("data").getString("isRealName"));
        // Verifying the same user again gives ALREADY_VERIFIED. Resubmitting with a number built
        // from another date is accepted.
        assertEquals(PDServer.ALREADY_VERIFIED, identity(false, "张三", idNumber("19491231"), user).getInt("status"));
        assertEquals(1, identity(true, "张三", idNumber("19500101"), user).getInt("info"));
        // This fixed number, not built by idNumber, is refused with BAD_IDENTITY.
        assertEquals(PDServer.BAD_IDENTITY, identity(true, "张三", "110105195001011230", user).getInt("status"));
    }

    @Test
    public void missingFieldsOrNetworkSendNothing() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        // A null name is caught before sending: the name/id toast is shown and the request never
        // starts.
        RealNameVerifier.resubmitIdentity(activity, null, "1", "t", "u", answer);
        assertEquals(activity.getString(R.string.pd_sdk_realname_certification_name_cid_null), lastToast());
        assertFalse(answer.started);
        goOffline();
        Answer<JSONObject> verify = new Answer<>();
        // Offline, both calls finish at once with 404 and the connection toast, and neither starts
        // a request.
        RealNameVerifier.verifyIdentity(activity, "张三", idNumber("19491231"), "t", "u", verify);
        assertEquals(activity.getString(R.string.pd_sdk_error_connect_check), lastToast());
        Answer<JSONObject> resubmit = new Answer<>();
        RealNameVerifier.resubmitIdentity(activity, "张三", idNumber("19491231"), "t", "u", resubmit);
        assertTrue(verify.done && resubmit.done);
        assertEquals(404, verify.code);
        assertEquals(404, resubmit.code);
        assertFalse(verify.started || resubmit.started);
    }
}
