/*
 * Static helpers used across the UI: lenient number, boolean and date parsing, string and array
 * utilities, stream-to-file copying, API-level checks, main-thread posting, and device and system
 * lookups. The parse helpers chain together: every parseInt overload ends in parseLong(String,
 * long), and parseDate falls back to defaultDateFormat and then to baseDate. Shared state is
 * limited to a few statics: the default DateFormat, the lazily created main-thread Handler guarded
 * by lock, and launchFlagPath. isLaunchFlagFromToday compares the modification time of the file at
 * launchFlagPath with today's date.
 */
package com.bellevo.ui.task;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public final class CommonUtils {

    /**
     * Formatter parseDate uses when no format is given. The no-argument SimpleDateFormat follows
     * the default locale's short date-time pattern.
     */
    public static final DateFormat defaultDateFormat = new SimpleDateFormat();
    /**
     * GregorianCalendar months start at 0, so this is 1 February 1900 at midnight in the default
     * time zone. parseDate returns it when parsing fails.
     */
    public static final Date baseDate = new GregorianCalendar(1900, 1, 1).getTime();
    /**
     * randomString computes nextInt(93) + 33: a draw of 0 gives char 33 '!', and a draw of 92
     * gives char 125 '}'.
     */
    private static int randomCharRange = 93;//  33~125
    /**
     * Monitor that getMainHandler holds while creating mainHandler, so only one Handler gets
     * built.
     */
    static Object lock = new Object();

    static Handler mainHandler = null;

    /**
     * Built once at class load from the external storage root. isLaunchFlagFromToday reads only
     * the modification time of this file.
     */
    public static String launchFlagPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.esvbox_launch";

    /**
     * null and strings of length 0 or 1 come back as they are. Longer ones are rebuilt from the
     * last char to the first, so "abc" becomes "cba".
     */
    public static String reverse(String srcStr) {
        if (srcStr != null && srcStr.length() > 1) {
            int len = srcStr.length();
            StringBuilder sb = new StringBuilder(len);

            for (int i = 1; i <= len; i++) {
                sb.append(srcStr.charAt(len - i));
            }

            return sb.toString();
        }

        return srcStr;
    }

    /**
     * Uses a fresh Random on each call. A negative len makes the StringBuilder constructor throw
     * NegativeArraySizeException.
     */
    public static String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        Random random = new Random();

        for (int i = 0; i < len; i++) {
            sb.append((char) (random.nextInt(randomCharRange) + 33));
        }

        return sb.toString();
    }


    public static int parseInt(String intstr) {
        return parseInt(intstr, 0);

    }

    public static int parseInt(Object intObj) {
        return parseInt(intObj == null ? null : intObj.toString(), 0);
    }

    /**
     * Both non-null branches end in parseInt(String, int); the instanceof test only skips the
     * toString call for Strings.
     */
    public static int parseInt(Object intObj, int defaultValue) {
        return intObj == null ? defaultValue : (intObj instanceof String ? parseInt((String) intObj, defaultValue) : parseInt(intObj.toString(), defaultValue));
    }

    /**
     * Parses as a long and then narrows to int, so out-of-range text wraps instead of giving the
     * default. For example, "4294967297" (2^32 + 1) returns 1.
     */
    public static int parseInt(String intstr, int defaultValue) {
        long result = parseLong(intstr, defaultValue);
        return (int) result;
    }

    public static long parseLong(String longstr) {
        return parseLong(longstr, 0l);
    }

    public static long parseLong(Object longObj, long defaultValue) {
        return parseLong(longObj == null ? null : longObj.toString(), defaultValue);
    }

    /**
     * null and "" return defaultValue at once. Otherwise the text is trimmed, commas are removed,
     * and everything from the first '.' is cut when that dot is not at index 0. " 1,234.56 " thus
     * becomes "1234" and returns 1234. ".5" keeps its dot, Long.parseLong throws, and defaultValue
     * is returned. All-space input trims to "", which also fails to parse and gives defaultValue.
     */
    public static long parseLong(String longstr, long defaultValue) {
        if (longstr != null && !longstr.equals("")) {
            try {
                if ((longstr = longstr.trim()) != null && longstr.length() > 0) {
                    longstr = longstr.replaceAll(",", "");
                }

                int i = longstr.indexOf(".");
                if (i > 0) {
                    longstr = longstr.substring(0, i);
                }

                return Long.parseLong(longstr);
            } catch (Exception e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public static Date parseDate(String datestr) {
        return parseDate(datestr, (DateFormat) null);
    }

    /**
     * A ParseException prints its message to stderr and returns the shared baseDate, so callers
     * detect failure by comparing with it. Only ParseException is caught here.
     */
    public static Date parseDate(String datestr, DateFormat dateFormat) {
        try {
            if (dateFormat != null) {
                return dateFormat.parse(datestr);
            }

            return defaultDateFormat.parse(datestr);
        } catch (ParseException e) {
            System.err.print(e.getMessage());
        }

        return baseDate;
    }

    /**
     * Both values become whole days since the epoch by integer division by 86,400,000 ms, so the
     * day boundary is UTC midnight. A timestamp on today's day number or later gives "%tR", a
     * 24-hour "HH:MM" in local time. An earlier one gives "%tb %td", such as "Mar 05". For
     * example, now on day 19000 and a stamp on day 18999 gives a difference of 1, which selects
     * the month-day form.
     */
    public static String formatTime(long tstmp) {
        Calendar now = Calendar.getInstance();
        Calendar ave = Calendar.getInstance();
        ave.setTimeInMillis(tstmp);
        return now.getTimeInMillis() / 1000L / 60L / 60L / 24L - tstmp / 60L / 60L / 1000L / 24L <= 0L ? String.format("%tR", new Object[]{ave}) : String.format("%tb %td", new Object[]{ave, ave});
    }

    public static boolean parseBoolean(Object boolvalue) {
        return parseBoolean(boolvalue, false);
    }

    /**
     * defaultvalue applies only to null. Any other value is true only when its text is "true"
     * ignoring case, so "yes" yields false even when defaultvalue is true.
     */
    public static boolean parseBoolean(Object boolvalue, boolean defaultvalue) {
        if (boolvalue == null) {
            return defaultvalue;
        } else {
            try {
                return Boolean.parseBoolean(boolvalue.toString());
            } catch (Exception e) {
                return defaultvalue;
            }
        }
    }

    /**
     * String.trim strips every char up to U+0020, so text made only of spaces, tabs or newlines
     * counts as blank.
     */
    public static boolean isBlank(CharSequence source) {
        return source == null || source.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence source) {
        return !isBlank(source);
    }

    /**
     * Prints the trace into an in-memory writer. Returns null if writing the trace throws.
     */
    public static String stackTraceToString(Throwable e) {
        String trace = null;

        try {
            StringWriter w = new StringWriter(512);
            PrintWriter pt = new PrintWriter(w);
            e.printStackTrace(pt);
            trace = w.toString();
            w.close();
        } catch (Throwable writeError) {
            writeError.printStackTrace();
        }

        return trace;
    }

    /**
     * The size is the stream's available() count just after opening. Any failure, such as an
     * unknown resource id, is printed and gives -1.
     */
    public static int getRawResourceSize(Context ctx, int resId) {
        int ret = -1;

        try {
            InputStream in = ctx.getResources().openRawResource(resId);
            ret = in.available();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * The caller keeps ownership of stream; this method reads it but never closes it. fileSize of
     * -1 accepts any copied length.
     */
    public static boolean copyStreamToFile(InputStream stream, String dest, int fileSize) {
        File file = new File(dest);
        // An existing file of exactly fileSize bytes counts as already copied, and true returns
        // without reading stream. With fileSize -1, file.length() can never equal it, so an
        // existing file is always deleted and recopied.
        if (file.exists()) {
            if (file.length() == (long) fileSize) {
                return true;
            }

            file.delete();
        }

        OutputStream output = null;
        boolean copied = false;

        try {
            output = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int count = 0;
            int length = 0;

            // Copies in 8 KB chunks until read returns -1 at end of stream, summing the bytes
            // written into length.
            while ((count = stream.read(buf, 0, buf.length)) > 0) {
                output.write(buf, 0, count);
                length += count;
            }

            output.flush();
            output.close();
            // For example, fileSize 1000 with only 900 bytes read leaves copied false. The method
            // then falls through to return false, and the finally block deletes dest.
            if (length == fileSize || fileSize == -1) {
                copied = true;
                return true;
            }
        } catch (Exception e) {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }

            e.printStackTrace();
            return false;
        } finally {
            // only a failed or incomplete copy is removed
            if (!copied) {
                (new File(dest)).delete();
            }
        }

        return false;
    }

    /**
     * Each isSdkAtLeastN compares SDK_INT with the version code whose API level is N. ECLAIR is 5,
     * FROYO is 8, KITKAT is 19 and M is 23, and the others follow the same pattern.
     */
    public static boolean isSdkAtLeast5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public static boolean isSdkAtLeast7() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    public static boolean isSdkAtLeast8() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isSdkAtLeast9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isSdkAtLeast10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    public static boolean isSdkAtLeast11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isSdkAtLeast14() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isSdkAtLeast16() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isSdkAtLeast17() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isSdkAtLeast18() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isSdkAtLeast19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isSdkAtLeast21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
    public static boolean isSdkAtLeast23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The loop's update clause adds item.toString() after each next(), so elements stay in order.
     * An empty list gives an empty LinkedList. A null list or null element throws
     * NullPointerException.
     */
    public static <T> List<String> toStringList(List<T> objs) {
        LinkedList<String> stringList = new LinkedList();

        Object item;
        for (Iterator iterator = objs.iterator(); iterator.hasNext(); stringList.add(item.toString())) {
            item = iterator.next();
        }

        return stringList;
    }

    /**
     * Unlike isValidArrayIndex, a null list is not checked here, and list.size() throws
     * NullPointerException.
     */
    public static boolean isValidListIndex(List<?> list, int index) {
        return index >= 0 && index < list.size();
    }

    public static <T> boolean isValidArrayIndex(T[] array, int index) {
        if (array == null) {
            return false;
        } else {
            return index >= 0 && index < array.length;
        }
    }

    /**
     * Resizes into a new array of the original's runtime component type. Growing pads with nulls
     * and shrinking truncates: [a,b,c] with 5 gives [a,b,c,null,null], and with 2 gives [a,b].
     */
    public static <T> T[] copyOf(T[] original, int newLength) {
        if (original == null) {
            throw new NullPointerException();
        } else if (newLength < 0) {
            throw new NegativeArraySizeException();
        } else {
            return copyOfRange(original, 0, newLength);
        }
    }

    /**
     * start > end throws IllegalArgumentException, and start outside 0..length throws
     * ArrayIndexOutOfBoundsException. Only min(end - start, length - start) elements are copied;
     * the rest stay null.
     */
    private static <T> T[] copyOfRange(T[] original, int start, int end) {
        int originalLength = original.length;
        if (start > end) {
            throw new IllegalArgumentException();
        } else if (start >= 0 && start <= originalLength) {
            int resultLength = end - start;
            int copyLength = Math.min(resultLength, originalLength - start);
            Object[] result = (Object[]) Array.newInstance(original.getClass().getComponentType(), resultLength);
            System.arraycopy(original, start, result, 0, copyLength);
            return (T[]) result;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Returns a mutable ArrayList. A null obj gives an empty list, not a list holding null.
     */
    public static <T> List<T> singletonList(T obj) {
        ArrayList result = new ArrayList();
        if (obj != null) {
            result.add(obj);
        }

        return result;
    }

    /**
     * Stores the flag in the extras of the Intent the activity currently holds, and
     * isFinishOnDismiss reads it back from the same place. An Intent later swapped in with
     * setIntent will not carry it.
     */
    public static void markFinishOnDismiss(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().putExtra("finishOnDismiss", true);
        }

    }

    public static boolean isFinishOnDismiss(Activity activity) {
        return activity != null && activity.getIntent() != null ? activity.getIntent().getBooleanExtra("finishOnDismiss", false) : false;
    }

    public static void postToMainThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    /**
     * True only when the calling thread is the main Looper's thread.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * The first caller creates a Handler bound to the main Looper, so posted Runnables run on the
     * main thread whatever thread posts them. The second null check inside the lock keeps threads
     * that both passed the first check from each creating a Handler.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }


    public static void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }
    
    /**
     * Any non-null non-Activity context counts as alive. An Activity counts as alive only until
     * isFinishing() turns true.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        } else {
            return !(context instanceof Activity) || !((Activity) context).isFinishing();
        }
    }

    /**
     * Calls the hidden AppOpsManager.checkOp(op, uid, package) by reflection, using
     * Binder.getCallingUid() and this context's package name. -1 means the check could not run:
     * null context, API below 19, no "appops" service, or any reflection or invocation error. -1
     * lies outside AppOpsManager's MODE_ values, so it cannot be mistaken for a real mode.
     */
    public static int checkAppOp(Context context, int opeId) {
        if (context == null) {
            return -1;
        } else if (Build.VERSION.SDK_INT >= 19) {
            Object appOpsManager = context.getSystemService("appops");
            if (appOpsManager == null) {
                return -1;
            } else {
                Class cls = appOpsManager.getClass();

                try {
                    Method checkOpMethod = cls.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                    return ((Integer) checkOpMethod.invoke(appOpsManager, new Object[]{opeId, Binder.getCallingUid(), context.getPackageName()})).intValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        } else {
            return -1;
        }
    }
    //是否是今天
    public static boolean isLaunchFlagFromToday() {
        // fileTime stays -1 when the flag file is missing or the check throws, and that case
        // counts as today. Otherwise the local-time year, month and day of now are compared with
        // those of the file's last-modified time.
        long fileTime = -1L;
        try {
            File dir = new File(launchFlagPath);
            if (dir.exists()) {
                fileTime = dir.lastModified();
            }
        } catch (Exception e) {
            fileTime = -1L;
        }
        if (fileTime == -1L) return true;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(fileTime);
        int fileYear = calendar.get(Calendar.YEAR);
        int fileMonth = calendar.get(Calendar.MONTH) + 1;
        int fileDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (currentYear == fileYear && currentMonth == fileMonth && currentDay == fileDay)
            return true;
        return false;
    }

    /**
     * Reads the hidden SystemProperties.get by reflection. defaultValue is returned when the
     * property is unset or that lookup throws.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the Class object passed as receiver is ignored by
            // Method.invoke. Failures are only logged at debug level.
            value = (String) get.invoke(clz, key, defaultValue);
        } catch (Exception e) {
            EsLog.d("getSystemProperty", "key = " + key + ", error = " + e.getMessage());
        }
        return value;
    }

    /**
     * context must be non-null and supply WINDOW_SERVICE. The width comes from the default
     * display's current DisplayMetrics, so it follows the current orientation.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager WM = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WM.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * Same lookup as getScreenWidth, returning heightPixels, which swaps with the width when the
     * display rotates.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager WM = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WM.getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }
}
