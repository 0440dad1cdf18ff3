/*
 * Unlock screen shown before a protected target opens. onCreate reads the target Intent and its
 * details from the incoming extras and prepares launchIntent for LoadingActivity. When the base
 * class hands an entered code to checkPassword and it matches, the unlock is recorded,
 * launchIntent starts and this screen closes. With no saved password, onResume closes the screen
 * at once with RESULT_OK, and onStop closes it unless keepAliveOnStop is set.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.BundleHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.home.LoadingActivity;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.EventLogger;

public class UnLockNumberActivity extends LockNumberActivity {
    private final static String MODEL_ARGUMENT_KEY = "MODEL_ARGUMENT";
    private final static String INTENT_KEY = "KEY_INTENT";
    private final static String USER_KEY = "KEY_USER";
    private final static String APP_NAME_KEY = "KEY_APP_NAME";
    private final static String DARK_TYPE_KEY = "DARK_TYPE";
    private final static String UNLOCK_SUCCESS_KEY = "UNLCOK_SUCCESS";
    private final static String LAUNCH_BUNDLE_KEY = "LANUCHE_BUNDLE";

    private Intent launchIntent;
    private TextView forgetPasswordView;
    private String type = "";
    private Bundle launchBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title back button only closes this screen, unlike the hardware back key handled in
        // onKeyDown.
        findViewById(R.id.title_back).setOnClickListener(arg0 -> onBackClicked(arg0));
        ((TextView) findViewById(R.id.title_content)).setText(getString(R.string.privacy_box));
        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      Intent intent = new Intent(UnLockNumberActivity.this, AppLockFindPasswordActivity.class);
                                                      startActivity(intent);
                                                  }
                                              }
        );
        type = getIntent().getStringExtra("TYPE");
        String modelArgument = getIntent().getStringExtra(MODEL_ARGUMENT_KEY);
        String lockType = getIntent().getStringExtra(AppConstants.EXTRA_LOCK_TYPE);
        int darktype = getIntent().getIntExtra(DARK_TYPE_KEY, -1);
        int user = getIntent().getIntExtra(USER_KEY, -1);
        String appName = getIntent().getStringExtra(APP_NAME_KEY);
        Intent intent = getIntent().getParcelableExtra(INTENT_KEY);
        launchBundle = getIntent().getBundleExtra(LAUNCH_BUNDLE_KEY);
        // launchIntent is built here but started only after a correct code in checkPassword.
        launchIntent = new Intent(UnLockNumberActivity.this, LoadingActivity.class);
        launchIntent.putExtra(MODEL_ARGUMENT_KEY, modelArgument);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The skip-target lock type drops the target Intent, so LoadingActivity receives a null
        // target.
        if (!TextUtils.isEmpty(lockType) && lockType.equals(AppConstants.LOCK_TYPE_SKIP_TARGET)) {
            intent = null;
        } else {
            if (intent != null) {
                // Switch states from the preferences and the grant marker are copied into the
                // launch bundle as string flags, and the bundle is then merged into the target
                // Intent's extras; nothing is merged when either the target or the bundle is
                // missing.
                if (launchBundle != null) {
                    if (PreferenceHelper.getPreferences().getBoolean("floating_sticker_switch", false)) {
                        launchBundle.putString(BundleHelper.KEY_STICKER, "sticker");
                    }
                    if (PreferenceHelper.getPreferences().getBoolean("flotview_switch", false)) {
                        launchBundle.putString(BundleHelper.KEY_FLOAT_VIEW, "floatview");
                    }
                    if (EventLogger.isMarked("sticker_grant_authorization"))
                        launchBundle.putString(BundleHelper.KEY_FLOAT_VIEW_GRANT, "floatviewgrant");

                    if (launchBundle != null) {
                        EsLog.e("darkmodule", "bundle is not null ");
                        intent.putExtras(launchBundle);
                    }
                }
            }
        }

        // Every incoming value is forwarded along with a success flag; integer extras that were
        // absent arrive as -1.
        launchIntent.putExtra(INTENT_KEY, intent);
        launchIntent.putExtra(USER_KEY, user);
        launchIntent.putExtra(DARK_TYPE_KEY, darktype);
        launchIntent.putExtra(APP_NAME_KEY, appName);
        launchIntent.putExtra(AppConstants.EXTRA_LOCK_TYPE, lockType);
        launchIntent.putExtra(UNLOCK_SUCCESS_KEY, "success");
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
            // Otherwise the keyboard is reset each time the screen comes back to the front.
            resetKeyboardStatus();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key opens the home screen instead of closing this screen, and the
        // event is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public boolean checkPassword(String password) {
        // A wrong code shows the forgotten-password link and an error prompt and returns false;
        // the keyboard is not reset here.
        if (!PasswordManager.verifyPassword(password)) {
            forgetPasswordView.setVisibility(View.VISIBLE);
            promptView.setText(getResources().getString(R.string.number_unlock_error_title));
            return false;

        }
        // The unlock is recorded before LoadingActivity starts, and this screen then closes
        // itself.
        PasswordManager.markUnlocked();
        startActivity(launchIntent);
        finish();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // keepAliveOnStop lets the base class keep the screen open across a stop.
        if (!keepAliveOnStop) {
            finish();
        }
    }
}
