/*
 * Answers user-state questions from a timestamp stored in PreferenceHelper and from this package's
 * install and update times. New versus old user status is derived purely from whether the package
 * has ever been updated.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.util.Calendar;

public class UserState {

    /**
     * True only when a positive saved time exists and fewer than millis milliseconds have passed;
     * saved at 10:00 and checked at 10:30 with 3600000 gives true, and a saved time in the future
     * also gives true because the difference is negative.
     */
    public static boolean isWithinMillis(long millis) {
        long time = PreferenceHelper.getInstance().getSavedTime();
        return time > 0L && System.currentTimeMillis() - time < millis;
    }

    /**
     * A saved value of -1 counts as today; otherwise the saved and current instants are compared
     * by year, month and day in the default time zone.
     */
    public static boolean isSavedDateToday() {
        long time = PreferenceHelper.getInstance().getSavedTime();
        if (time == -1) {
            return true;
        }
        Calendar todayBar = Calendar.getInstance();
        int yearInt = todayBar.get(Calendar.YEAR);
        int monthInt = todayBar.get(Calendar.MONTH) + 1;
        int dayInt = todayBar.get(Calendar.DAY_OF_MONTH);


        Calendar savedBar = Calendar.getInstance();
        savedBar.setTimeInMillis(time);
        int savedyearInt = savedBar.get(Calendar.YEAR);
        int savedmonthInt = savedBar.get(Calendar.MONTH) + 1;
        int saveddayInt = savedBar.get(Calendar.DAY_OF_MONTH);

        if (yearInt == savedyearInt && monthInt == savedmonthInt && dayInt == saveddayInt) {
            return true;
        }
        return false;
    }

    /**
     * A user is new when the first install time equals the last update time, meaning the package
     * was never updated; if looking up its own package fails, the user is treated as new.
     */
    public static boolean isNewUserBySystem(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
        EsLog.d("isNewUserBySytem", "pi.firstInstallTime == " + pi.firstInstallTime);
        EsLog.d("isNewUserBySytem", "pi.lastUpdateTime == " + pi.lastUpdateTime);
        if (pi.firstInstallTime == pi.lastUpdateTime) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOldUserBySystem(Context context) {
        return !isNewUserBySystem(context);
    }
}
