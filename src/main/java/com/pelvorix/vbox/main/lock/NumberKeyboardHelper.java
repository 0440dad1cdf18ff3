/*
 * Drives an on-screen number keyboard for a four-digit lock code. The constructor registers a
 * broadcast receiver, loads either the normal or the reset keyboard layout and attaches
 * keyListener to the KeyboardView. setNumberViews must supply at least five EditTexts before any
 * key is pressed, and release must be called to unregister the receiver. Each digit marks one of
 * the first four views; the fourth digit also copies the whole code into the fifth view and clears
 * the buffer, so other code can watch that view for a complete entry.
 */
package com.pelvorix.vbox.main.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pelvorix.vbox.main.R;

import java.util.ArrayList;

/**
 * vbox安全锁键盘输入密码的控制工具类
 */
public class NumberKeyboardHelper {
    // 键盘界面
    private KeyboardView keyboardView;
    // 键盘数据
    private Keyboard keyboard;
    // 密码框容器
    private ArrayList<EditText> numberViews;
    // 密码输入缓存
    private String inputBuffer = "";
    // 指示键盘是否接受用户输入
    private boolean keyboardEnabled = true;
    // 表示键盘是在重新设置密码模式下
    private boolean resetMode = false;
    /**
     * On the "reset_num_lock" broadcast, every number view is emptied and set back to the gray
     * circle, and the typed digits are discarded.
     */
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("reset_num_lock")) {
                Log.i("debug", "收到重置数字锁密码广播");
                if (inputBuffer != null) {
                    for (int i = 0; i < numberViews.size(); i++) {
                        numberViews.get(i).setText("");
                        numberViews.get(i).setBackgroundResource(R.drawable.gray_circle_empty);
                    }

                    inputBuffer = "";
                }

            }
        }
    };

    // 键盘按键响应
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // The mode-change key is ignored even while input is enabled.
            if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                return;
            }
            if (!keyboardEnabled) {

                return;
            }

            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                if (inputBuffer != null && inputBuffer.length() >= 1) {
                    // Drops the last digit and clears the view at the new length: with "12" typed,
                    // deleting leaves "1" and empties the second view (index 1).
                    inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
                    int inputLength = inputBuffer.length();
                    // The buffer is emptied after the fourth digit, so it holds at most three
                    // digits here and the index stays within the four dot views.
                    if (inputLength <= 3) {
                        numberViews.get(inputLength).setText("");
                        numberViews.get(inputLength).setBackgroundResource(R.drawable.gray_circle_empty);
                    }

                }
                return;
            }

            // Each key's primary code is appended as a character, so a code of 49 adds '1'.
            inputBuffer = inputBuffer + (char) primaryCode;
            int inputLength = inputBuffer.length();
            if (inputLength <= 4) {
                numberViews.get(inputLength - 1).setText(" ");
                numberViews.get(inputLength - 1).setBackgroundResource(R.drawable.green_circle);
                if (inputLength == 4) {
                    // 第五个视图接收完整的输入
                    numberViews.get(4).setText(inputBuffer);
                    inputBuffer = "";
                }

            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {
        }


    };

    private Vibrator vibrator;
    private Activity activity;

    public NumberKeyboardHelper(Activity act, boolean resetPass, View p) {

        IntentFilter filter = new IntentFilter();
        filter.addAction("reset_num_lock");
        // Registered on the Activity; release must run later to unregister it.
        act.registerReceiver(resetReceiver, filter);

        this.activity = act;
        if (resetPass) {

            keyboard = new Keyboard(act, R.xml.number_keyboard_reset);
        } else {
            keyboard = new Keyboard(act, R.xml.number_keyboard);
        }
        this.resetMode = resetPass;
        // When no container view is given, the keyboard is looked up in the Activity's own layout.
        if (p == null) {
            keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        } else {
            keyboardView = (KeyboardView) p.findViewById(R.id.keyboard_view);
        }
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(false);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyListener);
        keyboardEnabled = true;


    }

    public void setVibrator(Vibrator v) {
        this.vibrator = v;
    }

    private void vibrate() {
        if (vibrator != null) {
            // Vibrates for 50 milliseconds, and only when a Vibrator has been supplied.
            vibrator.vibrate(50);
        }
    }

    /**
     * 释放持有的资料
     */
    public void release() {
        // Clearing activity turns repeat calls into no-ops instead of unregistering twice.
        if (activity != null && resetReceiver != null) {
            activity.unregisterReceiver(resetReceiver);
            activity = null;
        }
    }

    public void setNumberViews(ArrayList<EditText> views) {
        numberViews = views;
    }

    public void show() {
        int visibility = keyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (keyboardView.getVisibility() == View.VISIBLE) {
            // INVISIBLE is used, so the keyboard keeps its layout space while hidden.
            keyboardView.setVisibility(View.INVISIBLE);
        }
    }

    public void setKeyboardEnabled(boolean enabled) {
        keyboardView.setEnabled(enabled);
        keyboardView.setFocusable(enabled);
        keyboardView.setFocusableInTouchMode(enabled);
        // keyboardEnabled is the flag onKey checks; while it is false, every key is dropped
        // silently.
        keyboardEnabled = enabled;
    }

}
