/*
 * Number-pad lock screen with four digit cells and a hidden text field that NumberKeyboardHelper
 * fills. Once the fourth cell gets a digit, a watcher disables input, waits 100 ms on a worker
 * thread and posts MSG_CHECK_PASSWORD. The handler then checks the full text and vibrates on a
 * wrong entry. It schedules either a lockout refresh or re-enabled input 500 ms later. Lockout
 * state comes from PasswordManager: while time remains, input stays disabled and MSG_REFRESH_TIMER
 * reposts itself every 500 ms to update the countdown text.
 */
package com.pelvorix.vbox.main.lock;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.util.StatusBarUtil;

import java.util.ArrayList;

public class LockNumberActivity extends EsActivity {
    private Vibrator vibrator;
    private Handler handler;
    private Animation shakeAnimation;

    /**
     * When true, initPasswordViews looks the fields up inside containerView and not in the
     * activity layout. It must be set before onCreate reaches initPasswordViews, and if
     * containerView is still null then the fields stay null.
     */
    protected boolean useContainerView = false;
    protected View containerView = null;
    private boolean lockedOut = false;

    private EditText pwdOne;
    private EditText pwdTwo;
    private EditText pwdThree;
    private EditText pwdFour;

    private EditText pwdInput;
    public NumberKeyboardHelper keypad;
    protected TextView errorTipView;
    protected TextView promptView;
    protected TextView tipText;
    protected boolean keepAliveOnStop = false;

    /**
     * Message codes for the handler built in createHandler; MSG_REFRESH_TIMER is protected and so
     * visible to subclasses.
     */
    private static final int MSG_UNLOCK = 97;
    private static final int MSG_WRONG_PASSWORD = 98;
    private static final int MSG_CHECK_PASSWORD = 99;
    protected static final int MSG_REFRESH_TIMER = 2;

    protected boolean keypadReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_number_self_view);

        StatusBarUtil.setStatusBar(this, false, R.drawable.shape_gradient_title);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        // The order matters: the views must exist before the watcher and keypad use them, and
        // setupKeypad also creates the handler that the watcher posts to.
        initPasswordViews();
        addInputWatcher();

        setupKeypad();

        errorTipView = (TextView) findViewById(R.id.error_tip_tv);
        // promptView, tipText and errorTipView all refer to the same TextView, so text set through
        // any of them shows in the one place.
        promptView = tipText = errorTipView;
        errorTipView.setText(getResources().getString(R.string.input_password));
    }

    void initPasswordViews() {
        // 兼容容器的情况
        if (!useContainerView) {
            pwdOne = (EditText) findViewById(R.id.etPwdOne_setLockPwd);
            pwdTwo = (EditText) findViewById(R.id.etPwdTwo_setLockPwd);
            pwdThree = (EditText) findViewById(R.id.etPwdThree_setLockPwd);
            pwdFour = (EditText) findViewById(R.id.etPwdFour_setLockPwd);
            pwdInput = (EditText) findViewById(R.id.etPwdText_setLockPwd);
        } else if (containerView != null) {
            pwdOne = (EditText) containerView.findViewById(R.id.etPwdOne_setLockPwd);
            pwdTwo = (EditText) containerView.findViewById(R.id.etPwdTwo_setLockPwd);
            pwdThree = (EditText) containerView.findViewById(R.id.etPwdThree_setLockPwd);
            pwdFour = (EditText) containerView.findViewById(R.id.etPwdFour_setLockPwd);
            pwdInput = (EditText) containerView.findViewById(R.id.etPwdText_setLockPwd);
        }
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.password_shake);
    }

    void addInputWatcher() {
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change of the hidden input field but acts only once the fourth
                // cell holds at least one character.
                if (pwdFour.getText() != null && pwdFour.getText().toString().length() >= 1) {
                    // Input is disabled first so that no more digits arrive while the check is
                    // pending; MSG_UNLOCK or the lockout handling turns it back on.
                    setInputEnabled(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The message is sent from finally, so it still goes out if the
                                // sleep is interrupted; it is handled on the thread that created
                                // the handler, not on this worker.
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                handler.sendEmptyMessage(MSG_CHECK_PASSWORD);
                            }
                        }
                    }).start();
                }
            }
        });
    }

    void setupKeypad() {
        keypad = new NumberKeyboardHelper(this, false, containerView);

        ArrayList<EditText> numberViews = new ArrayList<>();
        numberViews.add(pwdOne);
        numberViews.add(pwdTwo);
        numberViews.add(pwdThree);
        numberViews.add(pwdFour);
        numberViews.add(pwdInput);

        keypad.setNumberViews(numberViews);
        keypad.setVibrator(vibrator);
        // With TYPE_NULL the system soft keyboard does not open for the digit cells, so digits
        // come only through the keypad helper.
        pwdOne.setInputType(InputType.TYPE_NULL);
        pwdTwo.setInputType(InputType.TYPE_NULL);
        pwdThree.setInputType(InputType.TYPE_NULL);
        pwdFour.setInputType(InputType.TYPE_NULL);

        createHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLockoutState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final int eventKeyCode = event.getKeyCode();
        switch (eventKeyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back cancels with RESULT_CANCELED and finishes, and the event still goes on to
                // super.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            // Volume keys are consumed, so they do nothing on this screen.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (vibrator != null) {
            // Stops any vibration still running, such as the 300 ms buzz after a wrong entry.
            vibrator.cancel();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest launch intent so that later getIntent calls return it.
        setIntent(intent);
    }

    public void createHandler() {
        // The no-argument Handler binds to the looper of the creating thread, which is the main
        // thread when setupKeypad runs from onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int messageId = msg.what;
                switch (messageId) {
                    // Wrong-password messages and timer ticks both go to onLockoutExpired, which
                    // reads the PasswordManager state again.
                    case MSG_WRONG_PASSWORD:
                        onLockoutExpired();
                        break;

                    case MSG_UNLOCK:
                        setInputEnabled(true);
                        break;
                    case MSG_REFRESH_TIMER:
                        onLockoutExpired();
                        break;
                    case MSG_CHECK_PASSWORD:
                        // The entry may have been cleared during the 100 ms delay; then nothing is
                        // checked and input stays disabled.
                        if (pwdFour.getText() == null || pwdFour.getText().toString().length() < 1) {
                            return;
                        }
                        String password = pwdInput.getText().toString();
                        // A wrong entry vibrates for 300 ms and sends MSG_WRONG_PASSWORD after 500
                        // ms; a right one re-enables input 500 ms later.
                        if (!checkPassword(password)) {
                            vibrator.vibrate(300);
                            sendEmptyMessageDelayed(MSG_WRONG_PASSWORD, 500);
                        } else {
                            sendEmptyMessageDelayed(MSG_UNLOCK, 500);
                        }
                        // Both outcomes reset the four cells to the empty-circle background; the
                        // typed text is not cleared here.
                        pwdOne.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle_empty));
                        pwdTwo.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle_empty));
                        pwdThree.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle_empty));
                        pwdFour.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle_empty));
                        break;
                }
            }
        };
    }

    /**
     * refreshLockoutState first disables input and schedules the next tick if a lockout is
     * running; this method then re-enables input only when no lockout time remains.
     */
    private void onLockoutExpired() {
        refreshLockoutState();
        long deadline = PasswordManager.getInputEnableRemainingMs();
        if (deadline <= 0) {
            setInputEnabled(true);
        }
    }


    /***
     * 根据错误锁定状态刷新输入和提示
     * */

    @SuppressLint("StringFormatInvalid")
    protected void refreshLockoutState() {
        // If PasswordManager does not disable input after repeated errors, input is always
        // enabled. Otherwise a positive remaining time disables input, reposts MSG_REFRESH_TIMER
        // every 500 ms and shows the countdown.
        long deadline = PasswordManager.getInputEnableRemainingMs();
        if (PasswordManager.isDisableOnMultiError() == false) {
            setInputEnabled(true);

        } else {
            if (deadline > 0) {
                setInputEnabled(false);
                handler.sendEmptyMessageDelayed(MSG_REFRESH_TIMER, 500);

                // 密码输入框处的提示显示一个差1秒的计时结果
                long remind = deadline / 1000;
                // The shown number is remind + 1 and is capped at 10. For example, 3400 ms left
                // gives 3400 / 1000 = 3, shown as 4, and 25000 ms gives 25, capped to 9, shown as
                // 10.
                if (remind >= 10) {
                    remind = 9;
                }
                String lockedMessage = String.format(getString(R.string.reset_passcode_text8), (remind + 1));
                errorTipView.setText(Html.fromHtml(lockedMessage));
            } else {
                // After a lockout ends, input is enabled here only when the error count is zero;
                // otherwise the enabled state is left as it was.
                if (PasswordManager.getErrorCount() == 0) {
                    setInputEnabled(true);
                }
            }
        }
    }

    // Clears the typed digits through the keyboard helper's reset receiver.
    protected void resetKeyboardStatus() {
        sendBroadcast(new Intent("reset_num_lock"));
    }

    /**
     * Clears the entry through the broadcast and shakes the view that holds the digit cells.
     */
    protected void onWrongPassword() {
        resetKeyboardStatus();
        ((View) pwdOne.getParent()).startAnimation(shakeAnimation);
    }

    public void setInputEnabled(boolean enabled) {
        keypad.setKeyboardEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        // keypad is null if onCreate stopped before setupKeypad, which is why it is checked before
        // release.
        if (keypad != null) {
            keypad.release();
        }
        super.onDestroy();
    }

    /**
     * Accepts any input as written, so every complete entry takes the MSG_UNLOCK path unless a
     * subclass overrides this.
     */
    public boolean checkPassword(String typedpasword) {
        return true;
    }
}
