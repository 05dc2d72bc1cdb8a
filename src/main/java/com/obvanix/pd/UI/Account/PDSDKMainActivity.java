/*
 * Keeps the most recently created login screen in a static field, so login flows running elsewhere
 * can post results to its main-thread handler. Message 2 closes the screen, and any other code is
 * only logged with its data.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * The SDK's login screen. Login flows that leave it (WeChat) report back through its handler:
 * what 2 ends the screen; 3 (real-name needed for an open account) and 4 (the server refused the
 * account's login) carry the server's data.
 */
public class PDSDKMainActivity extends Activity {
    /**
     * Set on every onCreate and never cleared here, so it always points at the latest screen
     * created.
     */
    public static PDSDKMainActivity instance;

    /**
     * Bound to the main looper, so messages posted from any thread are handled on the UI thread,
     * where finish may be called.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                finish();
            } else {
                // Codes 3 and 4, and any other code, are only logged here together with their
                // Bundle.
                PDLog.i("登录需要处理 what=" + msg.what + " " + msg.getData());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }
}
