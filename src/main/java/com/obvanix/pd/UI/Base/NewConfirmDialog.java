/*
 * Shows a centered, fixed-size modal box with a message and up to two buttons, like ConfirmDialog
 * but with its own layout and size resources and no divider. Callers set the message, the labels
 * and the listeners before the first show, since onCreate reads them once to fill or hide the
 * views. A click on Ok or Cancel goes through onClick, which calls the matching listener and then
 * dismisses.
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

public class NewConfirmDialog extends AlertDialog implements View.OnClickListener{

    private Context context;

    private TextView messageView;

    private Button cancelButton;

    private Button okButton;

    /**
     * Empty or null keeps the layout's own text in the message view.
     */
    private String message = "";
    /**
     * Null or empty hides the button; both start null, so without setters neither button is shown.
     */
    private String cancelText = null;
    private String okText = null;

    /**
     * If false, Ok calls its listener and the dialog stays open; Cancel always dismisses.
     */
    private boolean closeOnOk = true;

    private OkListener okListener;
    private CancelListener cancelListener;

    public interface OkListener {
        void onOk(NewConfirmDialog dialog);
    }
    public interface CancelListener {
        void onCancel(NewConfirmDialog dialog);
    }

    public NewConfirmDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stores values only; the view is set up in onCreate, so a later call does not update a dialog
     * already shown.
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
        // The listener runs while the dialog is still showing and dismiss comes after; clicks from
        // any other view return without effect.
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
        View confirmView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId("pd_sdk_new_confirm_alert_dialog",context), null);

        // The window takes its size from the dimension resources and is centered, whatever the
        // content would measure.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_new_confirm_dialog_w"));
        lp.height = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_new_confirm_dialog_h"));
        getWindow().setAttributes(lp);
        getWindow().setContentView(confirmView);
        // Back key and outside taps are ignored, so only the buttons close the dialog.
        setCancelable(false);

        messageView = (TextView) findViewById(ResourcesUtil.getIdId("pd_sdk_alert_tips"));
        cancelButton = (Button) findViewById(ResourcesUtil.getIdId("pd_sdk_alert_btn_cancel"));
        okButton = (Button) findViewById(ResourcesUtil.getIdId("pd_sdk_alert_btn_ok"));

        if(!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // A button without a label is set to GONE, so a hidden button takes no space and gets no
        // clicks.
        if(!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        } else {
            okButton.setVisibility(View.GONE);
        }
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
