/*
 * Receives the WeChat SDK's callbacks for login authorization and sharing, acts on them, then
 * finishes itself. A successful authorization sends the returned code to the server through
 * AccountRequests.openLogin. On success it stores the session fields in LoginState, fetches the
 * WeChat nickname, saves the account and reports the login through PDReflectResult. It also posts
 * message codes 2, 3 or 4 to PDSDKMainActivity.instance.handler. Share results go to the static
 * callback set through setMypdShareCallback. The string fields are written by the openLogin
 * callback and then read inside the nested nickname callback, so they carry state between the two
 * requests.
 */
package com.obvanix.qqh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.account.AccountStore;
import com.obvanix.pd.api.AccountRequests;
import com.obvanix.pd.api.NetworkClient;
import com.obvanix.pd.bean.ApiResponse;
import com.obvanix.pd.request.OpenLoginInfo;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.pd.utils.CertificationUtils;
import com.obvanix.pd.utils.LoginState;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    /**
     * Stays null when creation in onCreate throws, which is why onNewIntent checks it.
     */
    private IWXAPI api;
    /**
     * First holds the authorization code from WeChat, then is overwritten with the server's
     * open_id once openLogin succeeds.
     */
    private String strOpenId;
    private String strOpenToken;
    private String strToken;
    private String strUserid;

    /**
     * Static, so one callback serves every instance of this activity; it is dereferenced without a
     * null check when a share response arrives.
     */
    private static PDShareCallback mypdShareCallback;

    public static void setMypdShareCallback(PDShareCallback mypdShareCallback)
    {
        WXEntryActivity.mypdShareCallback = mypdShareCallback;
    }

    public PDShareCallback getMypdShareCallback()
    {
        return WXEntryActivity.mypdShareCallback;
    }

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // Any exception here, including one from reading the app key through PDManager, is
            // logged and ends the activity with api left null.
            api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());
            api.handleIntent(getIntent(), this);
        }
        catch (Exception e)
        {
            PDLog.e("微信WXEntryActivity oncreate 参数错误");
            finish();
        }
    }


    /**
     * setIntent keeps getIntent in step with the latest delivery, and the null check skips
     * handling when onCreate failed to build api.
     */
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        if (api != null)
            api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req)
    {
        // Each request type is ignored alike; the activity only closes.
        switch (req.getType())
        {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp)
    {
        // The instanceof test guards the cast to SendAuth.Resp below.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp instanceof SendAuth.Resp)
        {
            switch (resp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK:
                    // On ERR_OK the response's code field is the value used as the auth code for
                    // the server login.
                    strOpenId = ((SendAuth.Resp) resp).code;
                    OpenLoginInfo info = new OpenLoginInfo();
                    info.setOpenName("weixin");
                    info.setAuthCode(strOpenId);
                    // Only the auth code identifies the user in this request, so the open token
                    // and open id are sent empty.
                    info.setOpenToken("");
                    info.setOpenId("");

                    AccountRequests.openLogin(this, info, new NetworkClient.ResponseCallback<ApiResponse>()
                    {
                        @Override
                        public void onStart()
                        {

                        }

                        @Override
                        public void onSuccess(int statusCode, ApiResponse response)
                        {
                            PDLog.i("weixin open login success");
                            try
                            {
                                // getString throws when a key is absent, so a reply missing any of
                                // these fields lands in the catch below and reports a failed
                                // login; only millsec is optional.
                                JSONObject jobj = new JSONObject(response.getData().toString());
                                strToken = jobj.getString("token");
                                strUserid = jobj.getString("userid");
                                strOpenId = jobj.getString("open_id");
                                strOpenToken = jobj.getString("open_token");

                                LoginState.idCard = jobj.getString("idcard");
                                LoginState.isRealName = jobj.getString("isRealName");
                                LoginState.create = jobj.getString("create");

                                LoginState.isAdUser = jobj.getString("isAdUser");
                                LoginState.certificate = jobj.getString("certificate");
                                LoginState.aas = jobj.getString("aas");
                                LoginState.idToken = jobj.getString("id_token");

                                if (jobj.has("millsec"))
                                    LoginState.millsec = jobj.getString("millsec");

                                //从微信获取用户信息
                                AccountRequests.getWechatUserInfo(PDSDKMainActivity.instance, strOpenId, strOpenToken, new NetworkClient.ResponseCallback<JSONObject>()
                                {
                                    @Override
                                    public void onStart()
                                    {

                                    }

                                    @Override
                                    public void onSuccess(int statusCode, JSONObject response)
                                    {
                                        PDLog.i("weixin request nick success");
                                        try
                                        {
                                            // The nickname fills both account_id and nickname in
                                            // the result bundle.
                                            String nickName = response.getString("nickname");
                                            Bundle data = new Bundle();
                                            data.putString("token", strToken);
                                            data.putString("userid", strUserid);
                                            data.putString("account_id", nickName);
                                            data.putString("nickname", nickName);
                                            data.putString("account_type", "wx_acc_type");

                                            // The account is saved before the login result is
                                            // reported, so listeners of callBackLogin can already
                                            // find it.
                                            AccountStore.getInstance().saveAccount(nickName, strToken, strUserid, "ACCOUNT", "wx_acc_type");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, data);

                                        }
                                        catch (Exception e)
                                        {
                                            // A missing nickname key in WeChat's reply ends here
                                            // as a failed login, even though the server login
                                            // already succeeded.
                                            Bundle data = new Bundle();
                                            data.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, data);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int statusCode, String message, Object errorResponse)
                                    {
                                        PDLog.e("weixin request nick failed " + statusCode + " " + message);
                                        Bundle data = new Bundle();
                                        data.putString("token", "errorToken");
                                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, data);
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                PDLog.e("登录失败，解析json异常");
                                PDLog.e(e);
                                Bundle data = new Bundle();
                                data.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, data);
                            }

                            // This runs once the nickname request call has been issued, and also
                            // after a parse failure, so message code 2 is sent on both paths.
                            Message msg = new Message();
                            msg.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailed(int statusCode, String message, Object errorResponse)
                        {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            // Worked cases: status 10112608 posts code 4 with the refused token
                            // and user id, status 10112609 posts code 3 with certification data,
                            // and any other status reports failure and posts code 2.
                            switch (statusCode)
                            {
                                case 10112608:
                                    msg = new Message();
                                    msg.what = 4;
                                    // The refused account's token and user id come with the
                                    // server's failure data.
                                    data.putString("token", ((JSONObject) errorResponse).optString("token"));
                                    data.putString("userid", ((JSONObject) errorResponse).optString("userid"));

                                    msg.setData(data);
                                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                                    break;
                                // errorResponse is read twice, once as text re-parsed into jobj
                                // and once cast directly to JSONObject for the certification flag.
                                case 10112609:
                                    msg.what = 3;
                                    JSONObject jobj = null;
                                    try
                                    {
                                        jobj = new JSONObject(errorResponse.toString());
                                        data.putString("certification_flag", CertificationUtils.getCertificationFlag((JSONObject) errorResponse));
                                        data.putString("open_id", jobj.getString("open_id"));
                                        data.putString("open_token", jobj.getString("open_token"));
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        PDLog.e("解析微信验证json异常");
                                        // On this parse failure neither a handler message nor a
                                        // login callback is sent.
                                        return;
                                    }
                                    msg.setData(data);
                                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                                    break;
                                default:
                                    data.putString("token", "errorToken");
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, data);
                                    msg.what = 2;
                                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                                    break;
                            }
                        }
                    });

                    break;
                // A user cancel reports failure with the "errorToken" marker and posts message
                // code 2.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Bundle data = new Bundle();
                    data.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, data);
                    Message msg = new Message();
                    msg.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                    break;
                // Other error codes report failure with an empty bundle, so no token key is
                // present.
                default:
                    Bundle data1 = new Bundle();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, data1);
                    Message msg1 = new Message();
                    msg1.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(msg1);

                    break;
            }
        }
        else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp instanceof SendMessageToWX.Resp)
        {

            // Each share outcome is forwarded to the static callback, which must already be set by
            // then.
            switch (resp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK:
                    mypdShareCallback.onComplete(ResultCode.RESULT_CODE_SUCCESS, "分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    mypdShareCallback.onCancel(ResultCode.RESULT_CODE_CANCEL, "分享取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    mypdShareCallback.onError(ResultCode.RESULT_CODE_FAIL, "分享拒绝");
                default:
                    break;
            }
        }
        // Runs for every response type; the openLogin callbacks fire after this and post to
        // PDSDKMainActivity.instance, not to this activity.
        finish();
    }

}
