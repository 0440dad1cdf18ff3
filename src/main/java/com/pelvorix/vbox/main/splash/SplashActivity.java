/*
 * Boot screen that starts engine loading and decides whether the user sees the onboarding guide or
 * the main screen. onCreate begins loading on a background task, sends launch analytics, and may
 * show a timed progress bar. When loading ends, onPostExecute posts MSG_JUMP to the handler so the
 * splash has lasted at least MIN_SPLASH_MILLIS. The handler fast-finishes any running progress
 * animation, then calls jumpToMain. jumpToMain either swaps in the guide fragment or opens
 * MainActivity and finishes. The destroyed flag keeps a late message from acting on a closed
 * screen.
 */
package com.pelvorix.vbox.main.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.NetworkUtil;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserState;
import com.pelvorix.vbox.main.vpn.VpnService;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;
import com.bellevo.ui.task.TaskRunner;

import com.pelvorix.vbox.main.util.EventLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends EsActivity {
    /**
     * Two Back presses within this many milliseconds exit. A slower second press counts as a new
     * first press.
     */
    private static final long DOUBLE_BACK_INTERVAL = 800;
    private static final int MIN_SPLASH_MILLIS = 800;
    /**
     * Length in milliseconds of the slow progress animation. The engine may finish before or after
     * it.
     */
    private static final int PROGRESS_DURATION = 12000;
    /**
     * The only message the handler acts on; any other what value is ignored.
     */
    private static final int MSG_JUMP = 273;

    /**
     * Static, so the time of the last Back press outlives this activity instance.
     */
    private static long lastBackPressTime;
    /**
     * Set in onDestroy and checked in jumpToMain, because the delayed jump message can arrive
     * after the activity is gone.
     */
    private boolean destroyed;

    /**
     * -1 means not started yet. The report methods skip timing when they see it.
     */
    private long startTime = -1;
    private long initDoneTime = -1;

    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Set only when the slow animation runs to its natural end. A cancelled animation leaves it
     * false, because finishProgressThen removes the listener first.
     */
    private boolean animationFinished = false;
    private ValueAnimator progressAnimator;
    private ValueAnimator finishAnimator;

    /**
     * Created during field initialisation on the main thread, so it uses the main looper.
     * handleMessage, and the UI work it starts, run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_JUMP) {
                finishProgressThen(new Runnable() {
                    @Override
                    public void run() {
                        jumpToMain();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventLogger.log(0, "First launch new Version");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        progressText = (TextView) findViewById(R.id.tv_progress);

        // Engine loading starts before the analytics calls, so it overlaps with them. Its
        // completion is timed against startTime below.
        NetworkUtil.cacheLocation();

        PreloadTask preloadTask = new PreloadTask();
        preloadTask.execute();

        VpnService.getInstance().restart();

        // Set after execute, but onPostExecute runs on the main thread only after onCreate
        // returns, so it always sees this value.
        startTime = System.currentTimeMillis();
        ReportService.reportEvent("boot_screen_show", "show");
        TraceHelper.recordEvent("boot_screen_show");
        if (UserState.isSavedDateToday()) {
            ReportService.reportEvent("boot_screen_show_new");
            TraceHelper.recordEvent("boot_screen_show_new");
        }
        AdEventTracker.recordFeedbackAction(true, "bst");
        ReportService.reportActive("act1", "main_home_page");
        TraceHelper.recordEvent("act1-main_home_page");
        reportDeviceMemory();
        reportCompetitors();
        int oldVersionCode = PreferenceHelper.getInstance().getInt("version_code");
        int updateVersionCode = 20010;
        if (updateVersionCode != oldVersionCode) {
            PreferenceHelper.getInstance().putInt("version_code", updateVersionCode);
        }
        // 显示进度条
        boolean jumpMain = PreferenceHelper.getInstance().getBoolean("has_show_progress_guide", false);
        // The progress bar is shown on the first launch ever, and on the first launch after the
        // stored version code differs. Otherwise progressAnimator stays null and the jump happens
        // without animation.
        if (!jumpMain || updateVersionCode != oldVersionCode) {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            PreferenceHelper.getInstance().putBoolean("has_show_progress_guide", true);
            startProgressAnimation();
        }
    }

    /**
     * Runs on PreloadTask's background thread and blocks there until LibAppPluginOps reports the
     * engine ready. Calling it on the main thread would freeze the splash.
     */
    @WorkerThread
    private void initEngine() {
        if (!EventLogger.isMarked("collect_flurry")) {
            EventLogger.mark("collect_flurry");
        }
        long startTime = System.currentTimeMillis();
        LibAppPluginOps.waitForEngine();
        long finishTime = System.currentTimeMillis();
    }

    @UiThread
    private void jumpToMain() {
        // A jump that arrives after onDestroy does nothing, so no fragment transaction or launch
        // runs on a dead activity.
        if (destroyed) return;
        reportBootScreenShowEnd();
        // Until its start button has been pressed, the start guide comes first; it opens the main
        // screen itself.
        if (!EventLogger.isMarked(AppConstants.SHOW_SPLASH_GUIDE)) {
            // commitAllowingStateLoss lets the transaction go through even if the jump arrives
            // after onSaveInstanceState. The guide replaces the whole content view, and this
            // activity stays open underneath it.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, GuideFragment.newInstance()).commitAllowingStateLoss();
            return;
        }
        Intent intent = getIntent();
        // The shortcut extra may be absent, in which case null is logged and passed to
        // MainActivity.
        String action = intent.getStringExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH);
        EsLog.e("shortcut_activity_launch", "jumpToMain: " + action);
        MainActivity.launchWithExtra(this, action);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at time T shows the toast and stores T. A press at T+500 exits;
        // one at T+900 shows the toast again and restarts the window.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastBackPressTime > DOUBLE_BACK_INTERVAL) {
            Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            reportBootScreenBack();
        } else {
            reportBootScreenQuit();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private void startProgressAnimation() {
        // Keyframe fractions apply after DecelerateInterpolator. The value reaches 7000 when
        // 1-(1-t)^2 = 0.2, that is t ≈ 0.106, or roughly 1.27 s of the 12 s. It then creeps toward
        // 9200 and stops there; it never reaches 10000.
        progressAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofKeyframe
                ("progress",
                Keyframe.ofInt(0f, 0),
                Keyframe.ofInt(0.2f, 7000),
                Keyframe.ofInt(1f, 9200)
        ));
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                updateProgressLabel(progress);
                progressBar.setProgress(progress);
            }
        });
        // Marks natural completion. finishProgressThen then jumps without playing the short
        // catch-up animation.
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationFinished = true;
            }
        });
        progressAnimator.setDuration(PROGRESS_DURATION);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    /**
     * Brings the bar to 10000 before running callback, or jumpToMain if callback is null. There
     * are three paths. If the slow animation already ended, it jumps directly and does not run
     * callback. If no animation exists, it runs at once. Otherwise it animates from the current
     * value to 10000 in 100 ms, then runs.
     */
    private void finishProgressThen(final Runnable callback) {
        if (animationFinished) {
            jumpToMain();
            return;
        }
        if (progressAnimator == null) {
            if (callback != null) {
                callback.run();
            } else {
                jumpToMain();
            }
            return;
        }
        int progress = progressBar.getProgress();
        // Listeners are removed before cancel() because cancel also fires onAnimationEnd, which
        // would otherwise set animationFinished. Nulling the field makes a second call take the
        // immediate path.
        progressAnimator.removeAllListeners();
        progressAnimator.cancel();
        progressAnimator.removeAllUpdateListeners();
        progressAnimator = null;
        // Example: cancelled at progress 7400, the bar sweeps 7400→10000 over 100 ms, and the
        // callback runs when that sweep ends.
        finishAnimator = ValueAnimator.ofInt(progress, 10000);
        finishAnimator.setDuration(100);
        finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                progressBar.setProgress(progress);
            }
        });
        finishAnimator.setInterpolator(new DecelerateInterpolator());
        finishAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.run();
                } else {
                    jumpToMain();
                }
            }
        });
        finishAnimator.start();
    }

    /**
     * Changes the label only when its text differs from the target, so per-frame updates do not
     * reset the same text. Below 7000 shows the init label and 7000–8999 shows the create-box
     * label. Exactly 9000 matches no branch and keeps the current text.
     */
    private void updateProgressLabel(int progress) {
        String currentText = progressText.getText().toString();
        if (progress < 7000 && !TextUtils.equals(currentText, getString(R.string
                .progress_label_init))) {
            progressText.setText(R.string.progress_label_init);
            return;
        }

        if (progress >= 7000 && progress < 9000 && !TextUtils.equals(currentText, getString(R
                .string.progress_label_create_box))) {
            progressText.setText(R.string.progress_label_create_box);
            return;
        }

        if (progress > 9000 && !TextUtils.equals(currentText, getString(R.string
                .progress_label_Waiting))) {
            progressText.setText(R.string.progress_label_Waiting);
        }
    }

    private void reportEgStart() {
        ReportService.reportEvent("eg_start");
        TraceHelper.recordEvent("eg_start");
        if (UserState.isSavedDateToday()) {
            ReportService.reportEvent("eg_start_new");
            TraceHelper.recordEvent("eg_start_new");
        }
    }

    private void reportEgEnd(long costTime) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eg_init_time", costTime);
            ReportService.reportEvent("eg_end", jsonObject);
            TraceHelper.recordEvent("eg_end");
            if (UserState.isSavedDateToday()) {
                ReportService.reportEvent("eg_end_new", jsonObject);
                TraceHelper.recordEvent("eg_end_new");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends how long the splash was shown, in milliseconds, when the jump happens. Example:
     * startTime 1000 and now 3500 give ls_time 2500. Nothing is sent if startTime was never set or
     * the clock did not move forward.
     */
    private void reportBootScreenShowEnd() {
        long currentTimeMills = System.currentTimeMillis();
        long costTime = -1;
        if (startTime != -1 && currentTimeMills > startTime) {
            costTime = currentTimeMills - startTime;
        }
        if (costTime == -1) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ls_time", costTime);
            ReportService.reportEvent("boot_screen_show_end", jsonObject);
            TraceHelper.recordEvent("boot_screen_show_end");
            if (UserState.isSavedDateToday()) {
                ReportService.reportEvent("boot_screen_show_new_end", jsonObject);
                TraceHelper.recordEvent("boot_screen_show_new_end");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportDeviceMemory() {
        String[] sizes = AdEventTracker.getMemorySizes(this);
        // Only a two-entry result is reported, read as total then available memory. Anything else
        // is dropped silently.
        if (sizes == null || sizes.length != 2) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("all", sizes[0]);
            jsonObject.put("available", sizes[1]);
            ReportService.reportEvent("device_memory", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same elapsed-time rule as reportBootScreenShowEnd. It is sent on a Back press that only
     * shows the exit toast.
     */
    private void reportBootScreenBack() {
        long currentTimeMills = System.currentTimeMillis();
        long costTime = -1;
        if (startTime != -1 && currentTimeMills > startTime) {
            costTime = currentTimeMills - startTime;
        }
        if (costTime == -1) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ls_time", costTime);
            ReportService.reportEvent("boot_screen_back", jsonObject);
            TraceHelper.recordEvent("boot_screen_back");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent on the second, exiting Back press, using the same elapsed-time rule.
     */
    private void reportBootScreenQuit() {
        long currentTimeMillis = System.currentTimeMillis();
        long costTime = -1;
        if (startTime != -1 && currentTimeMillis > startTime) {
            costTime = currentTimeMillis - startTime;
        }
        if (costTime == -1) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ls_time", costTime);
            ReportService.reportEvent("boot_screen_quit", jsonObject);
            TraceHelper.recordEvent("boot_screen_quit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportEgInitDone() {
        long currentTimeMills = System.currentTimeMillis();
        long costTime = -1;
        if (initDoneTime != -1 && currentTimeMills > initDoneTime) {
            costTime = currentTimeMills - initDoneTime;
        }
        if (costTime == -1) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("eg_init_time", costTime);
            ReportService.reportEvent("eg_init_done", jsonObject);
            TraceHelper.recordEvent("eg_init_done");
            if (UserState.isSavedDateToday()) {
                ReportService.reportEvent("eg_init_done_new", jsonObject);
                TraceHelper.recordEvent("eg_init_done_new");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on TaskRunner off the main thread, because each package lookup goes through
     * PackageManager. The event is skipped only if the candidate list is empty. A list with no
     * installed entries still reports has_competitor "no".
     */
    private void reportCompetitors() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                List<String> competitorList = new ArrayList<String>();
                List<String> preLoads = getCompetitorPackages();
                if (preLoads != null && preLoads.size() > 0) {
                    for (String pkg : preLoads) {
                        if (isPackageInstalled(pkg)) {
                            competitorList.add(pkg);
                        }
                    }
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (competitorList.size() > 0) {
                            jsonObject.put("has_competitor", "yes");
                            // Installed names are joined with a trailing separator. For example,
                            // two matches a and b give "a;b;".
                            String pkgNames = "";
                            for (String pkg : competitorList) {
                                if (competitorList.contains(pkg)) {
                                    pkgNames = pkgNames.concat(pkg).concat(";");
                                }
                            }
                            if (!TextUtils.isEmpty(pkgNames)) {
                                jsonObject.put("pkg_name", pkgNames);
                            }
                        } else {
                            jsonObject.put("has_competitor", "no");
                        }
                        ReportService.reportEvent("competitor_pkg", jsonObject);
                        TraceHelper.recordEvent("competitor_pkg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Builds a new fixed list of package names to probe on each call.
     */
    private List<String> getCompetitorPackages() {
        List<String> pkgList = new ArrayList<String>();
        pkgList.add("com.lbe.parallel.intl");
        pkgList.add("com.bellevo.space.lite");
        pkgList.add("com.excelliance.multiaccounts");
        pkgList.add("com.lbe.parallel.intl.arm64");
        pkgList.add("info.cloneapp.mochat.in.goast");

        return pkgList;
    }

    /**
     * An empty name is rejected before any lookup. An unknown package raises
     * NameNotFoundException, which is read as not installed.
     */
    private boolean isPackageInstalled(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(pkgName, 0);
            if (info == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * doInBackground runs initEngine off the main thread. onPostExecute then runs on the main
     * thread to schedule the jump.
     */
    private final class PreloadTask extends AsyncTask<Void, Void, Void> {
        PreloadTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            initDoneTime = System.currentTimeMillis();
            initEngine();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Example: loading took 300 ms, so MSG_JUMP is posted 500 ms later. If it took 2000
            // ms, the delay is -1200, which Handler treats as no delay. If costTime is not
            // positive, no jump is scheduled.
            long costTime = System.currentTimeMillis() - startTime;
            if (startTime != -1 && costTime > 0) {
                // keep the splash visible for at least MIN_SPLASH_MILLIS since onCreate
                handler.sendEmptyMessageDelayed(MSG_JUMP, MIN_SPLASH_MILLIS - costTime);
            }

        }

    }
}
