/*
 * Receives WeChat payment results, maps the error code to success, cancel or failure, reports it
 * through PDReflectResult.callBackPay, shows a matching toast and finishes. The handling is posted
 * to the UI thread so the toast and finish run there.
 */
package com.obvanix.qqh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.utils.ResourcesUtil;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests are ignored and, unlike responses, do not finish the activity.
     */
    @Override
    public void onReq(BaseReq req)
    { }

    @Override
    public void onResp(final BaseResp resp)
    {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // resp is final so the Runnable can read it on the UI thread.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {

                // Responses of other types skip the callback and toast and only close the
                // activity.
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
                {
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK)//支付成功
                    {
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
                        Toast.makeText(WXPayEntryActivity.this, getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_success")), Toast.LENGTH_SHORT).show();
                    }
                    else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)//取消支付
                    {
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
                        Toast.makeText(WXPayEntryActivity.this, getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_cancel")), Toast.LENGTH_SHORT).show();
                    }
                    else//支付失败
                    {
                        // Every error code other than ERR_OK and ERR_USER_CANCEL, such as ERR_COMM
                        // or ERR_AUTH_DENIED, counts as a failed payment.
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
                        Toast.makeText(WXPayEntryActivity.this, getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_fail")), Toast.LENGTH_SHORT).show();

                    }
                }

                finish();
            }
        });
    }

}
