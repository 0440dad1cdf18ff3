/*
 * Drives the PIN screens by tapping keys on each screen's KeyboardView, as a user would: setting a
 * PIN, entering the box, the wrong-PIN lockout, changing the PIN, unlocking a locked clone and the
 * forgot-PIN path. type presses each digit and then calls settle, which waits in real time and
 * then runs the main looper, so the screen's check has landed before the test asserts. tip reads
 * the prompt line. nextStarted drains the application's queue of started intents until one targets
 * the wanted class. PasswordManager holds the state the screens write and the tests read back, and
 * tests that need an existing PIN set it first.
 */
package com.pelvorix.vbox.main.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.LoadingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN screens, driven through their number keyboards. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {
    /**
     * The test application, read in setUp. Prompts are compared against its string resources, and
     * its shadow holds the started-activity queue that nextStarted drains.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Types the digits on the screen's keyboard and lets the check run. */
    static void type(Activity activity, String digits) {
        // Keys are found by their codes, so the layout's key positions need not be known in
        // advance.
        KeyboardView keyboard = activity.findViewById(R.id.keyboard_view);
        for (char c : digits.toCharArray()) {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                // The char is widened to int, so a digit key must carry the character code, not
                // the digit value: '1' matches code 49, not 1. A digit with no matching key is
                // skipped without error.
                if (key.codes[0] == c) {
                    // Touching the key's centre keeps the point inside it. For example, a key at x
                    // 0 with width 120 is hit at x 60.
                    float x = key.x + key.width / 2f;
                    float y = key.y + key.height / 2f;
                    long t = SystemClock.uptimeMillis();
                    // A DOWN and an UP at the same point, 20 ms apart, make one complete tap on
                    // that key.
                    keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    keyboard.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
                }
            }
        }
        // Settling once after the whole PIN, rather than after each key, lets the screen check the
        // full entry.
        settle();
    }

    static void settle() {
        try {
            // The real-time sleep lets anything waiting on the wall clock or on another thread
            // move on, which advancing the looper alone does not. An interrupt only cuts the wait
            // short.
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        // Then 600 ms of looper time runs the posted and delayed main-thread tasks that fall due
        // in that window.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static String tip(Activity activity) {
        // The screens report each step by changing this line, so tests compare it with string
        // resources rather than fixed text.
        return ((TextView) activity.findViewById(R.id.error_tip_tv)).getText().toString();
    }

    Intent nextStarted(Class<?> type) {
        Intent intent;
        // Each call removes one intent from the queue. Intents for other classes seen before the
        // match are dropped, and a later call will not return the same intent. Null means nothing
        // matched.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Intents with no explicit component are passed over.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    static Intent setupIntent() {
        // as the privacy box entry on the home screen starts it when no PIN is set
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetGuideNumberActivity.class);
        // With SkipVerifyOldPassword the reset screen takes a new PIN straight away.
        // resetWithoutVerifyAsksTheOldPinFirst shows that without it, when a PIN exists, the old
        // PIN is asked for first.
        intent.putExtra("SkipVerifyOldPassword", true);
        intent.putExtra("JUMPTYPE", "PlugAppClickUtils");
        return intent;
    }

    @Test
    public void setPinFromPrivacyBoxEntry() {
        // setup() takes the activity through create, start and resume, so its keyboard and prompt
        // exist before typing.
        Activity reset = Robolectric.buildActivity(ResetGuideNumberActivity.class, setupIntent()).setup().get();
        assertEquals(app.getString(R.string.set_the_pass), tip(reset));
        // A new PIN is entered twice. The first entry switches the prompt to error_tip_again, and
        // the second must match before anything is stored.
        type(reset, "1357");
        assertEquals(app.getString(R.string.error_tip_again), tip(reset));
        type(reset, "1357");
        // checkPassword confirms the stored value itself, not merely that some PIN exists.
        assertTrue(PasswordManager.checkPassword("1357"));
        assertNotNull(nextStarted(PrivacySpaceActivity.class));
    }

    @Test
    public void mismatchedConfirmationIsRefused() {
        Activity reset = Robolectric.buildActivity(ResetGuideNumberActivity.class, setupIntent()).setup().get();
        // 1357 followed by 2468 is a mismatch. Nothing is stored, the prompt goes back to the
        // reset title, and the next two entries form a fresh pair.
        type(reset, "1357");
        type(reset, "2468");
        assertFalse(PasswordManager.hasPassword());
        assertEquals(app.getString(R.string.number_reset_title), tip(reset));
        type(reset, "2468");
        type(reset, "2468");
        assertTrue(PasswordManager.checkPassword("2468"));
    }

    @Test
    public void enterBoxWithPin() {
        PasswordManager.setPassword("1357");
        // With no extras, the verify screen finishes itself after a right PIN and opens the
        // privacy space.
        Activity verify = Robolectric.buildActivity(VerifyNumberActivity.class).setup().get();
        type(verify, "1357");
        assertTrue(verify.isFinishing());
        assertNotNull(nextStarted(PrivacySpaceActivity.class));
    }

    @Test
    public void wrongPinsAreRefusedAndLockInput() {
        PasswordManager.setPassword("1357");
        Activity verify = Robolectric.buildActivity(VerifyNumberActivity.class).setup().get();
        KeyboardView keyboard = verify.findViewById(R.id.keyboard_view);
        // One wrong PIN leaves the keyboard usable and makes the forgot-password link visible.
        type(verify, "0000");
        assertFalse(verify.isFinishing());
        assertEquals(app.getString(R.string.number_unlock_error_title), tip(verify));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.forget_password).getVisibility());
        assertTrue(keyboard.isEnabled());
        // the wrong PIN is cleared, its dots shown empty again
        assertEquals(R.drawable.gray_circle_empty, shadowOf(verify.findViewById(R.id.etPwdFour_setLockPwd).getBackground()).getCreatedFromResId());

        // Counting from 1 includes the wrong entry already made, so the total reaches exactly
        // MAX_ATTEMPTS. If the limit were 5, the loop would type four more.
        for (int i = 1; i < PasswordManager.MAX_ATTEMPTS; i++) {
            type(verify, "0000");
        }
        assertFalse(keyboard.isEnabled());
        // Only the digits "10" of the lock time are checked in the prompt, not its wording.
        assertTrue(tip(verify).contains("10"));
        // locked input ignores even the right PIN
        type(verify, "1357");
        assertFalse(verify.isFinishing());

        // the lock lasts the ten seconds the code sets; let them pass
        app.getSharedPreferences("pppp.global.config", 0).edit()
                .putLong("password_input_enable_time", System.currentTimeMillis() - 1).commit();
        // The keyboard comes back only after main-thread work has run, which this 600 ms of looper
        // time provides.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(keyboard.isEnabled());
        type(verify, "1357");
        assertTrue(verify.isFinishing());
    }

    @Test
    public void changePinNeedsTheOldOne() {
        PasswordManager.setPassword("1357");
        // The TYPE extra "ResetPassword" makes the verify screen the old-PIN step of a change: a
        // right PIN leads to the reset screen instead of the box.
        Intent change = new Intent(app, VerifyNumberActivity.class).putExtra("TYPE", "ResetPassword");
        Activity verify = Robolectric.buildActivity(VerifyNumberActivity.class, change).setup().get();
        assertEquals(app.getString(R.string.enter_old_pass), tip(verify));
        type(verify, "1357");
        Intent next = nextStarted(ResetGuideNumberActivity.class);
        assertNotNull(next);

        // The reset screen is built from the exact intent verify started, and from that it takes
        // the new PIN at once, without asking for the old one again.
        Activity reset = Robolectric.buildActivity(ResetGuideNumberActivity.class, next).setup().get();
        type(reset, "2468");
        type(reset, "2468");
        // A change ends with the psd_mod_success toast; a first setup ends by opening the privacy
        // space instead.
        assertEquals(app.getString(R.string.psd_mod_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PasswordManager.checkPassword("2468"));
    }

    @Test
    public void resetWithoutVerifyAsksTheOldPinFirst() {
        PasswordManager.setPassword("1357");
        // Opened with no extras while a PIN exists, the reset screen treats input as the old PIN.
        // A wrong one raises the error count and changes nothing.
        Activity reset = Robolectric.buildActivity(ResetGuideNumberActivity.class).setup().get();
        type(reset, "2468");
        assertEquals(1, PasswordManager.getErrorCount());
        // Two more wrong entries still leave 1357 stored. Only after 1357 is entered do the next
        // two entries act as the new PIN and its confirmation.
        type(reset, "2468");
        type(reset, "2468");
        assertTrue(PasswordManager.checkPassword("1357"));
        type(reset, "1357");
        type(reset, "2468");
        type(reset, "2468");
        assertTrue(PasswordManager.checkPassword("2468"));
    }

    @Test
    public void lockedCloneAsksForThePinBeforeItOpens() {
        PasswordManager.setPassword("1357");
        // Marking the package as locked is what sends its launch through the unlock screen.
        AppLockSharePreferences.getInstance().addLockedPkg("com.example.chat");
        // as a clone's home-screen shortcut opens it
        Intent shortcut = new Intent(app, LoadingActivity.class).putExtra("MODEL_ARGUMENT", "com.example.chat");
        // LoadingActivity sees the locked package and starts UnLockNumberActivity instead of
        // opening the clone.
        Robolectric.buildActivity(LoadingActivity.class, shortcut).setup();
        Intent unlock = nextStarted(UnLockNumberActivity.class);
        assertNotNull(unlock);

        Activity screen = Robolectric.buildActivity(UnLockNumberActivity.class, unlock).setup().get();
        type(screen, "0000");
        assertFalse(screen.isFinishing());
        // A wrong PIN neither closes the unlock screen nor restarts the launch.
        assertTrue(nextStarted(LoadingActivity.class) == null);
        type(screen, "1357");
        // A right PIN sends the launch back to LoadingActivity, carrying the success mark and the
        // original package.
        Intent open = nextStarted(LoadingActivity.class);
        assertEquals("success", open.getStringExtra("UNLCOK_SUCCESS"));
        assertEquals("com.example.chat", open.getStringExtra("MODEL_ARGUMENT"));
    }

    @Test
    public void forgotPinNeverSkipsTheOldPinByItself() {
        PasswordManager.setPassword("1357");
        Activity verify = Robolectric.buildActivity(VerifyNumberActivity.class).setup().get();
        type(verify, "0000");
        // The forgot link, visible after the wrong PIN, starts the recovery screen.
        verify.findViewById(R.id.forget_password).performClick();
        Intent forgot = nextStarted(AppLockFindPasswordActivity.class);
        assertNotNull(forgot);
        Robolectric.buildActivity(AppLockFindPasswordActivity.class, forgot).setup();
        // Idling runs the recovery screen's posted work. Even so, it must not start a reset on its
        // own, and the old PIN stays in place.
        shadowOf(getMainLooper()).idle();
        assertTrue(nextStarted(ResetGuideNumberActivity.class) == null);
        assertTrue(PasswordManager.checkPassword("1357"));
    }
}
