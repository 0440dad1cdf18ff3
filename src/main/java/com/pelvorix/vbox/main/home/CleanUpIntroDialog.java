/*
 * An intro dialog that touches outside it cannot close. Pressing its button or Back dismisses it
 * and opens a SpeedUpDialog. That dialog is built from the running app names and from whether that
 * list is non-empty.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvorix.vbox.main.R;

import java.util.List;

public class CleanUpIntroDialog extends Dialog {

    private Button startButton;
    private Activity activity;

    public CleanUpIntroDialog(Activity activity) {
        super(activity, R.style.TransparentDialog);
        this.activity = activity;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_introduce_clean_up);
        initViews();

    }

    private void initViews() {
        startButton = findViewById(R.id.btn_start_clean_up);
        startButton.setText(getContext().getString(R.string.btn_ok).toUpperCase());
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCleanUp();
            }
        });
    }

    /**
     * Back does more than close the dialog: after the default handling it still starts the
     * clean-up flow, so it acts like the button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startCleanUp();
    }

    private void startCleanUp() {
        dismiss();

        List<String> runningApps = AppInfoHelper.getInstance().getRunningAppNames(activity);
        // An empty running-app list gives needCleanUp false, but the SpeedUpDialog is still shown,
        // with the empty list.
        boolean needCleanUp = runningApps.size() > 0;
        SpeedUpDialog speedUpDialog = new SpeedUpDialog(activity, needCleanUp, runningApps);
        speedUpDialog.show();
    }
}
