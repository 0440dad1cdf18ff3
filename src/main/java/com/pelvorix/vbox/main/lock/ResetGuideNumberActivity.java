/*
 * Runs the keypad flow that sets or changes the privacy box password, answering each entered code
 * in checkPassword. A step field moves from checking the old password to entering a new one and
 * then confirming it; the SkipVerifyOldPassword extra starts directly at new-password entry. On a
 * matching confirmation the password is saved through PasswordManager and, when the old one was
 * skipped, JUMPTYPE selects the next screen.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.StatusBarUtil;
import com.bellevo.ui.statistics.ReportService;

public class ResetGuideNumberActivity extends LockNumberActivity implements View.OnClickListener {
    public static final String ACTIVITY_TAG = "ResetGuideNumberActivity";
    public static final String EXTRA_JUMP_TYPE = "JUMPTYPE";
    public static final String EXTRA_SKIP_VERIFY = "SkipVerifyOldPassword";
    private static final int MIN_PASSWORD_LENGTH = 4;

    /**
     * Current stage; starts at verifying the old password unless readIntentExtras moves it to
     * new-password entry.
     */
    private ResetStep currentStep;
    /**
     * First new-password entry awaiting confirmation; cleared after every confirmation attempt,
     * whether or not it matched.
     */
    private String pendingPassword;
    private boolean skipVerifyOld = false;
    private String jumpType = "";

    public ResetGuideNumberActivity() {
        this.currentStep = ResetStep.VERIFY_OLD_PWD;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtil.setStatusBar(this, false, R.drawable.shape_gradient_title);
        ResetGuideNumberActivity activity = this;
        findViewById(R.id.title_back).setOnClickListener(view -> activity.onTitleBackClicked(view));
        ((TextView) findViewById(R.id.title_content)).setText(getString(R.string.privacy_box));
        readIntentExtras();
        ReportService.reportEvent("private_inputpass_show");
    }

    private void onTitleBackClicked(View view) {
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras();
    }

    /**
     * Reads getIntent each time. The ResetPassword jump type overrides the tip set for the skip
     * case.
     */
    private void readIntentExtras() {
        this.skipVerifyOld = getIntent().getBooleanExtra("SkipVerifyOldPassword", false);
        this.jumpType = getIntent().getStringExtra("JUMPTYPE");
        this.currentStep = this.skipVerifyOld ? ResetStep.INPUT_NEW_PWD : ResetStep.VERIFY_OLD_PWD;
        if (this.skipVerifyOld) {
            this.tipText.setText(R.string.set_the_pass);
        }
        if (!TextUtils.isEmpty(this.jumpType) && this.jumpType.equals("ResetPassword")) {
            this.tipText.setText(R.string.enter_new_pass);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    @Override
    public boolean checkPassword(String str) {
        boolean z = true;
        int i = R.string.reset_passcode_text1;
        switch (this.currentStep) {
            case VERIFY_OLD_PWD:
                if (PasswordManager.checkPassword(str)) {
                    this.currentStep = ResetStep.INPUT_NEW_PWD;
                } else {
                    PasswordManager.incrementErrorCount();
                    onWrongPassword();
                    i = -1;
                    z = false;
                }
                if (i != -1) {
                    this.tipText.setText(i);
                }
                return z;
            case INPUT_NEW_PWD:
                // An entry shorter than four digits keeps the step and shows the length error; an
                // entry equal to the current password stays at entry with the default tip.
                if (str.length() < MIN_PASSWORD_LENGTH) {
                    i = R.string.error_tip_4dots;
                } else if (PasswordManager.checkPassword(str)) {
                    this.currentStep = ResetStep.INPUT_NEW_PWD;
                } else {
                    this.pendingPassword = str;
                    this.currentStep = ResetStep.VERIFY_NEW_PWD;
                    i = R.string.error_tip_again;
                    ReportService.reportEvent("private_inputpass_again_show");
                }
                if (i != -1) {
                    this.tipText.setText(i);
                }
                return z;
            case VERIFY_NEW_PWD:
                // A match saves the password, routes by jump type only when the old password was
                // skipped, and finishes. For example, "1234" then "1243" mismatches and returns to
                // entry.
                if (str.equals(this.pendingPassword)) {
                    PasswordManager.setPassword(str);
                    if (this.skipVerifyOld) {
                        if (!TextUtils.isEmpty(this.jumpType) && this.jumpType.equals("ResetPassword")) {
                            Toast.makeText(this, getString(R.string.psd_mod_success), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(this.jumpType) || !this.jumpType.equals("PlugAppClickUtils")) {
                            startActivity(new Intent(this, PrivacySpaceTowActivity.class));
                        } else {
                            startActivity(new Intent(this, PrivacySpaceActivity.class));
                        }
                    }
                    finish();
                    this.currentStep = ResetStep.NEW_PWD_SET_DONE;
                    i = -1;
                } else {
                    z = false;
                    this.currentStep = ResetStep.INPUT_NEW_PWD;
                    ReportService.reportEvent("private_inputpass_no_different_show");
                    i = R.string.number_reset_title;
                }
                this.pendingPassword = null;
                if (i != -1) {
                    this.tipText.setText(i);
                }
                return z;
            default:
                return true;
        }
    }

    @Override
    public void onClick(View v) {
    }

    private enum ResetStep {
        VERIFY_OLD_PWD,
        INPUT_NEW_PWD,
        VERIFY_NEW_PWD,
        NEW_PWD_SET_DONE
    }

}
