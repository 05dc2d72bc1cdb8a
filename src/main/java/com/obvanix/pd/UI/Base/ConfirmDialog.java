/*
 * Shows a centered, fixed-size modal box with a message and up to two buttons. The layout, the
 * size and the view ids are looked up by name through ResourcesUtil. Callers set the message and
 * each button's label and listener before the first show, because onCreate reads those fields only
 * then to fill or hide the views. Clicks on either button go through onClick, which runs the
 * matching listener and then usually dismisses.
 */
package com.obvanix.pd.UI.Base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvanix.pd.utils.ResourcesUtil;

public class ConfirmDialog extends AlertDialog implements View.OnClickListener{

    /**
     * Kept so onCreate can inflate the layout and read dimension resources with the same context
     * the dialog was built with.
     */
    private Context context;

    private TextView messageView;

    private Button cancelButton;

    private Button okButton;

    private View divider;

    /**
     * An empty or null message leaves the message view with whatever text the layout gives it.
     */
    private String message = "";
    /**
     * A null or empty label hides that button, so a dialog shown before either setter runs shows
     * neither button.
     */
    private String cancelText = null;
    private String okText = null;

    /**
     * When false, Ok runs its listener but leaves the dialog open, while Cancel still dismisses.
     */
    private boolean closeOnOk = true;

    private OkListener okListener;
    private CancelListener cancelListener;

    public interface OkListener {
        void onOk(ConfirmDialog dialog);
    }
    public interface CancelListener {
        void onCancel(ConfirmDialog dialog);
    }

    public ConfirmDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only stores the values; views are filled in onCreate, so calling this after the dialog has
     * been shown does not change the visible button.
     */
    public void setCancelButton(String text, CancelListener listener) {
        cancelText = text;
        cancelListener = listener;
    }

    public void setOkButton(String text, OkListener listener) {
        okText = text;
        okListener = listener;
    }


    @Override
    public void onClick(View v) {
        // Listeners run before dismiss, so they get a dialog that is still showing; a click from
        // any other view reaches the final return and changes nothing.
        if(v == okButton) {
            if(okListener != null) {
                okListener.onOk(this);
            }

            if(!closeOnOk) {
                return;
            }
        } else if(v == cancelButton) {
            if(cancelListener != null) {
                cancelListener.onCancel(this);
            }
        } else {
            return;
        }

        dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View confirmView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId("pd_sdk_confirm_alert_dialog",context), null);

        // Width and height come from dimension resources rather than from the content, and gravity
        // keeps the dialog centered on screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_confirm_dialog_w"));
        lp.height = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_confirm_dialog_h"));
        getWindow().setAttributes(lp);
        getWindow().setContentView(confirmView);
        // The back key and outside taps do not close the dialog; only the buttons do.
        setCancelable(false);

        messageView = (TextView) findViewById(ResourcesUtil.getIdId("pd_sdk_alert_tips"));
        cancelButton = (Button) findViewById(ResourcesUtil.getIdId("pd_sdk_alert_btn_cancel"));
        okButton = (Button) findViewById(ResourcesUtil.getIdId("pd_sdk_alert_btn_ok"));
        divider = findViewById(ResourcesUtil.getIdId("pd_sdk_alert_btn_line"));

        if(!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // Hiding either button also hides the divider, so a one-button dialog has no line beside
        // it.
        if(!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        } else {
            okButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
