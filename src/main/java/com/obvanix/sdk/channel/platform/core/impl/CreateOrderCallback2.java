/*
 * Reacts to the server's order-creation answer. A failure is decrypted and its code checked: "0"
 * shows the order-finished toast and then fails, "98" reports success, and anything else reports
 * FAILED. A created order is reported to the third-party plugin and ad event tools, then paid
 * through the channel unless its id equals the static GameAccessImpl.mTempOrderid. That shared
 * field makes repeats of the same id fail instead of paying twice.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.widget.Toast;

import com.obvanix.pd.utils.ResourcesUtil;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDThirdPluginManager;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.AdeventUtils;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import org.json.JSONObject;

/**
 * Handles the server's answer to an order-creation request. Unlike CreateOrderCallback1, it
 * neither logs the raw result nor reads msg. Goods item and activity come from
 * GameAccessImpl.OrderRequest.
 */
class CreateOrderCallback2 implements OnCreateOrderCallBack {
     final GameAccessImpl.OrderRequest outer;

     CreateOrderCallback2(GameAccessImpl.OrderRequest outer) {
          this.outer = outer;
     }

     public void onFailed(String result) {
          // Event 967 is logged for every failure before parsing begins.
          MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "967", this.outer.goodsItem.getGoodsRegisterId());

          try {

               JSONObject jobj = new JSONObject(DesUtil.getPdxvReceiveString(result));
               if(jobj.has("code")){
                    String code=jobj.getString("code");
                    // An empty code falls through to the FAILED callback.
                    if(!code.isEmpty()){

                         // The toast does not end handling; this case still reports FAILED below.
                         if(code.equalsIgnoreCase("0")){
                              outer.activity.runOnUiThread(new Runnable() {
                                   public void run() {
                                        Toast.makeText(outer.activity, outer.activity.getText(ResourcesUtil.getStringId("fh_platform_error_order_finish")), Toast.LENGTH_LONG).show();
                                   }
                              });
                         }else if(code.equalsIgnoreCase("98")){
                              // Code "98" reports success and returns, skipping the FAILED
                              // callback; codes such as "5" or "6" get no toast and just fail.
                              PlatformCallbackHandle.callBackPay(Result.SUCCESS, "", "", this.outer.goodsItem);
                              return;
                         }

                    }

               }

          } catch (Exception e) {
               // Decryption or JSON errors end in the FAILED callback that follows.
               e.printStackTrace();
          }
          PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", this.outer.goodsItem);
     }

     public void onFinish() {
     }

     public void onSuccess(String orderId) {
          // These calls run before the repeat check, so repeated ids still reach the plugin and ad
          // event tools.
          PDThirdPluginManager.getInstance().pay(this.outer.activity, orderId, this.outer.goodsItem);
          AdeventUtils.getInstance().pay(this.outer.activity, orderId, this.outer.goodsItem);
          MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "966", this.outer.goodsItem.getGoodsRegisterId() + "||" + orderId);
          // pay only once per order id
          if(orderId == null ? GameAccessImpl.mTempOrderid != null : !orderId.equals(GameAccessImpl.mTempOrderid)) {
               // Storing the id first makes a later call with the same id take the else branch.
               // Example: A then A pays once and fails once; A then B pays both.
               GameAccessImpl.mTempOrderid = orderId;
               InstanceCore.getChannelAccessible().pay(this.outer.activity, orderId, this.outer.goodsItem);
          } else {
               PlatformLog.d("\u91cd\u590d\u8ba2\u5355\u53f7,\u4e0d\u518d\u8fdb\u884c\u652f\u4ed8");
               // The repeat is reported as FAILED and the channel's pay is not called.
               PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", this.outer.goodsItem);
          }

     }
}
