/*
 * Dialog asking whether to update now or later. "Later" records the current epoch milliseconds
 * under the last_notify_later preference key. "Update" hands the context given at construction to
 * UpdateManager.startUpdate. Both buttons close the dialog first, and back press can also cancel
 * it.
 */
package com.pelvorix.vbox.main.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.PreferenceHelper;

/**
 * 启动时检测更新会弹出该软件升级对话框，让用户选择是否更新或稍后提示
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private Button laterButton, updateButton;
    private Context context;

    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(true);  // 用户能取消对话框，为了方便按返回键可以取消对话框。
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        bindViews();
    }

    private void bindViews() {
        laterButton = (Button) findViewById(R.id.btn_later);
        updateButton = (Button) findViewById(R.id.btn_update);
        laterButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_later:
                dismiss();
                // Stored after dismissing, as wall-clock time from System.currentTimeMillis.
                PreferenceHelper.getInstance().putLong("last_notify_later", System.currentTimeMillis());
                break;
            case R.id.btn_update:
                dismiss();
                // Passes the context the dialog was built with, not the dialog, so the update can
                // start after the dialog is gone.
                UpdateManager.getInstance().startUpdate(context);
                break;
        }
    }
}
