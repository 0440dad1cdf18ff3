/*
 * Decides when ads load, when they show and when a full-screen loading dialog covers the wait, for
 * a fixed set of ad keys, each tied to one activity class. start() builds that table, reads the
 * stored purchase flag, may open the dialog and then calls initAdsNetwork, which initialises
 * AdCenter and registers its callbacks. Screen callbacks record the current activity and pass each
 * new screen to changeScreen, which loads and runs the ad for that screen. The progress of each
 * key is kept as text in static string builders that SDK callbacks and callers update, and that
 * state decides whether to show an ad or close the dialog. A ten-second timeout per request and a
 * ten-second dialog lifetime bound how long the user waits.
 */
package com.fenrolia.space.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.apps.dual.AdCenter;
import com.apps.dual.AdsListener;
import com.apps.dual.RequestListener;
import com.apps.space.PushUtil;
import com.fenrolia.space.dialog.DialogLoadingAds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every member is static, so all callers share one set of ad state and one dialog for the whole
 * process.
 */
public class AdsController {
    private static final String TAG = "AdsController";

    /**
     * Only the timeout in checkTimeRunning calls it, through AdsFinished. clearAll sets it back to
     * null.
     */
    private static OnAdsUtilListener mOnAdsUtilListener;
    /**
     * Each of these builders holds a set of ad keys written one after another. adsLoaded wraps each
     * key in ';' so that only a whole key matches there. The others have no separator and
     * membership is a substring test with indexOf, so a key counts as present if it appears
     * anywhere in the text, including inside a longer key: "param_item" is found within
     * "param_item_processor".
     */
    private static StringBuilder adsLoaded = new StringBuilder();
    /**
     * Keys whose load reported an error. runAds checks this set so it clears the key instead of
     * waiting for an ad that will not arrive.
     */
    private static StringBuilder adsError = new StringBuilder();
    private static StringBuilder adsLoading = new StringBuilder();
    /**
     * Keys passed to AdCenter.showAds. showAds refuses a key that is already here until clear
     * removes it.
     */
    private static StringBuilder adsShowed = new StringBuilder();
    /**
     * Keys someone has asked to display. onLoaded shows a loaded ad only if its key is here, and
     * the timeout acts only on keys that are here.
     */
    private static StringBuilder runAds = new StringBuilder();
    /**
     * Keys requested through loadAndRunads. onLoaded skips showAds for them, because
     * AdCenter.loadAndShow was already called for them.
     */
    private static StringBuilder loadandrunads = new StringBuilder();
    /**
     * Set by start, runAds, loadAndRunads and the screen callbacks. The timeout, changeScreen's
     * network check and onFinish's startup check all read it.
     */
    private static Activity mCurrentActivity;
    private static String hased_id = "YOUR_HASHED_ID";
    /**
     * False when the stored purchase flag is set. Only start() assigns it, from isBuy.
     */
    private static boolean isShowads = true;
    /**
     * The no-argument Handler uses the looper of the thread that first initialises this class. It
     * runs the timeout runnables.
     */
    private static Handler handler = new Handler();
    /**
     * Holds only the latest timeout. checkTimeRunning removes the previous runnable before posting
     * a new one, so at most one timeout is pending.
     */
    private static Runnable mRunnable;
    /**
     * Maps an index to {ad key, fully qualified activity class name}. Index 0 is the startup entry
     * that onFinish and changeScreen treat specially.
     */
    private static HashMap<Integer, String[]> listParamAds;
    private static DialogLoadingAds mDialog;
    /**
     * The pending dismissal. dismissDialog cancels it before starting another, so at most one task
     * is in flight.
     */
    private static DismissTask mDismissTask;

    /**
     * Set once onFinish has handled startup with ads enabled. After that, changeScreen ignores the
     * startup screen.
     */
    private static boolean isDataLoaded = false;
    /**
     * Startup ad key, kept until the SDK reports ready. onFinish runs it once and then sets it
     * back to null.
     */
    private static String param_startapp = null;


    /**
     * Any exception from setup is printed and swallowed, so the caller gets no sign that
     * initialisation failed.
     */
    public static void initAdsNetwork(final Activity context, String hased_id) {
        try {
            setDefaultAds(context);
            AdCenter.init(context, hased_id, 5, new RequestListener() {

                @Override
                public void onUpdate(boolean arg0) {

                }

                @Override
                public void onFinish(int status, String arg1) {
                    Log.d(TAG, "status=" + status);
                    ConfigFlurry.funcQueryFlurry(context);
                    pushNotify(context);

                    // Registered from inside onFinish, so the ad callbacks below only exist after
                    // the SDK has finished its init request.
                    AdCenter.setAdListener(new AdsListener() {

                        @Override
                        public void onStartLoad(String params) {
                            Log.e("", "onStartLoad " + params);
                        }

                        @Override
                        public void onLoaded(String params) {
                            Log.d(TAG, "onLoaded  " + params + " run ads=" + isRunAds(params));

                            // A loaded key moves from the loading set to the loaded set before
                            // deciding whether to show it.
                            setAdsLoaded(params);
                            deleteAdsLoading(params);

                            // The ad appears here only if runAds or changeScreen requested it
                            // while it was loading. A pure preload stays in the loaded set until
                            // runAds is called.
                            if (isRunAds(params) && isShowads) {
                                if (!isAdsLoadAndRun(params))
                                    showAds(mCurrentActivity, params);
                            }
                        }

                        @Override
                        public void onError(String params, String error) {
                            Log.d(TAG, "onError " + params + ": " + error);

                            // A failed startup ad goes straight on to the main activity, so the
                            // splash screen does not wait for it.
                            if (params.equals("run_app")) {
                                DualSDK.showMainAct(context);
                            }

                            setAdsError(params);

                            // If the ad was showing, or was loading and requested to run, all
                            // state for the key is cleared and the dialog closes. A failed preload
                            // only loses its loading mark; the error mark stays, so a later runAds
                            // clears the key instead of waiting.
                            if (isAdsShowing(params)) {
                                clear(params);
                                dismissDialog();
                            } else if (isAdsLoading(params)) {
                                if (isRunAds(params)) {
                                    clear(params);
                                    dismissDialog();
                                } else {
                                    deleteAdsLoading(params);
                                }


                            }
                        }

                        @Override
                        public void onDismissed(String params) {
                            Log.d(TAG, "onDismissed  " + params + " ");

                            // Clearing after dismissal lets the same key be loaded and shown again
                            // later.
                            dismissDialog();
                            clear(params);

                            if (params.equals("run_app")) {
                                DualSDK.showMainAct(context);
                            }
                        }

                        @Override
                        public void onAdOpened(String params) {
                            Log.e("", "onAdOpened " + params);
                            // The dialog is closed 2000 ms after the ad opens rather than at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                }
                            }, 2000);

                        }
                    });


                    // Status 1 means the SDK is ready. Only then is the startup ad loaded and run,
                    // and only if the current screen is the one registered under key 0. Every
                    // other path closes the loading dialog that start() may have opened, and a
                    // status other than 1 also opens the main activity.
                    if (status == 1){
                        if (isShowads) {
                            isDataLoaded = true;
                            Log.d(TAG, "show ads= = = =" + param_startapp);
                            boolean isShowMain = false;
                            if (listParamAds != null && listParamAds.get(0) != null) {
                                Log.d(TAG, "show ads= = = 11111=");
                                String myClassStr = mCurrentActivity.getClass().getName();
                                // Case-insensitive match on the class name. If the splash class
                                // under key 0 is current, the startup ad is loaded and run; on any
                                // other screen the dialog just closes.
                                if (myClassStr.equalsIgnoreCase(listParamAds.get(0)[1])) {
                                    isShowMain = true;
                                }
                                Log.d(TAG, "show ads= = = 222222=");
                            }
                            if (param_startapp != null && isShowMain) {
                                Log.d(TAG, "show ads= = = 333333333=");
                                // The timeout starts before loading, so if run_app has not loaded
                                // within ten seconds the key is cleared and AdsFinished fires.
                                checkTimeRunning(param_startapp);
                                loadAds(mCurrentActivity, param_startapp);
                                runAds(mCurrentActivity, param_startapp);
                                param_startapp = null;
                            } else {
                                dismissDialog();
                            }
                        } else {
                            // ads not show
                            dismissDialog();
                        }
                    }else {
                        dismissDialog();
                        DualSDK.showMainAct(context);
                    }
                }

                @Override
                public void onScreenStart(Object object) {
                    // Both screen callbacks keep mCurrentActivity pointed at the newest activity.
                    // Objects that are not activities are ignored here.
                    if (object instanceof Activity) {
                        mCurrentActivity = (Activity) object;
                    }
                }

                @Override
                public void onScreenCreated(Object object) {
                    if (object instanceof Activity) {
                        mCurrentActivity = (Activity) object;
                        Log.d(TAG, mCurrentActivity.toString());
                    }
                    changeScreen(object);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops at the first table entry whose class name matches the new screen. It returns silently
     * when start() has not built the table or there is no network.
     */
    public static void changeScreen(final Object object) {

        try {
            Log.d(TAG, "alllllllllooooo2 " + isDataLoaded + " " + param_startapp);
            // Passing 0 and 0 turns off the transition animation for the new screen.
            if (object instanceof Activity)
                ((Activity) object).overridePendingTransition(0, 0);
            String myClassStr = object.getClass().getName();
            if (listParamAds == null) {
                return;
            }

            // Connectivity is checked with mCurrentActivity rather than the object passed in.
            if (!isNetworkAvailable(mCurrentActivity)) return;
            Iterator iterator = listParamAds.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, String[]> entry = (Map.Entry<Integer, String[]>) iterator.next();
                // Each entry has its own try, so an entry whose array lacks a second element
                // throws, is printed, and the loop goes on to the next entry.
                try {
                    if (myClassStr.equalsIgnoreCase(entry.getValue()[1])) {
                        // The startup entry runs here only before onFinish has handled it and when
                        // start() has not already queued param_startapp. Otherwise onFinish owns
                        // it.
                        if (entry.getKey() == 0) {
                            if (isDataLoaded) return;
                            if (param_startapp != null) return;
                            if (param_startapp == null)
                                param_startapp = listParamAds.get(0)[0];
                        }
                        loadAds(mCurrentActivity, entry.getValue()[0]);
                        runAds(mCurrentActivity, entry.getValue()[0]);
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Each call rebuilds the screen table and resets isDataLoaded. Without a network the SDK is
     * never initialised and the main activity opens at once.
     */
    public static void start(Activity activity, String setHashId, OnAdsUtilListener onAdsUtilListener) {
        mCurrentActivity = activity;
        mOnAdsUtilListener = onAdsUtilListener;
        listParamAds = new HashMap<>();
        listParamAds.put(0, new String[]{"run_app", "com.fenrolia.space.activities.DualSplashActivity"});
        listParamAds.put(1, new String[]{"param_item_processor", "com.pelvorix.vbox.main.home.ListAppActivity"});
        listParamAds.put(2, new String[]{"param_item", "com.pelvorix.vbox.main.home.PlugEditActivity"});

        isShowads = !isBuy(activity);
        isDataLoaded = false;

        if (isNetworkAvailable(mCurrentActivity)) {
            if (isShowads) {
                if (listParamAds.get(0) != null && param_startapp == null) {
                    param_startapp = listParamAds.get(0)[0];
                }
                // This is true whenever entry 0 exists, so with ads enabled the dialog opens
                // before the SDK is ready.
                if (param_startapp != null || listParamAds.get(0) != null) {
                    showDialog(mCurrentActivity);
                }
            }
            initAdsNetwork(activity, setHashId);
        } else {
            DualSDK.showMainAct(activity);
        }
    }


    private static void pushNotify(Activity activity) {
        PushUtil.startSpecial(activity, 100, "title", "content", -1, 10, "#000000", "#000000", "callback", "com.fenrolia.space.activities.DualSplashActivity");
    }

    /**
     * A key that is already loading is left alone, so a repeat call neither restarts the timer nor
     * reopens the dialog. With ads off or no network, the key's state is cleared and the dialog
     * closes.
     */
    public static void loadAndRunads(Activity activity, String params) {
        mCurrentActivity = activity;
        if (!isShowads || !isNetworkAvailable(activity)) {
            clear(params);
            dismissDialog();
        } else {
            if (!isAdsLoading(params)) {
                showDialog(activity);
                setRunAds(params);
                setAdsLoadAndRun(params);
                loadAndShowAds(activity, params);
                checkTimeRunning(params);
            }
        }
    }

    /**
     * Does nothing for a key already loaded or loading, so AdCenter.loadAndShow is only called for
     * a key not yet requested.
     */
    private static void loadAndShowAds(Activity activity, String params) {
        try {
            if (!isAdsLoaded(params) && !isAdsLoading(params)) {
                if (isShowads) {
                    setAdsLoading(params);
                    AdCenter.loadAndShow(activity, params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAdsLoadAndRun(String param) {
        try {
            // Key sets without separators share this pattern: append only if indexOf finds no
            // match, and delete only the first match.
            if (loadandrunads.indexOf(param) == -1) {
                loadandrunads.append(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isAdsLoadAndRun(String param) {
        return loadandrunads.indexOf(param) != -1;
    }

    private static void deleteLoadAndRunAds(String param) {
        try {
            int i = loadandrunads.indexOf(param);
            if (i < 0) return;
            loadandrunads.delete(i, i + param.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the key as requested first, so an ad still loading is shown by onLoaded later. The
     * order of checks is loaded, then error, then loading, then nothing. For example,
     * runAds("param_item") with no earlier loadAds hits the last case: the key is cleared, the
     * dialog closes and nothing is shown. That is why changeScreen calls loadAds before runAds.
     */
    public static void runAds(Activity activity, String params) {
        mCurrentActivity = activity;
        setRunAds(params);
        Log.d(TAG, "start runAds " + isAdsLoaded(params) + " " + isAdsLoading(params) + " " + activity.toString());
        if (isAdsLoaded(params) && isShowads && isNetworkAvailable(activity)) {
            showAds(activity, params);
            Log.d(TAG, "runAds ok");
        } else {
            if (isAdsError(params)) {
                clear(params);
                dismissDialog();
            } else {
                // Still loading: restart the ten-second timeout and keep the dialog up until
                // onLoaded, onError or the timeout ends the wait.
                if (isAdsLoading(params) && isNetworkAvailable(activity)) {
                    checkTimeRunning(params);
                    if (isNetworkAvailable(activity)) {
                        if (isShowads) {
                            Log.d(TAG, "loading now");
                            showDialog(activity);
                        }
                    }
                } else {
                    clear(params);
                    dismissDialog();
                }
            }
        }
    }

    /**
     * Purchase flag in the private preferences file "pref_a" under key "a". It is false until
     * setBilling stores true.
     */
    public static boolean isBuy(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref_a", 0); // 0 - for private mode
        return pref.getBoolean("a", false);
    }


    private static void setBuy(Context context, boolean isBuy) {
        SharedPreferences pref = context.getSharedPreferences("pref_a", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("a", isBuy);
        editor.apply();
    }

    /**
     * Only true is acted on; a false argument changes nothing. isShowads keeps its current value
     * until the next start() reads the stored flag.
     */
    public static void setBilling(Context context, boolean isBuy) {
        if (isBuy) {
            clearAll();
            AdCenter.setEnableAds(false);
            setBuy(context, isBuy);
        }
    }

    /**
     * Any existing dialog is replaced. Nothing is shown for a finishing activity or once the
     * purchase flag is set.
     */
    private static void showDialog(final Activity activity) {
        Log.d(TAG, "showDialog 1" + activity.isFinishing());

        if (activity == null) return;
        try {
            if (activity.isFinishing()) return;
            try {
                if (isBuy(activity)) return;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mDialog != null) {
                mDialog.cancel();
                mDialog.dismiss();
                mDialog = null;
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mDialog = new DialogLoadingAds(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch can close the dialog without ending any ad request.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "showDialog 3");
                    mDialog.show();
                    // When the ten seconds end, the timer closes whatever dialog mDialog holds at
                    // that moment and clears the field.
                    new CountDownTimer(10000, 100) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            if (mDialog != null) {
                                mDialog.cancel();
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                    }.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a dialog is showing. The actual dismissal runs in
     * DismissTask.onPostExecute, which AsyncTask runs on the main thread, so callers on other
     * threads can use this.
     */
    public static void dismissDialog() {
        Log.d(TAG, "DissmissDialog 1");

        if (mDialog != null && mDialog.isShowing()) {
            if (mDismissTask != null) {
                if (!mDismissTask.isCancelled())
                    mDismissTask.cancel(true);
                mDismissTask = null;
            }

            Log.d(TAG, "DissmissDialog 2");
            mDismissTask = new DismissTask();
            mDismissTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * doInBackground does nothing. The task exists so that onPostExecute closes the dialog on the
     * main thread.
     */
    private static class DismissTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                Log.d(TAG, "DissmissDialog 3 " + mCurrentActivity.toString());
                if (mDialog != null && mDialog.isShowing()) {
                    Log.d(TAG, "DissmissDialog 4 ");
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the ad only if the key is not marked showing, the activity is alive and ads are
     * enabled. In every other case the key's state is cleared and the dialog closes.
     */
    private static void showAds(Activity activity, String params) {
        Log.d(TAG, "show ads 1 " + isAdsShowing(params));
        if (!isAdsShowing(params)) {
            if (activity != null && !activity.isFinishing()) {
                if (isShowads) {
                    Log.d(TAG, "show ads 2");
                    AdCenter.showAds(activity, params);
                    setAdsShowing(params);
                    return;
                }
            }
        }
        clear(params);
        dismissDialog();
    }

    public static void setDefaultAds(Activity activity) {
    }

    /**
     * Preloads without showing. It does nothing if the key is loaded or loading, ads are off, or
     * there is no network. The loading mark is set before the SDK call, so if that call throws,
     * the key stays marked loading.
     */
    public static void loadAds(Activity activity, String params) {
        try {
            Log.d(TAG, "start loadAds " + isAdsLoaded(params) + isAdsLoading(params));
            if (!isAdsLoaded(params) && !isAdsLoading(params) && isShowads && isNetworkAvailable(activity)) {
                setAdsLoading(params);
                Log.d(TAG, "show ads= = = 333333333=");
                AdCenter.loadAds(activity, params);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setRunAds(String param) {
        try {
            if (runAds.indexOf(param) == -1) {
                runAds.append(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: "run_app" is stored as ";run_app;", so checking "run" does not match it.
     */
    private static void setAdsLoaded(String param) {
        try {
            if (adsLoaded.indexOf(";" + param + ";") == -1) {
                adsLoaded.append(";" + param + ";");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAdsError(String param) {
        try {
            if (adsError.indexOf(param) == -1) {
                adsError.append(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAdsShowing(String param) {
        try {
            if (adsShowed.indexOf(param) == -1) {
                adsShowed.append(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setAdsLoading(String param) {
        if (adsLoading.indexOf(param) == -1) {
            adsLoading.append(param);
        }
    }

    private static boolean isAdsLoaded(String params) {
        return adsLoaded.indexOf(";" + params + ";") != -1;
    }

    private static boolean isAdsError(String params) {
        boolean b = false;
        try {
            b = adsError.indexOf(params) != -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    private static boolean isAdsLoading(String params) {
        return adsLoading.indexOf(params) != -1;
    }

    private static boolean isRunAds(String params) {
        return runAds.indexOf(params) != -1;
    }

    /**
     * Removes the key's length plus two characters to take both semicolons. For "run_app" that is
     * 7 + 2 = 9 characters.
     */
    private static void deleteAdsLoaded(String param) {
        try {
            int i = adsLoaded.indexOf(";" + param + ";");
            if (i < 0) return;
            adsLoaded.delete(i, i + param.length() + 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteRunAds(String param) {
        try {
            int i = runAds.indexOf(param);
            if (i < 0) return;
            runAds.delete(i, i + param.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Example: loadAndRunads("param_item") at t = 0. At t = 10 s, if the key is still requested
     * and not loaded, it is cleared, the dialog closes and AdsFinished is called. Starting a timer
     * for another key cancels this one.
     */
    private static void checkTimeRunning(String param) {

        try {
            if (handler != null && mRunnable != null) {
                handler.removeCallbacks(mRunnable);
                mRunnable = null;
            }

            int milisecond = 10 * 1000;

            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mCurrentActivity != null && isRunAds(param)
                            && !isAdsLoaded(param)) {
                        Log.d(TAG, "Timeout: " + param);
                        clear(param);
                        dismissDialog();
                        if (mOnAdsUtilListener != null) {
                            mOnAdsUtilListener.AdsFinished(mCurrentActivity, param);
                        }
                    }
                }
            };
            if (handler != null) {
                handler.postDelayed(mRunnable, milisecond);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the loaded, error, loading and run sets and drops the listener. The showing and
     * load-and-run sets are left as they are.
     */
    public static void clearAll() {
        try {
            mOnAdsUtilListener = null;
            if (adsLoaded != null)
                adsLoaded.setLength(0);
            if (adsError != null)
                adsError.setLength(0);
            if (adsLoading != null)
                adsLoading.setLength(0);
            if (runAds != null)
                runAds.setLength(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the key from all six sets, so the next loadAds or loadAndRunads starts it fresh.
     */
    private static void clear(String params) {
        deleteAdsLoaded(params);
        deleteAdsError(params);
        deleteAdsLoading(params);
        deleteAdsShowing(params);
        deleteRunAds(params);
        deleteLoadAndRunAds(params);
    }

    private static void deleteAdsShowing(String params) {
        try {
            int i = adsShowed.indexOf(params);
            if (i < 0) return;
            adsShowed.delete(i, i + params.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteAdsError(String params) {
        try {
            int i = adsError.indexOf(params);
            if (i < 0) return;
            adsError.delete(i, i + params.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteAdsLoading(String params) {
        try {
            int i = adsLoading.indexOf(params);
            if (i < 0) return;
            adsLoading.delete(i, i + params.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isAdsShowing(String params) {
        return adsShowed.indexOf(params) != -1;
    }


    /**
     * Returns true only when the active network reports connected. With no ConnectivityManager or
     * no active network it returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null)
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * AdsFinished is called when a requested ad times out without loading.
     */
    public interface OnAdsUtilListener {
        void AdsFinished(Activity mCurrentActivity, String params);

        void OnAdsError(Activity mCurrentActivity, String params);
    }


}
