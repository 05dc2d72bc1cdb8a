/*
 * Wraps RequestHelper calls so that each request reports through a ResponseCallback, normally
 * calling onStart first and then exactly one of onSuccess or onFailed. GET helpers build a query
 * string from a map. POST helpers send form maps, JSON bodies, or an encrypted body whose
 * per-request key is reused to decrypt the reply. Replies become raw strings, JSONObjects or
 * ApiResponse objects, and an ApiResponse counts as success only when its info field equals 1.
 * Setup and transport failures report code 404 and parse failures in ApiResponse helpers report
 * -2; POST helpers also toast on transport errors, while GET helpers do not.
 */
package com.obvanix.pd.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.ApiResponse;
import com.obvanix.pd.utils.ErrorMessages;
import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.NativeUtils;
import com.obvanix.utils.net.Base64Utils;
import com.obvanix.utils.net.RequestHelper;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class NetworkClient {
    /**
     * Reads the verification public key from the PDManager singleton; a null or empty key is
     * logged and replaced by an empty string, so callers never receive null.
     */
    public static String getVerifyCodePublicKey2() {
        String publicKey = PDManager.getInstance().getPdInfo().getVerifyCodePublicKey();
        if(TextUtils.isEmpty(publicKey)) {
            PDLog.e("开始协议加密，但是未找到publickey");
            publicKey = "";
        }

        return publicKey;
    }


    /**
     * Each map entry is appended as &key=value, using the value's toString URL-encoded as UTF-8,
     * in the map's own iteration order. An empty map leaves the url followed by a bare question
     * mark. The response string is handed to onSuccess without parsing.
     */
    public static void sendGetString(final Context context, String url, Map<String, Object> map, final ResponseCallback<String> callback) {
        try {
            callback.onStart();
            StringBuilder urlBuilder = new StringBuilder(url);
            urlBuilder.append("?");
            //遍历拼接网址
            for (String key : map.keySet()) {
                // String.valueOf turns a null map value into the text "null", so it is sent as
                // that literal rather than being skipped.
                urlBuilder.append("&").append(key).append("=").append(URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8"));
            }
            PDLog.d("URL:" + urlBuilder.toString());
            RequestHelper.getString(context, urlBuilder.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PDLog.d("Response:" + response);
                        // onSuccess runs inside the try, so an exception thrown by the caller's
                        // own handler also triggers onFailed after onSuccess has already run.
                        callback.onSuccess(200, response);
                    } catch (Exception e) {
                        callback.onFailed(404, "请求失败请稍后再试", null);
                        PDLog.e(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    // Every transport error is reported as 404, whatever the HTTP status, with the
                    // VolleyError text as the message.
                    callback.onFailed(404, error.toString(), null);
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
        }
    }



    /**
     * The byte array from NativeUtils.newKey is passed to RequestHelper.postEncrypted and is also
     * captured by the listener, which hands it to NativeUtils.decrypt together with the
     * Base64-decoded data field. Both calls therefore use the one array obtained here.
     */
    public static void postEncrypted(final Context context, String url, Map<String,String> map, Map<String, String> headers, final ResponseCallback<ApiResponse> callback) {
        try {
            // The key and public key are fetched before onStart, so a failure here reaches the
            // outer catch and calls onFailed without onStart ever having been called.
            final byte[] key = NativeUtils.newKey(context);
            final String verifyCodePublicKey = getVerifyCodePublicKey2();
            callback.onStart();
            PDLog.d("URL:" + url);
            String channelId = PDManager.getInstance().getPdInfo().getChannelId();
            // If getChannelId returns null, equals throws, and the outer catch reports 404 with a
            // toast before any request is sent.
            if (channelId.equals("1000000002") && !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                // Writes into the caller's map, so after this call the caller's map also contains
                // the ecid entry.
                map.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            }

            RequestHelper.postEncrypted(context, url, key, verifyCodePublicKey, map, headers, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    PDLog.d("Response:" + response);
                    try {
                        ApiResponse apiResponse = new ApiResponse();
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws when status or info is missing or not numeric, which sends
                        // the whole reply down the -2 parse-failure path.
                        apiResponse.setStatus(jsonObject.getInt("status"));
                        apiResponse.setInfo(jsonObject.getInt("info"));
                        try {
                            // data 字段为 Base64 编码的密文，用本地密钥解密
                            byte[] data = Base64Utils.decode(jsonObject.getString("data"));
                            byte[] plaindata = NativeUtils.decrypt(key, data);

                            apiResponse.setData(new String(plaindata));
                        } catch (Exception e) {
                            // A missing data field, a Base64 decode failure or a decryption
                            // failure all leave data as an empty string, so the reply is still
                            // judged by info alone.
                            apiResponse.setData("");
                        }
                        if (jsonObject.has("msg"))
                            apiResponse.setMsg(jsonObject.getString("msg"));
                        // Success is decided by info equal to 1, not by status, and status is used
                        // only as the error code and to look up the error message.
                        if (apiResponse.getInfo() == 1) {
                            callback.onSuccess(200, apiResponse);
                        } else {
                            // On failure, the decrypted data string goes to the caller as the
                            // third argument together with the server's status code.
                            callback.onFailed(apiResponse.getStatus(), ErrorMessages.getErrorMessage(apiResponse.getStatus(), context, apiResponse.getMsg()), apiResponse.getData());
                            PDLog.e(apiResponse.getStatus());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This catch also wraps onSuccess and onFailed, so an exception thrown
                        // inside either one ends up here as a -2 parse error with a toast.
                        callback.onFailed(-2, "解析Json异常", null);
                        ToastUtils.show(context,context.getString(ResourcesUtil.getStringId("ServerCode_512521228")));
                        PDLog.e(e);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.show(context,context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.show(context,context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }

    public static void postJson(final Context context, String url, JSONObject body, final ResponseCallback<JSONObject> callback) {
        try {
            callback.onStart();
            PDLog.d("URL:" + url);
            // A null body throws here, before the request is queued, and is reported as 404
            // through the outer catch.
            PDLog.d("BODY:" + body.toString());
            RequestHelper.postJson(context, url, body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The parsed JSONObject is passed through unchanged. Unlike the other
                    // listeners, this one has no try, so nothing here converts a handler exception
                    // into onFailed.
                    callback.onSuccess(200, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.show(context,context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.show(context,context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }

    public static void getMessageList(final Context context, String url, Map<String, Object> map, final ResponseCallback<String> callback) {
        try {
            callback.onStart();
            StringBuilder urlBuilder = new StringBuilder(url);
            urlBuilder.append("?");
            // Starts the query with action=message, so map entries follow with ampersands, for
            // example "url?action=message&page=1".
            urlBuilder.append("action=message");
            //遍历拼接网址
            for (String key : map.keySet()) {
                urlBuilder.append("&").append(key).append("=").append(URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8"));
            }
            PDLog.d("URL:" + urlBuilder.toString());
            RequestHelper.getString(context, urlBuilder.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PDLog.d("Response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply counts as success only when its success field equals 1; a
                        // missing field throws and ends in the 404 catch below.
                        if (jsonObject.getInt("success") == 1) {
                            // The data array is handed on as its JSON text, not as a JSONArray.
                            String listData = jsonObject.getJSONArray("data").toString();
                            callback.onSuccess(200, listData);
                        } else {
                            // A well-formed reply that reports failure still uses code 200, which
                            // lets callers tell it apart from transport or parse errors (404).
                            callback.onFailed(200, "请求解析失败", null);
                        }
                    } catch (Exception e) {
                        callback.onFailed(404, "请求失败请稍后再试", null);
                        PDLog.e(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
        }
    }

    public static void getMessage(final Context context, String url, Map<String, Object> map, final ResponseCallback<JSONObject> callback) {
        try {
            callback.onStart();
            StringBuilder urlBuilder = new StringBuilder(url);
            urlBuilder.append("?");
            urlBuilder.append("action=message");
            //遍历拼接网址
            for (String key : map.keySet()) {
                urlBuilder.append("&").append(key).append("=").append(URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8"));
            }
            PDLog.d("URL:" + urlBuilder.toString());
            RequestHelper.getString(context, urlBuilder.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PDLog.d("Response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // The whole reply object is returned without checking any status field, so
                        // the caller must read success flags itself.
                        callback.onSuccess(200, jsonObject);
                    } catch (Exception e) {
                        callback.onFailed(404, "请求失败请稍后再试", null);
                        PDLog.e(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
        }
    }

    public static void postForm(final Context context, String url, Map<String, String> map, final ResponseCallback<JSONObject> callback) {
        try {
            callback.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + map.toString());
            // Sends the map through RequestHelper.postForm, while postForResult, postForArray and
            // postForString all use postMap.
            RequestHelper.postForm(context, url, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PDLog.d("Response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        callback.onSuccess(200, jsonObject);
                    } catch (Exception e) {
                        // A reply that is not valid JSON is reported here as 404 with the
                        // network-error toast, not as -2 as in the ApiResponse helpers.
                        callback.onFailed(404, "请求失败请稍后再试", null);
                        ToastUtils.show(context,context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                        PDLog.e(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.show(context,context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.show(context,context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }

    public static void postForResult(final Context context, String url, Map<String, String> map, final ResponseCallback<ApiResponse> callback) {
        try {
            callback.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + map.toString());
            RequestHelper.postMap(context, url, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PDLog.d("Response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        ApiResponse apiResponse = new ApiResponse();
                        apiResponse.setStatus(jsonObject.getInt("status"));
                        apiResponse.setInfo(jsonObject.getInt("info"));
                        // getJSONObject throws when data is missing, null or an array, which turns
                        // an otherwise valid reply into a -2 parse error.
                        apiResponse.setData(jsonObject.getJSONObject("data"));
                        if (jsonObject.has("msg"))
                            apiResponse.setMsg(jsonObject.getString("msg"));
                        if (apiResponse.getInfo() == 1) {
                            callback.onSuccess(200, apiResponse);
                        } else {
                            // The same localized message is shown as a toast and also passed to
                            // onFailed, so callers should not toast it again.
                            ToastUtils.show(context,ErrorMessages.getErrorMessage(apiResponse.getStatus(), context, apiResponse.getMsg()));
                            callback.onFailed(apiResponse.getStatus(), ErrorMessages.getErrorMessage(apiResponse.getStatus(), context, apiResponse.getMsg()), apiResponse.getData());
                            PDLog.e(apiResponse.getStatus());
                        }
                    } catch (Exception e) {
                        callback.onFailed(-2, "解析Json异常", null);
                        ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_getjson_error")));
                        PDLog.e(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.show(context,context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }

    public static void postForArray(final Context context, String url, Map<String, String> map, final ResponseCallback<ApiResponse> callback) {
        try {
            callback.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + map.toString());
            RequestHelper.postMap(context, url, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PDLog.d("Response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        ApiResponse apiResponse = new ApiResponse();
                        apiResponse.setStatus(jsonObject.getInt("status"));
                        apiResponse.setInfo(jsonObject.getInt("info"));
                        // Needs data to be a JSON array, where postForResult needs an object. msg
                        // is not read here, so the error text relies on whatever getMsg returns by
                        // default.
                        apiResponse.setData(jsonObject.getJSONArray("data"));
                        if (apiResponse.getInfo() == 1) {
                            callback.onSuccess(200, apiResponse);
                        } else {
                            ToastUtils.show(context, ErrorMessages.getErrorMessage(apiResponse.getStatus(), context, apiResponse.getMsg()));
                            callback.onFailed(apiResponse.getStatus(), ErrorMessages.getErrorMessage(apiResponse.getStatus(), context, apiResponse.getMsg()), apiResponse.getData());
                            PDLog.e(apiResponse.getStatus());
                        }
                    } catch (Exception e) {
                        callback.onFailed(-2, "解析Json异常", null);
                        ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_getjson_error")));
                        PDLog.e(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }

    public static void postForString(final Context context, String url, Map<String, String> map, final ResponseCallback<String> callback) {
        try {
            callback.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + map.toString());
            RequestHelper.postMap(context, url, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The raw body is passed through without parsing, so parse failures cannot
                    // occur and only transport errors reach onFailed.
                    callback.onSuccess(200, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }

    /**
     * Codes seen by onFailed in this class are 404 for setup, transport or some parse failures, -2
     * for ApiResponse parse failures, 200 for a rejected message list, and the server status
     * otherwise.
     */
    public interface ResponseCallback<T> {
        void onStart();

        void onSuccess(int code, T response);

        void onFailed(int code, String message, Object data);
    }
}
