/*
 * Keeps the app-lock password and its settings in one private SharedPreferences file. The file
 * holds an MD5 hex hash of the password, a count of consecutive wrong entries, a time before which
 * input stays disabled, a recovery question and answer, a recovery email and display flags.
 * setAppContext must be called before any other method, because every read and write goes through
 * getPrefs and appContext. On a mismatch, verifyPassword calls incrementErrorCount, which starts
 * the input delay at the limit; setPassword and markUnlocked clear both the count and the delay.
 * Writes use apply, so they are stored asynchronously.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;

public class PasswordManager {

    private static final String PREFS_FILE_NAME = ".global.config";
    private static final String PASSWORD_KEY_NAME = "password_key";
    private static final String ERROR_COUNT_KEY = "password_error_continuous_count";
    private static final String INPUT_ENABLE_TIME_KEY = "password_input_enable_time";
    private static final String FORGET_QUESTION_KEY = "password_forget_question";
    private static final String FORGET_ANSWER_KEY = "password_forget_answer";
    private static final String HIDE_CONNECT_LINE_KEY = "password_hide_connect_line";
    private static final String DISABLE_ON_MULTI_ERROR_KEY = "password_disable_while_input_multiple_error";
    private static final String FORGOT_EMAIL_KEY = "forgot_user_password_email";
    private static final String UNLOCK_TIME_KEY = "unlock_in_time";
    private static final String LOG_TAG = "";
    private static final String NEED_RESIZE_NODE_KEY = "need_resize_lock9_node_position";
    /**
     * Ten wrong entries in a row reach the limit used by both incrementErrorCount and
     * getRemainingAttempts.
     */
    public static final int MAX_ATTEMPTS = 0xa;
    public static final int MAX_ERROR_COUNT = MAX_ATTEMPTS;
    /**
     * 0x927c0 is 600,000 ms, which is ten minutes.
     */
    public static final int LOCK_TIMEOUT_MS = 0x927c0;
    /**
     * Static and set by setAppContext; every preference access goes through it.
     */
    public static Context appContext;

    public static void setAppContext(Context ctx) {
        appContext = ctx;
    }

    private static SharedPreferences getPrefs() {
        String dummyKey = String.format("%s%s", "pppp", PREFS_FILE_NAME);
        // Opens the file named "pppp.global.config" in mode 0, which is Context.MODE_PRIVATE.
        return appContext.getSharedPreferences(dummyKey, 0x0);   
    }

    // Returns the digest of the UTF-8 bytes as a hex string, or null on failure.
    public static String hashString(String msg) {
        String result = null;
        

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The digest bytes are read as a signed number, and toString(16) drops leading zeros,
            // so the text may be shorter than 32 digits or begin with '-'. Stored and entered
            // passwords both pass through this same conversion, so comparisons between them stay
            // consistent.
            BigInteger bigInt = new BigInteger(digest.digest(msg.getBytes("UTF-8")));
            result = bigInt.toString(16);
        } catch (Exception ignored) {
        }
        return result;
    }

    public static String getPasswordKey() {
        return getPrefs().getString(PASSWORD_KEY_NAME, null);
    }

    public static boolean hasPassword() {
        return getPasswordKey() != null;
    }

    public static void savePassword(String hash) {
        // A null or empty hash removes the key, and hasPassword then returns false.
        if (hash != null && !hash.isEmpty()) {
            getPrefs().edit().putString(PASSWORD_KEY_NAME, hash).apply();
        } else {
            getPrefs().edit().remove(PASSWORD_KEY_NAME).apply();
        }
    }

    public static String readPasswordKey() {
        return getPrefs().getString(PASSWORD_KEY_NAME, null);
    }

    public static void setPassword(String rawPassword) {
        // Setting or clearing a password also clears the wrong-entry count and the input delay.
        resetErrorState();
        if (rawPassword != null && !rawPassword.isEmpty()) {
            String hashedKey = hashString(rawPassword);
            savePassword(hashedKey);
        } else {
            savePassword(null);
        }
    }

    public static boolean checkPassword(String input) {
        String inputHash = hashString(input);
        String storedKey = getPasswordKey();
        // When no password is stored, storedKey is null and equals returns false.
        return inputHash.equals(storedKey);
    }

    // A wrong password counts toward the lockout.
    public static boolean verifyPassword(String input) {
        if (checkPassword(input)) {
            return true;
        }
        incrementErrorCount();
        return false;
    }

    public static void markUnlocked() {
        // A successful unlock clears the lockout state and records the current time under
        // UNLOCK_TIME_KEY.
        resetErrorState();
        getPrefs().edit().putLong(UNLOCK_TIME_KEY, System.currentTimeMillis()).apply();
    }

    public static void clearPassword() {
        setPassword(null);
    }

    public static boolean hasBuildId() {
        String buildId = getSystemProperty("ro.build.id");
        return buildId != null && buildId.startsWith("");
    }

    public static String getSystemProperty(String name) {
        BufferedReader reader = null;
        try {
            // Runs the getprop shell command and keeps only the first line of its output. An
            // IOException is logged and the method returns null.
            Process shellProcess = Runtime.getRuntime().exec("getprop " + name);
            reader = new BufferedReader(new InputStreamReader(shellProcess.getInputStream()), 0x400);
            String value = reader.readLine();
            reader.close();
            return value;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Unable to read sysprop " + name, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return null;
    }

    // Once the error limit is reached, input stays disabled for a short while.
    public static int incrementErrorCount() {
        SharedPreferences prefs = getPrefs();
        // Read, increment, write: for example, a stored 9 becomes 10, which meets MAX_ERROR_COUNT.
        int count = prefs.getInt(ERROR_COUNT_KEY, 0x0) + 0x1;
        prefs.edit().putInt(ERROR_COUNT_KEY, count).apply();
        if (count >= MAX_ERROR_COUNT) {
            // Sets the enable time to 0x2710 = 10,000 ms after now. Each further wrong entry past
            // the limit pushes that time out again.
            prefs.edit().putLong(INPUT_ENABLE_TIME_KEY, System.currentTimeMillis() + 0x2710L).apply();
        }
        return count;
    }

    public static int getErrorCount() {
        return getPrefs().getInt(ERROR_COUNT_KEY, 0x0);
    }

    public static int getRemainingAttempts() {
        int errorCount = getErrorCount();
        // Clamped at zero: 3 errors leave 7 attempts, and 10 or more leave 0.
        if (errorCount >= MAX_ERROR_COUNT) {
            return 0x0;
        }
        return MAX_ERROR_COUNT - errorCount;
    }

    public static void resetErrorState() {
        getPrefs().edit().remove(ERROR_COUNT_KEY).remove(INPUT_ENABLE_TIME_KEY).apply();
    }

    public static long getInputEnableRemainingMs() {
        long enableTime = getPrefs().getLong(INPUT_ENABLE_TIME_KEY, 0L);
        // Positive while input is disabled: for example, 6,000 when queried 4,000 ms after a
        // 10,000 ms delay began. With no stored time, the default of 0 makes the result a large
        // negative number.
        return enableTime - System.currentTimeMillis();
    }

    public static void saveForgetQuestionAnswer(int questionId, String answer) {
        getPrefs().edit().putInt(FORGET_QUESTION_KEY, questionId).putString(FORGET_ANSWER_KEY, answer).apply();
    }

    public static int getForgetQuestion() {
        // -1 means no recovery question has been saved.
        return getPrefs().getInt(FORGET_QUESTION_KEY, -0x1);
    }

    public static String getForgetAnswer() {
        return getPrefs().getString(FORGET_ANSWER_KEY, null);
    }

    public static boolean checkForgetAnswer(String input) {
        String storedAnswer = getPrefs().getString(FORGET_ANSWER_KEY, null);
        // Ignores case; with no stored answer the input is compared against null and the result is
        // false.
        return input.equalsIgnoreCase(storedAnswer);
    }

    public static boolean isConnectLineHidden() {
        return getPrefs().getBoolean(HIDE_CONNECT_LINE_KEY, false);
    }

    public static void setConnectLineHidden(boolean hidden) {
        getPrefs().edit().putBoolean(HIDE_CONNECT_LINE_KEY, hidden).apply();
    }

    public static void setDisableOnMultiError(boolean disable) {
        getPrefs().edit().putBoolean(DISABLE_ON_MULTI_ERROR_KEY, disable).apply();
    }

    public static boolean isDisableOnMultiError() {
        // Defaults to true when it has never been set.
        return getPrefs().getBoolean(DISABLE_ON_MULTI_ERROR_KEY, true);
    }

    public static void setForgotEmail(String email) {
        getPrefs().edit().putString(FORGOT_EMAIL_KEY, email).apply();
    }

    public static String getForgotEmail() {
        return getPrefs().getString(FORGOT_EMAIL_KEY, null);
    }

    public static boolean hasForgotEmail() {
        String email = getForgotEmail();
        // An empty string counts as no email.
        return email != null && !email.isEmpty();
    }
}
