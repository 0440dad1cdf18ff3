/*
 * Static helpers shared across the app: lenient parsing of numbers, booleans and dates with
 * fallback defaults, string, list and array helpers, main-thread posting, size-checked file
 * writes, SDK checks, notification channel setup and installing host packages into the inner
 * package space through LibAppPluginOps and ProcessManager. Shared state is the dark-module list,
 * loaded once when the class initialises, and a main-thread Handler created lazily under
 * handlerLock. The static initializer reads resources through ESApplication.getInstance(), so the
 * application object must be available before this class is first touched.
 */
package com.pelvorix.vbox.main.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.receiver.AppChangedReceiver;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class AdEventTracker {
    public static final String EMPTY = "";


    /**
     * Used by every parseDate call that passes no formatter; it is one shared SimpleDateFormat
     * instance, which keeps mutable parse state, so callers on several threads share it.
     */
    public static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat();
    /**
     * GregorianCalendar months are zero-based, so month 1 is February and this is 1 February 1900
     * in the default time zone; parseDate returns it as the failure value.
     */
    public static final Date BASE_DATE = new GregorianCalendar(1900, 1, 1).getTime();

    /**
     * Filled once from R.array.dark_module when the class loads; isDarkModule does an exact string
     * match against it.
     */
    private static List<String> darkModules = Arrays.asList(ESApplication.getInstance()
            .getResources().getStringArray(R.array.dark_module));

    /**
     * Null or strings of length 0 or 1 come back unchanged. Otherwise chars are copied from the
     * end, e.g. "abc" gives 'c', 'b', 'a' for i = 1, 2, 3. It works on UTF-16 chars, so a
     * surrogate pair ends up in reversed order.
     */
    public static String reverse(String str) {
        if (str == null || str.length() <= 1) {
            return str;
        }
        int strLen = str.length();
        StringBuilder stringBuilder = new StringBuilder(strLen);

        for (int i = 1; i <= strLen; i++) {
            stringBuilder.append(str.charAt(strLen - i));
        }

        return stringBuilder.toString();
    }

    private static int randomCharRange = 93;

    public static String randomString(int length) {
        StringBuilder stringBuilder = new StringBuilder(length);
        Random random = new Random();
        int randNum;
        for (int i = 0; i < length; i++) {
            // nextInt(93) yields 0..92 and adding 33 gives codes 33..125, i.e. printable ASCII
            // from '!' through '}', with no space.
            randNum = random.nextInt(randomCharRange) + 33;
            stringBuilder.append((char) randNum);
        }
        return stringBuilder.toString();
    }

    public static int parseInt(String intStr) {
        return parseInt(intStr, 0);
    }

    public static int parseInt(Object intObj) {
        // A null object becomes a null string, which parseLong maps to the default 0.
        return parseInt(intObj == null ? null : intObj.toString(), 0);
    }

    public static int parseInt(Object intObj, int defaultValue) {
        if (intObj == null) {
            return defaultValue;
        }
        if (intObj instanceof String) {
            return parseInt((String) intObj, defaultValue);
        } else {
            return parseInt(intObj.toString(), defaultValue);
        }
    }

    public static int parseInt(String intStr, int defaultValue) {
        // The long result is narrowed by a cast, so values outside the int range wrap rather than
        // fail, e.g. "4294967297" (2^32 + 1) gives 1.
        return (int) parseLong(intStr, defaultValue);
    }

    public static long parseLong(String longStr) {
        return parseLong(longStr, 0);
    }

    public static long parseLong(Object longObj, long defaultValue) {
        return parseLong(longObj == null ? null : longObj.toString(), defaultValue);
    }

    /**
     * Normalises before parsing: trim, drop every comma, then cut at the first dot. For example "
     * 1,234.56 " becomes "1234.56", then "1234", and returns 1234. Any string Long.parseLong
     * rejects, including all-whitespace input (empty after trim) or letters, yields defaultValue.
     */
    public static long parseLong(String longStr, long defaultValue) {
        long result;
        if (longStr == null || longStr.equals(EMPTY)) {
            result = defaultValue;
        } else {
            try {
                longStr = longStr.trim();
                longStr = longStr.replaceAll(",", "");
                int index = longStr.indexOf(".");
                // The index > 0 test leaves a leading dot in place, so ".5" is not cut and fails
                // parsing to the default; "-1.5" cuts at index 2 to "-1".
                if (index > 0) {
                    longStr = longStr.substring(0, index);
                }
                result = Long.parseLong(longStr);
            } catch (Exception e) {
                result = defaultValue;
            }
        }
        return result;
    }


    public static Date parseDate(String dateStr) {
        return parseDate(dateStr, (DateFormat) null);
    }

    /**
     * Only ParseException is caught here; it is printed to stderr and mapped to BASE_DATE, so
     * callers can compare against BASE_DATE to detect failure.
     */
    public static Date parseDate(String dateStr, DateFormat formatter) {
        try {
            if (formatter != null) {
                return formatter.parse(dateStr);
            } else {
                return DEFAULT_DATE_FORMAT.parse(dateStr);
            }
        } catch (ParseException e) {
            System.err.print(e.getMessage());
            return BASE_DATE;
        }
    }

    public static String formatRelativeDate(long dateTime) {

        Calendar currentCalendar = Calendar.getInstance();
        Calendar modifyCalendar = Calendar.getInstance();
        modifyCalendar.setTimeInMillis(dateTime);

        long currentTime = currentCalendar.getTimeInMillis();
        // 24 * 3600000 = 86,400,000 ms per day, which fits in an int before widening to long.
        long oneDayTime = 24 * 3600000;

        long modifyTimeMillis = dateTime;

        // Both values are divided into whole days since the epoch in UTC. A difference of zero or
        // less means the timestamp falls on the current UTC day or later, which picks the first
        // branch.
        if (currentTime / oneDayTime - modifyTimeMillis / oneDayTime <= 0) {
            return String.format(EMPTY, modifyCalendar);
        } else {
            return String.format(EMPTY, modifyCalendar, modifyCalendar);
        }
    }

    public static String formatDateTime(long dateTime) {
        String dateString = EMPTY;
        // Zero or negative timestamps yield an empty string instead of a 1970 date; the pattern is
        // built per call in the device locale.
        if (dateTime > 0) {
            Date date = new Date(dateTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateString = sdf.format(date);
        }
        return dateString;
    }


    public static boolean parseBoolean(Object booleanStr) {
        return parseBoolean(booleanStr, false);
    }

    /**
     * defaultValue applies only to a null object. Any non-null value other than a case-insensitive
     * "true", such as "yes" or "1", returns false even when defaultValue is true.
     */
    public static boolean parseBoolean(Object boolObj, boolean defaultValue) {
        if (boolObj == null) {
            return defaultValue;
        }
        try {
            return Boolean.parseBoolean(boolObj.toString());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isBlank(CharSequence str) {
        // trim removes every char up to U+0020, so strings of spaces, tabs or newlines count as
        // blank.
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * Returns null only if printing the trace itself throws; the catch logs that secondary error.
     */
    public static String getStackTraceString(Throwable tr) {
        String stackTraceStr = null;
        try {
            StringWriter sw = new StringWriter(512);
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            stackTraceStr = sw.toString();
            sw.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return stackTraceStr;
    }


    /**
     * Reports what available() gives for the opened raw stream, or -1 when opening or reading the
     * resource throws.
     */
    public static int getRawResourceSize(Context context, int rawResId) {
        int splash_ad_default_size = -1;
        try {
            InputStream splash_ad_default_stream = context.getResources().openRawResource(rawResId);
            splash_ad_default_size = splash_ad_default_stream.available();
            splash_ad_default_stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return splash_ad_default_size;
    }

    /**
     * Copies input to filePath unless a file of exactly expectedByteSum bytes is already there, in
     * which case it returns true without reading input. The input stream is never closed here, so
     * the caller keeps ownership of it. An expectedByteSum of -1 turns off the final length check,
     * but it never matches an existing file's length, so any existing file is deleted and
     * rewritten.
     */
    public static boolean writeStreamToFile(InputStream input, String filePath, int expectedByteSum) {

        File file = new File(filePath);
        boolean fileExist = false;
        if (file.exists()) {
            if (file.length() == expectedByteSum) {
                fileExist = true;
            } else {
                file.delete();
            }
        }

        if (fileExist) {
            return true;
        }

        boolean needClean = true;
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            final int bufferSize = 1024 * 8;
            byte[] buffer = new byte[bufferSize];
            int count = 0;
            int readedSum = 0;
            // read returns -1 at end of stream, which stops the loop; readedSum counts the bytes
            // actually written.
            while ((count = input.read(buffer, 0, bufferSize)) > 0) {
                output.write(buffer, 0, count);
                readedSum += count;
            }
            output.flush();
            output.close();

            // Returning false here still runs the finally block with needClean true, so a short
            // copy is deleted. For example, with 100 expected and 90 read, the call returns false
            // and leaves no file.
            if (readedSum != expectedByteSum && expectedByteSum != -1)
                return false;
            else {
                needClean = false;
                return true;

            }
        } catch (Exception e) {
            try {
                if (output != null)
                    output.close();
            } catch (Exception eo) {
                eo.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            if (needClean)
                new File(filePath).delete();
        }
        return false;
    }

    /**
     * Each isSdkAtLeastN compares SDK_INT with the level in its name; ECLAIR is level 5 and
     * GINGERBREAD_MR1 is level 10.
     */
    public static boolean isSdkAtLeast5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public static boolean isSdkAtLeast7() {
        return Build.VERSION.SDK_INT >= 7;
    }

    public static boolean isSdkAtLeast8() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean isSdkAtLeast9() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean isSdkAtLeast10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    public static boolean isSdkAtLeast11() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isSdkAtLeast14() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isSdkAtLeast16() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isSdkAtLeast17() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isSdkAtLeast18() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isSdkAtLeast19() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isSdkAtLeast21() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isSdkAtLeast23() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static <T> List<String> toStringList(List<T> list) {
        // Builds a new LinkedList; a null element throws NullPointerException from toString, and a
        // null list throws on iteration.
        List<String> stringList = new LinkedList<>();
        for (T obj : list) {
            stringList.add(obj.toString());
        }
        return stringList;
    }

    public static boolean isValidListIndex(List<?> list, int index) {
        // Unlike isValidArrayIndex, a null list is not checked and throws NullPointerException.
        return index >= 0 && index < list.size();
    }

    public static <T> boolean isValidArrayIndex(T[] array, int index) {
        if (array == null) {
            return false;
        }
        return (index >= 0 && index < array.length) ? true : false;
    }

    /**
     * Behaves like Arrays.copyOf: a longer newLength pads with nulls. For example, [a,b,c] with 5
     * gives [a,b,c,null,null], and with 2 gives [a,b].
     */
    public static <T> T[] copyFirst(T[] array, int newLength) {
        if (array == null) {
            throw new NullPointerException();
        }
        if (newLength < 0) {
            throw new NegativeArraySizeException();
        }
        return copyRange(array, 0, newLength);
    }

    private static <T> T[] copyRange(T[] array, int start, int end) {
        int originalLength = array.length;
        if (start > end) {
            throw new IllegalArgumentException();
        }
        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int newLength = end - start;
        // Copies no more than the source has from start onward. For example, start 0, end 5 on a
        // length-3 array gives newLength 5 and copyLength 3.
        int copyLength = Math.min(newLength, originalLength - start);
        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, start, result, 0, copyLength);
        return result;
    }

    public static <T> List<T> singletonList(T o) {
        // Returns a mutable ArrayList that is empty for a null argument, so callers can add to it.
        List<T> retList = new ArrayList<T>();
        if (o != null) {
            retList.add(o);
        }
        return retList;
    }


    public static void setFinishOnDismiss(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            // The flag lives in the activity's intent extras, so isFinishOnDismiss reads it back
            // only for the same activity instance.
            activity.getIntent().putExtra("finishOnDismiss", true);
        }
    }

    public static boolean isFinishOnDismiss(Activity activity) {
        return activity != null && activity.getIntent() != null && activity.getIntent().getBooleanExtra("finishOnDismiss", false);
    }

    public static void postToMainThread(Runnable r) {
        getMainHandler().post(r);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }


    static Object handlerLock = new Object();
    static Handler mainHandler = null;

    /**
     * Creates the main-looper Handler once; the lock makes sure concurrent first callers do not
     * build two instances, and later calls skip the lock.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (handlerLock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static void postToMainThreadDelayed(Runnable r, long time) {
        getMainHandler().postDelayed(r, time);
    }

    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        // Non-activity contexts always count as alive; an activity counts as alive until it is
        // finishing.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /**
     * Calls the checkOp(int, int, String) method on the app-ops service by reflection, using the
     * calling Binder uid and this package name. It returns the mode the service reports, or -1 for
     * a null context, SDK below 19, a missing service or any reflection failure.
     */
    public static int checkAppOp(Context context, int op) {
        if (context == null) {
            return -1;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            Object object = context.getSystemService("appops");
            if (object != null) {
                Class localClass = object.getClass();
                try {
                    Method checkOpMethod = localClass.getDeclaredMethod("checkOp", Integer.TYPE,
                            Integer.TYPE, String.class);
                    Object invoker = object;
                    Object[] args = {
                            op,
                            Binder.getCallingUid(),
                            context.getPackageName()
                    };
                    return (Integer) checkOpMethod.invoke(invoker, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return -1;
    }

    /**
     * Runs on BackgroundRunner and keeps one growing action trail in preferences. A launch action
     * starts a new trail and clears launch_app_packagename; any other action is appended after
     * "->", or starts the trail with "[" when none is stored.
     */
    public static void recordFeedbackAction(final boolean isLaunchActivity, final String action) {
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {

                String oldRecord = PreferenceHelper.getInstance().getString("feedback_user_action");

                String newRecord = "";
                String timeTag = new SimpleDateFormat("").format(new Date());
                if (isLaunchActivity) {
                    newRecord = EMPTY + timeTag + "]" + action;
                    PreferenceHelper.getInstance().putValue("launch_app_packagename", EMPTY);
                } else {
                    if (!TextUtils.isEmpty(oldRecord)) {
                        newRecord = oldRecord + "->[" + timeTag + "]" + action;
                    } else {
                        newRecord = "[" + timeTag + "]" + action;
                    }
                }

                PreferenceHelper.getInstance().putValue("feedback_user_action", newRecord);
            }
        });
    }

    public static String[] getMemorySizes(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Index 0 is total device memory and index 1 is currently available memory, both formatted
        // by Formatter.formatFileSize.
        return new String[]{Formatter.formatFileSize(context, memoryInfo.totalMem), Formatter.formatFileSize(context, memoryInfo.availMem)};
    }


    /**
     * True only when both the host and inner package info exist and their versionCode values
     * differ; if either side is missing, there is no mismatch.
     */
    public static boolean hasVersionMismatch(String pkgName, int userId) {
        PackageInfo outsidePackageInfo = LibAppPluginOps.getOutsidePackageInfo(pkgName, 0);
        PackageInfo pi = LibAppPluginOps.getInsidePackageInfo(pkgName, userId);
        boolean hasMismatch = false;
        if (outsidePackageInfo != null && pi != null) {
            if (outsidePackageInfo.versionCode != pi.versionCode) hasMismatch = true;
        }
        return hasMismatch;
    }

    /**
     * Installs the host copy of pkgName into the inner space for userId. It returns quietly when
     * the host has no such package, and prefers publicSourceDir over sourceDir as the APK path.
     */
    public static void installSourceApk(Context context, String pkgName, int userId) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo == null) return;
        EsInstalledApkInfo installedAppInfo = LibAppPluginOps.getInstalledAppInfo(pkgName, userId);

        String sourceApk = null;
        if (applicationInfo.publicSourceDir != null) {
            sourceApk = applicationInfo.publicSourceDir;
        } else {
            sourceApk = applicationInfo.sourceDir;
        }
        if (!TextUtils.isEmpty(sourceApk)) {
            // Two fixed flag bits are ORed into the flags already recorded for the inner install;
            // installedAppInfo must be non-null here or this line throws.
            int flags = installedAppInfo.installFlags | 8 | 4;

            LinkedHashMap<String, Integer> pkgs = new LinkedHashMap<String, Integer>();
            pkgs.put(sourceApk, flags);
            // enforceReceiverLimit runs for the package before installPackages is called with the
            // single path-to-flags entry.
            AppChangedReceiver.enforceReceiverLimit(pkgName);
            ProcessManager.get().installPackages(pkgs, null);
        }

    }

    public static boolean isDarkModule(String pkgName) {
        if (darkModules.contains(pkgName)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getGrantAuthorizationUrl() {
        return "file:///android_asset/grant_authorization/" + ESApplication.getInstance().getString(R.string.asset_grant_html);
    }

    /**
     * Creates a low-importance channel with red lights and no vibration only on Android O or
     * later. It returns channelId on every version, so callers can pass the result straight to
     * builders.
     */
    public static String createNotificationChannel(String channelId, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Channel One";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            String of = EMPTY;
            try {
                of = ESApplication.getInstance().getString(R.string.shouldkeep);
            } catch (Exception e) {
                of = ESApplication.getInstance().getString(R.string.shouldkeep);
            }
            notificationChannel.setDescription(of);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return channelId;
    }

    public static void setNotificationChannelId(Notification notification, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notification != null) {
                try {
                    // Writes the private mChannelId field of Notification by reflection, so an
                    // already-built notification picks up the channel; a missing field or denied
                    // access is only logged.
                    Field field_mChannelId = Notification.class.getDeclaredField("mChannelId");
                    field_mChannelId.setAccessible(true);
                    field_mChannelId.set(notification, channelId);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return;
        }
    }

    /**
     * 格式话文件大小
     *
     * @param size 文件大小长度（单位为字节）
     * @return 文件大小的相关说明
     */
    public static String formatFileSize(long size) {
        StringBuffer str = new StringBuffer();
        DecimalFormat formatter = new DecimalFormat("###.0");
        // Uses binary units with one decimal from "###.0". For example, 1536 gives "1.5KB" and
        // 1048576 gives "1.0MB". 1024 * 1024 * 1024 = 1,073,741,824 still fits in an int.
        if (size >= 1024 * 1024 * 1024) {
            str.append(formatter.format((double) size / (1024 * 1024 * 1024)));
            str.append("GB");
        } else if (size >= 1024 * 1024) {
            str.append(formatter.format((double) size / (1024 * 1024)));
            str.append("MB");
        } else if (size >= 1024) {
            str.append(formatter.format((double) size / (1024)));
            str.append("KB");
        } else if (size < 1024) {
            // Sizes of zero or less print "0B"; 1 to 1023 print the whole byte count, e.g. 512
            // gives "512B".
            if (size <= 0) {
                str.append("0B");
            } else {
                str.append((int) size);
                str.append("B");
            }
        }
        return str.toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only the active network is checked; with no active network the result is false.
        return networkInfo != null && networkInfo.isAvailable();
    }

    public static boolean isSdkAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getChannelName(Context context) {
        // Returns the token from TokenProvider as-is; AbTest reads its third character to pick an
        // experiment group.
        return dgb.token.TokenProvider.getToken(context);
    }
}
