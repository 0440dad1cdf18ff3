package com.pelvorix.vbox.main.lock;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.pelvorix.vbox.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KeyTryTest {
    @Test
    public void keys() {
        PasswordManager.setAppContext(RuntimeEnvironment.getApplication());
        LockNumberActivity a = Robolectric.buildActivity(LockNumberActivity.class).setup().get();
        KeyboardView kv = a.findViewById(R.id.keyboard_view);
        System.out.println("size " + kv.getWidth() + "x" + kv.getHeight());
        for (String label : new String[]{"1", "2", "3", "4"}) {
            for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
                if (label.equals(String.valueOf(k.label))) {
                    float x = k.x + k.width / 2f, y = k.y + k.height / 2f;
                    long t = SystemClock.uptimeMillis();
                    kv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    kv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                }
            }
        }
        EditText input = a.findViewById(R.id.etPwdText_setLockPwd);
        assertEquals("1234", input.getText().toString());
    }
}
