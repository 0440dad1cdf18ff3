/*
 * Shows a non-cancelable dialog whose message names the permission the app needs, and turns a tap
 * on OK or Cancel into a true or false result for an optional listener. The message is formatted
 * in the constructor and placed into the layout in onCreate, so it is fixed before the dialog is
 * first shown.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

public class GrantPermissionDialog extends Dialog implements View.OnClickListener {

    private TextView contentText;
    private Button okButton;
    private Button cancelButton;

    private ResultListener listener;
    private String message = "";

    public GrantPermissionDialog(Activity activity, String permissionName) {
        super(activity, R.style.TransparentDialog);
        // With both the back key and outside touches disabled, the two buttons are the only way to
        // close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        message = String.format(activity.getString(R.string.msg_app_need_some_permission), permissionName);
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_grant_alert);
        initViews();
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.tv_content);

        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        contentText.setText(message);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the dialog closes for either button even when no listener has
        // been set.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onResult(true);
                }
                break;

            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onResult(false);
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public interface ResultListener {
        void onResult(boolean granted);
    }

}
