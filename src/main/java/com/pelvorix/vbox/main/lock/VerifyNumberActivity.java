/*
 * Code-check screen used either before entering the private space or before changing the password,
 * chosen by the "TYPE" extra. The "ResetPassword" type makes the prompt ask for the old code and,
 * after a match, opens ResetGuideNumberActivity told to skip the old-code step; any other or
 * missing type opens the private space. As on the unlock screen, no saved password closes it at
 * once with RESULT_OK, and onStop closes it unless keepAliveOnStop is set.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.PreferenceHelper;

/**
 * 解锁页面
 */
public class VerifyNumberActivity extends LockNumberActivity {
    private TextView forgetPasswordView;
    private String type = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.title_back).setOnClickListener(arg0 -> onBackClicked(arg0));
        ((TextView) findViewById(R.id.title_content)).setText(getString(R.string.privacy_box));
        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      Intent intent = new Intent(VerifyNumberActivity.this, AppLockFindPasswordActivity.class);
                                                      startActivity(intent);
                                                  }
                                              }
        );
        type = getIntent().getStringExtra("TYPE");
        // Only the "ResetPassword" type asks for the old code; checkPassword replaces this prompt
        // after a wrong entry.
        if (!TextUtils.isEmpty(type) && type.equals("ResetPassword")) {
            promptView.setText(getResources().getString(R.string.enter_old_pass));
        } else {
            promptView.setText(getResources().getString(R.string.input_password));
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 如果还未设置密码，则直接关闭
        if (!PasswordManager.hasPassword()) {
            setResult(RESULT_OK);
            finish();
        } else {
            resetKeyboardStatus();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public boolean checkPassword(String password) {
        // Unlike the unlock screen, a wrong code here also resets the keyboard, so the user can
        // type again at once.
        if (!PasswordManager.verifyPassword(password)) {
            forgetPasswordView.setVisibility(View.VISIBLE);
            promptView.setText(getResources().getString(R.string.number_unlock_error_title));
            resetKeyboardStatus();
            return false;
        }
        PasswordManager.markUnlocked();
        // A null type falls through to the private space, like any type other than
        // "ResetPassword".
        if (type != null) {
            if (type.equals("ResetPassword")) {
                Intent intent = new Intent(VerifyNumberActivity.this, ResetGuideNumberActivity.class);
                // These extras tell the reset screen that the old code was already checked here.
                intent.putExtra("SkipVerifyOldPassword", true);
                intent.putExtra("JUMPTYPE", "ResetPassword");
                startActivity(intent);
            } else {
                startPrivacySpace();
            }
        } else {
            startPrivacySpace();
        }
        finish();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!keepAliveOnStop) {
            finish();
        }
    }

    private void startPrivacySpace() {
        // LOCK_RECOMMEND_SHOW chooses between the two private-space screens and defaults to false,
        // which opens PrivacySpaceActivity.
        boolean showRecommend = PreferenceHelper.getPreferences().getBoolean("LOCK_RECOMMEND_SHOW", false);
        if (showRecommend) {
            startActivity(new Intent(VerifyNumberActivity.this, PrivacySpaceTowActivity.class));
        } else {
            startActivity(new Intent(this, PrivacySpaceActivity.class));
        }
    }
}
