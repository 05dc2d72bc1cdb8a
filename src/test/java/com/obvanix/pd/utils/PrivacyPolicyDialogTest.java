/*
 * Shows PrivacyPolicyDialog's consent flow. Consent that is already stored answers "0" without a
 * dialog. Otherwise the dialog's message carries two tappable links, each opening
 * PDFloatWebActivity on one agreement page. Cancel answers "-1" and stores nothing, while commit
 * answers "0" and stores the consent, which is then read back through PdInfo.
 */
package com.obvanix.pd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDPolicyCallback;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.R;
import com.obvanix.pd.SdkTestBase;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.config.AgreementConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyDialogTest extends SdkTestBase {

    /**
     * The code of each success or failure callback, in call order.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Starts the consent check with a callback that records codes, and returns the dialog it
     * showed, or null when none was shown.
     */
    private Dialog check() {
        PrivacyPolicyDialog.getInstance().checkPolicy(activity, new PDPolicyCallback() {
            @Override
            public void onSuccess(String msg, String code) {
                answers.add(code);
            }

            @Override
            public void onFailed(String msg, String code) {
                answers.add(code);
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a link of the dialog's message and returns the page that the SDK's web activity loads. */
    private String openLink(TextView message, int index) {
        Spanned text = (Spanned) message.getText();
        // The link spans are in message order, so index 0 is the first link.
        text.getSpans(0, text.length(), ClickableTextSpan.class)[index].onClick(message);
        // The tap must start PDFloatWebActivity. It is then built from that intent, and the first
        // child of its content view is read as the WebView.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFloatWebActivity.class.getName(), started.getComponent().getClassName());
        PDFloatWebActivity page = Robolectric.buildActivity(PDFloatWebActivity.class, started).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void storedConsentAnswersAtOnce() {
        SPUtils.setPolicyCheckedSP(true);
        // Stored consent shows no dialog and answers "0" straight away.
        assertNull(check());
        assertEquals(List.of("0"), answers);
    }

    @Test
    public void theDialogLinksBothPagesAndStoresConsentOnlyOnAgree() {
        Dialog dialog = check();
        TextView message = dialog.findViewById(R.id.pd_sdk_policy_msg_tv);
        assertTrue(message.getText().toString().contains(activity.getString(R.string.pd_sdk_Dialog_PolicyComfirmed_msg_agreement_Hinit)));
        // The first link opens the user agreement and the second the privacy policy.
        assertEquals(AgreementConfig.userAgreement, openLink(message, 0));
        assertEquals(AgreementConfig.privacyPolicy, openLink(message, 1));

        // Cancel closes the dialog and records "-1" without storing consent.
        dialog.findViewById(R.id.pd_sdk_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked());

        // Since nothing was stored, the dialog shows again. Commit answers "0" and stores the
        // consent.
        check().findViewById(R.id.pd_sdk_btn_commit).performClick();
        assertEquals(List.of("-1", "0"), answers);
        assertTrue(PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked());
    }
}
