/*
 * Shows a fixed-text "authentication failed" dialog whose body is the recovery email read from the
 * AppLockSharePreferences singleton, so that singleton must be initialized before the dialog is
 * built. Cancel only dismisses; confirm first runs the optional retry listener and then dismisses.
 */
package com.pelvorix.vbox.main.lock;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

public class AuthFailedDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;
    private Context context;
    private View.OnClickListener retryListener;

    public AuthFailedDialog(Context context) {
        super(context, R.style.AppLockDialogStyle);
        setContentView(R.layout.app_lock_auth_failed_dialog);
        this.context = context.getApplicationContext();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Sets the window attributes to span the full screen width.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        initViews();
    }

    private void initViews() {


        titleView = (TextView) findViewById(R.id.app_lock_dialog_title);
        contentView = (TextView) findViewById(R.id.app_lock_dialog_content);
        cancelView = (TextView) findViewById(R.id.app_lock_dialog_cancle);
        confirmView = (TextView) findViewById(R.id.app_lock_dialog_ok);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        titleView.setText("身份验证失败");


        // getInstance throws a RuntimeException if init has not run; an unset email shows as empty
        // text.
        contentView.setText(AppLockSharePreferences.getInstance().getEmail());

        confirmView.setText("再试一次");

    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            dismiss();
        } else if (v == confirmView) {
            // The listener runs before dismiss, and with no listener the confirm button just
            // closes the dialog.
            if (retryListener != null) {
                retryListener.onClick(v);
            }
            dismiss();
        }
    }

    /**
     * 设置重试监听
     */
    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }


}
