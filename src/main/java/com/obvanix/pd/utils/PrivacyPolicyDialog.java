/*
 * Asks the user to accept the user agreement and privacy policy before login. checkPolicy stores
 * the activity and callback. It reports success at once when PDManager says the policy was already
 * accepted; otherwise it builds a non-cancelable dialog whose links open agreement pages through
 * PDManager.callwebview and whose buttons report the user's choice. The singleton keeps the last
 * activity and callback, so each checkPolicy call replaces those used by a dialog that is still
 * open.
 */
package com.obvanix.pd.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDPolicyCallback;
import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;

public class PrivacyPolicyDialog {
    private Dialog dialog;
    private PDPolicyCallback callback;
    private Activity activity;

    private static final PrivacyPolicyDialog INSTANCE = new PrivacyPolicyDialog();

    // 私有构造方法
    private PrivacyPolicyDialog() {
    }

    // 提供一个全局访问点
    public static PrivacyPolicyDialog getInstance() {
        return INSTANCE;
    }

    private void showDialog() {
        // A new Dialog is built on every call from a layout looked up by name.
        // setCancelable(false) below stops back presses and outside taps from dismissing it, so
        // only the two buttons close it.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 移除黑色边框
        View contentView = View.inflate(activity, ResourcesUtil.getLayoutId("pd_sdk_policyconfirm_dialog", activity), null);
        TextView policyMsgTv = contentView.findViewById(ResourcesUtil.getIdId("pd_sdk_policy_msg_tv"));
        Button commitBtn = contentView.findViewById(ResourcesUtil.getIdId("pd_sdk_btn_commit"));
        Button cancelBtn = contentView.findViewById(ResourcesUtil.getIdId("pd_sdk_btn_cancel"));
        commitBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Accepting dismisses the dialog, saves the acceptance through SPUtils, then
                // reports code "0".
                dialog.dismiss();
                SPUtils.setPolicyCheckedSP(true);
                callback.onSuccess("玩家允许隐私条例", "0");

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining dismisses the dialog, saves nothing and reports code "-1".
                dialog.dismiss();
                PDLog.d("玩家不允许隐私条例!");
                callback.onFailed("玩家不允许隐私条例!", "-1");
            }
        });
        setupPolicyText(policyMsgTv);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.show();
    }
    private void setupPolicyText(TextView policyMsgTv) {
        String tipMsg = activity.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_PolicyComfirmed_msg"));
        String userAgreementHint = activity.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_PolicyComfirmed_msg_agreement_Hinit"));
        String policyHint = activity.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_PolicyComfirmed_msg_plolicy_hinit"));

        // Each clickable span covers the first occurrence of its hint inside the message. For
        // example, a hint of length 6 starting at index 10 gives a span from 10 to 16, with the
        // end excluded.
        int userAgreementIndex = tipMsg.indexOf(userAgreementHint);
        int userAgreementHintLen = userAgreementIndex + userAgreementHint.length();
        int policyIndex = tipMsg.indexOf(policyHint);
        int policyHintLen = policyIndex + policyHint.length();

        SpannableString spannableString = new SpannableString(tipMsg);
        spannableString.setSpan(new ClickableTextSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PDLog.d("打开通用webvierw用户协议");
                openUserAgreement();
            }
        }), userAgreementIndex, userAgreementHintLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableTextSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PDLog.d("打开通用webvierw隐私保护指引");
                openPrivacyPolicy();
            }
        }), policyIndex, policyHintLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the spans would show but not respond to taps.
        policyMsgTv.setMovementMethod(LinkMovementMethod.getInstance());

        //链接启动
        policyMsgTv.setText(spannableString);
    }

    private void openUserAgreement() {
        PDManager.getInstance().callwebview(activity, "agreement");
    }

    private void openPrivacyPolicy() {
        PDManager.getInstance().callwebview(activity, "privacy");
    }


    public void checkPolicy(Activity activity, PDPolicyCallback callback) {
        this.activity = activity;
        this.callback = callback;

        // A true flag skips the dialog and reports success "0" directly; a false flag shows the
        // dialog.
        boolean policyFlag = PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked();
        PDLog.d("Policy_flag is ischecked :"+ policyFlag);
        //统一协议检测  返回0:允许, -1：不允许
        if (policyFlag) {
            callback.onSuccess("没有开启隐私协议，直接调用登陆", "0");
        } else {
            showDialog();
        }

    }
}
