/*
 * Calls NetworkClient's GET and POST helpers directly, with URLs built from the configured server
 * URL, and checks how each one turns a reply into code, message, data and toast. The cases are
 * plain strings, message lists, encrypted forms, array or object data, non-JSON bodies and a port
 * with no listener. A token from login in the base class is what makes the authenticated requests
 * succeed.
 */
package com.obvanix.pd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.R;
import com.obvanix.pd.SdkTestBase;
import com.obvanix.pd.bean.ApiResponse;
import com.obvanix.pd.config.AgreementConfig;
import com.obvanix.server.PDServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NetworkClientTest extends SdkTestBase {

    /**
     * Appends the path to the server URL held in PDManager's PdInfo, so every request goes to the
     * server the base class set up.
     */
    private static String url(String path) {
        return PDManager.getInstance().getPdInfo().getServerUrl() + path;
    }

    @Test
    public void getRequestsReadThePlayersPageAndMessages() throws Exception {
        JSONObject user = login("reader01", "pw");
        // LinkedHashMap keeps the query parameters in insertion order.
        Map<String, Object> query = new LinkedHashMap<>();
        query.put("token", user.getString("token"));

        Answer<String> page = new Answer<>();
        NetworkClient.sendGetString(activity, url("/user/info"), query, page);
        assertTrue(page.await().response.contains(user.getString("userid")));

        Answer<String> list = new Answer<>();
        // getMessageList yields the raw array text. Its first entry greets the account by the name
        // it registered with.
        NetworkClient.getMessageList(activity, url("/message"), query, list);
        assertEquals("欢迎你，reader01", new JSONArray(list.await().response).getJSONObject(0).getString("content"));

        Answer<JSONObject> one = new Answer<>();
        NetworkClient.getMessage(activity, url("/message"), query, one);
        assertEquals(1, one.await().response.getInt("success"));

        // With an unknown token the reply still carries code 200; the refusal shows only in the
        // message "请求解析失败".
        query.put("token", "stranger");
        Answer<String> refused = new Answer<>();
        NetworkClient.getMessageList(activity, url("/message"), query, refused);
        assertEquals(200, refused.await().code);
        assertEquals("请求解析失败", refused.message);
    }

    @Test
    public void postEncryptedSealsTheFormAndOpensTheAnswer() throws Exception {
        JSONObject user = login("sealed01", "pw");
        Map<String, String> form = new HashMap<>();
        form.put("device", "5f2c9a10d7e3b481");
        form.put("appkey", "pd_demo_app");
        form.put("token", user.getString("token"));
        form.put("userid", user.getString("userid"));

        Answer<ApiResponse> ok = new Answer<>();
        // postEncrypted hands back the decrypted data as a JSON string, not a parsed object, hence
        // the new JSONObject around it.
        NetworkClient.postEncrypted(activity, AgreementConfig.getUrl(AgreementConfig.TOKEN_USER), form, null, ok);
        assertEquals(user.getString("userid"), new JSONObject((String) ok.await().response.getData()).getString("userid"));

        form.put("token", "expired");
        Answer<ApiResponse> refused = new Answer<>();
        NetworkClient.postEncrypted(activity, AgreementConfig.getUrl(AgreementConfig.TOKEN_USER), form, null, refused);
        // The server's message for an invalid token is copied into the answer, and the data is the
        // literal text "{}".
        assertEquals(PDServer.TOKEN_INVALID, refused.await().code);
        assertEquals("登录已失效，请重新登录", refused.message);
        assertEquals("{}", refused.data);

        Answer<ApiResponse> notJson = new Answer<>();
        // A page whose body is not JSON gives code -2 and the ServerCode toast.
        NetworkClient.postEncrypted(activity, url("/user/info"), form, null, notJson);
        assertEquals(-2, notJson.await().code);
        assertEquals(activity.getString(R.string.ServerCode_512521228), lastToast());
    }

    @Test
    public void formPostsCheckTheShapeOfTheAnswersData() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("package_name", activity.getPackageName());
        String channels = AgreementConfig.getPayChannelUrl("pd_demo_app", "1000000001");

        Answer<ApiResponse> array = new Answer<>();
        // postForArray accepts array-shaped data; the channel list has five entries.
        NetworkClient.postForArray(activity, channels, form, array);
        assertEquals(5, ((JSONArray) array.await().response.getData()).length());

        Answer<ApiResponse> notAnObject = new Answer<>();
        // postForResult on the same URL expects object data. The array makes it answer -2 with
        // null data and the getjson_error toast.
        NetworkClient.postForResult(activity, channels, form, notAnObject);
        assertEquals(-2, notAnObject.await().code);
        assertNull(notAnObject.data);
        assertEquals(activity.getString(R.string.pd_sdk_getjson_error), lastToast());

        Answer<String> raw = new Answer<>();
        // postForString returns the body unparsed. With an empty form the body is the server's
        // BAD_REQUEST status object.
        NetworkClient.postForString(activity, channels, new HashMap<String, String>(), raw);
        assertEquals(PDServer.BAD_REQUEST, new JSONObject(raw.await().response).getInt("status"));
    }

    @Test
    public void anUnreachableServerIs404WithTheNetworkToast() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket leaves a port that was just free and now has no
        // listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Answer<ApiResponse> answer = new Answer<>();
        NetworkClient.postForResult(activity, "http://127.0.0.1:" + closedPort + "/user/token", new HashMap<String, String>(), answer);
        // A refused connection still counts as started. It gives 404, the network toast and a
        // non-empty message.
        assertEquals(404, answer.await().code);
        assertTrue(answer.started);
        assertEquals(activity.getString(R.string.pd_sdk_error_connect_net), lastToast());
        assertFalse(answer.message.isEmpty());
    }
}
