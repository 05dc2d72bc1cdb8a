/*
 * Hosts a single WebView that loads the URL from the intent extra or, when there is none, the user
 * centre page with the saved login token.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.pd.config.AgreementConfig;
import com.obvanix.pd.utils.SPUtils;

/**
 * The SDK's web page: the page in EXTRA_URL, or else the player's own page on the server.
 */
public class PDFloatWebActivity extends Activity {
    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null) {
            // The token is the one AccountStore saved under the key "token" at the last login,
            // sent as a query parameter.
            url = AgreementConfig.getUrl(AgreementConfig.USER_CENTER) + "?token=" + SPUtils.getUserInfoSP("token");
        }
        webView.loadUrl(url);
    }
}
