/*
 * Gives each test a fresh Robolectric activity, an SDK whose result listener records the
 * game-facing callbacks, and a local PDServer on the port of the configured server URL. Helpers
 * then run the main looper until a condition holds, log in through the account request, cut the
 * network, build id numbers, restart the SDK with one setting changed, and read logs and toasts.
 * Answer collects one request's callbacks, so a test can wait for done and then read the code and
 * the payload.
 */
package com.obvanix.pd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.obvanix.pd.Callback.PDResultListener;
import com.obvanix.pd.api.AccountRequests;
import com.obvanix.pd.api.NetworkClient;
import com.obvanix.pd.bean.ApiResponse;
import com.obvanix.pd.request.RegisterInfo;
import com.obvanix.server.PDServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * Starts the SDK as a game does, against the server stand-in, and waits for its answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Built fresh before every test; the helpers use it as their context.
     */
    protected Activity activity;
    protected PDServer server;
    /**
     * Each entry is {"login", code, data} or {"pay", code}, in callback order; JUnit makes a new
     * instance for every test, so the list starts empty each time.
     */
    protected final List<Object[]> gameResults = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // setup() takes the activity through create, start and resume, so dialogs and windows can
        // attach to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed Android id, so DeviceInfoUtils.getDeviceId returns the same value in every test.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a10d7e3b481");
        // init is called again before each test with a listener bound to this test's gameResults.
        PDManager.getInstance().init(activity, new PDResultListener() {
            @Override
            public void onLoginResult(int code, Bundle data) {
                gameResults.add(new Object[]{"login", code, data});
            }

            @Override
            public void onPayResult(int code) {
                gameResults.add(new Object[]{"pay", code});
            }
        });
        // The server listens on the port from the configured server URL, so the SDK's requests
        // reach it; PDManagerTest expects that port to be 18765.
        server = PDServer.start(URI.create(PDManager.getInstance().getPdInfo().getServerUrl()).getPort());
    }

    /** Runs the main looper, its clock too, until the condition holds, as the app's main thread would. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Example: a condition that never comes true loops for about 10 seconds, moving the looper
        // clock 10 ms on each pass, and then the final check fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            // idleFor moves the paused main looper's clock forward and runs the work now due,
            // which delivers Volley answers and delayed posts; the sleep gives the real network
            // threads time between passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // The condition is checked once more after the loop, so one that turned true on the last
        // pass still passes.
        assertTrue("no answer in time", condition.call());
    }

    /** Logs in (registering on first use) with account and password; the answer's data. */
    protected JSONObject login(String account, String password) throws Exception {
        RegisterInfo info = new RegisterInfo();
        info.setAccount(account);
        info.setPassword(password);
        Answer<ApiResponse> answer = new Answer<>();
        AccountRequests.accountLogin(null, activity, info, answer);
        // A failed login leaves response null, so this line throws NullPointerException instead of
        // returning.
        return (JSONObject) answer.await().response.getData();
    }

    /** Turns the device's network off. */
    protected void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This clears the shadow ConnectivityManager's active network, so code that asks for the
        // active network gets null.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** A resident id number with its check character, for a birth date yyyyMMdd. */
    protected static String idNumber(String birth) {
        // A fixed six-digit prefix, the 8-digit birth date and 123 make the 17 digits the check
        // character covers; a birth string shorter than 8 digits makes charAt throw.
        String body = "110105" + birth + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // Each digit is multiplied by its weight and the products are added; the sum mod 11 picks
        // the character. Example: 20000101 gives 11010520000101123, a sum of 81, 81 mod 11 = 4,
        // and the check '8', so the result is 110105200001011238.
        return body + "10X98765432".charAt(sum % 11);
    }

    /** Starts the SDK again, as the game would, with one of the shipped settings changed. */
    protected void restartWith(String key, String value) throws Exception {
        Properties settings = new Properties();
        // The asset is read as UTF-8 so that non-ASCII values survive; Properties.load on a raw
        // stream would read it as ISO-8859-1.
        settings.load(new InputStreamReader(activity.getAssets().open(PDManager.CONFIG_ASSET), "UTF-8"));
        settings.setProperty(key, value);
        // The current result listener is passed on, so gameResults keeps recording after the
        // restart.
        PDManager.getInstance().init(activity, settings, PDManager.getInstance().getResultListener());
    }

    /**
     * PDLog lines sit under the PDSDK tag, and PlatformLog lines sit under PDPlatform with their
     * own tag inside the message.
     */
    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no toast has been shown.
     */
    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Records a request's answer. */
    public static class Answer<T> implements NetworkClient.ResponseCallback<T> {
        public boolean started;
        public boolean done;
        public int code;
        public T response;
        public String message;
        public Object data;

        @Override
        public void onStart() {
            started = true;
        }

        @Override
        public void onSuccess(int code, T response) {
            this.code = code;
            this.response = response;
            done = true;
        }

        @Override
        public void onFailed(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
            done = true;
        }

        public Answer<T> await() throws Exception {
            // Waits up to the shared 10-second limit for either callback; a request that never
            // answers fails the test with the timeout message.
            SdkTestBase.await(() -> done);
            return this;
        }
    }
}
