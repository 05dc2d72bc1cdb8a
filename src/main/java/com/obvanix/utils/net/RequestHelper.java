/*
 * Builds a single Volley queue on first use and puts GET, JSON POST, form POST and encrypted form
 * POST requests on it. The queue never caches answers, and it passes every URL through a rewriter
 * that can send the listed open-API hosts to a configured base URL. Form posts all go through the
 * private postMap, which turns the map into form fields and can replace Volley's headers;
 * postEncrypted first wraps the map into two sealed fields and then takes the same path.
 */
package com.obvanix.utils.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.utils.CryptoUtils;
import com.obvanix.utils.NativeUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's HTTP requests, over one Volley queue. Answers reach the listeners on the main thread.
 */
public class RequestHelper {
    /**
     * The URL's host must equal one of these names exactly; any other host, a subdomain included,
     * keeps its URL.
     */
    private static final List<String> OPEN_API_HOSTS = Arrays.asList("graph.qq.com", "api.weibo.com", "api.weixin.qq.com");

    /**
     * Set once by queue(Context) and kept for the life of the process; every request method goes
     * through that method rather than reading this field.
     */
    private static RequestQueue queue;

    /**
     * The method is synchronized so that two threads arriving on first use cannot both build and
     * start a queue.
     */
    private static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            // Sign-in and pay answers are never cached.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    // The open APIs (QQ, Weibo, WeChat) go to openApiUrl where the settings name one.
                    String openApiUrl = PDManager.getInstance().getPdInfo().getOpenApiUrl();
                    // The open-API URL is read again for every request, so settings from a later
                    // init apply without a new queue; a null or empty value leaves every URL as it
                    // is.
                    if (TextUtils.isEmpty(openApiUrl) || !OPEN_API_HOSTS.contains(Uri.parse(url).getHost())) {
                        return url;
                    }
                    return url.replaceFirst("^https?://[^/]+", openApiUrl);
                }
            })));
            // Starting the queue launches Volley's dispatcher threads; requests added to a queue
            // that was never started would never run.
            queue.start();
        }
        return queue;
    }

    public static void getString(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The listener gets the body as text, decoded with the charset from the response's
        // Content-Type header.
        queue(context).add(new StringRequest(Request.Method.GET, url, listener, errorListener));
    }

    public static void postJson(Context context, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The JSONObject goes out as the body with a JSON content type, and the answer must parse
        // as a JSON object or errorListener receives a parse error.
        queue(context).add(new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener));
    }

    public static void postForm(Context context, String url, Map<String, String> map, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Identical to postMap; both names lead to the same request.
        postMap(context, url, map, listener, errorListener);
    }

    /**
     * Posts map as a form; null values are sent empty.
     */
    public static void postMap(Context context, String url, final Map<String, String> map, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Null headers here mean the request carries Volley's default headers.
        postMap(context, url, map, null, listener, errorListener);
    }

    private static void postMap(Context context, String url, final Map<String, String> map, final Map<String, String> headers,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Volley calls these overrides while it writes the request on its network thread, so map
        // is read then and not when this method is called.
        queue(context).add(new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // The values are copied into a new map so the caller's map keeps its nulls, since
                // Volley's form encoding fails on a null value.
                Map<String, String> params = new HashMap<>();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A non-null headers map replaces Volley's header map outright; it is not merged
                // with it.
                return headers == null ? super.getHeaders() : headers;
            }
        });
    }

    /**
     * Posts two fields: key, the per-request key encrypted with the server's public key, and data,
     * the map as JSON sealed with that key (NativeUtils.encrypt). The server seals its answer's
     * data with the same key.
     */
    public static void postEncrypted(Context context, String url, byte[] key, String publicKey, Map<String, String> map, Map<String, String> headers,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) throws Exception {
        // Both fields are built before anything is queued, so an encryption failure throws to the
        // caller and no request is sent.
        Map<String, String> body = new HashMap<>();
        // The fields are NO_WRAP Base64, so they hold no line breaks; Volley still URL-encodes
        // their + and / characters in the form body.
        body.put("key", Base64Utils.encode(CryptoUtils.encrypt(key, publicKey)));
        // The map becomes JSON text, then UTF-8 bytes, then encrypt's output. Example: 40 bytes of
        // JSON give 68 sealed bytes, which are 92 Base64 characters.
        body.put("data", Base64Utils.encode(NativeUtils.encrypt(key, new JSONObject(map).toString().getBytes(StandardCharsets.UTF_8))));
        postMap(context, url, body, headers, listener, errorListener);
    }
}
