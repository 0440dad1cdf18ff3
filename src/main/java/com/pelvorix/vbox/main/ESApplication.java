/*
 * Starts the app in each of its processes and splits setup by process role. attachBaseContext
 * stores the singleton, records the start time, fixes the A/B group and arms a five-second
 * init-timeout check. onCreate then sets up statistics, crash handling, receivers and services in
 * the main process, and hands LibAppPluginOps one callback per process kind. Reporting runs
 * through broadcasts: senders such as reportInitDone in the server process emit
 * REPORT_EVENT_RECEIVER intents, which the receiver registered in the main-process branch forwards
 * to ReportService.
 */
package com.pelvorix.vbox.main;

import com.pelvorix.vbox.main.util.EventLogger;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.client.monitor.CrashMonitor;
import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PrefsUtils;
import com.pelvorix.vbox.interfaces.AppCrashListener;
import com.pelvorix.vbox.main.cms.CmsDataCallbackManager;
import com.bellevo.ui.task.TaskExecutor;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.runtime.ServerClock;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.home.repo.OutsideAppCache;
import com.pelvorix.vbox.main.lock.AppLockSharePreferences;
import com.pelvorix.vbox.main.lock.PasswordManager;
import com.pelvorix.vbox.main.receiver.AppChangedReceiver;
import com.pelvorix.vbox.main.receiver.InstallReceiver;
import com.pelvorix.vbox.main.receiver.MainOtherReceiver;
import com.pelvorix.vbox.main.receiver.PackageChangeReceiver;
import com.pelvorix.vbox.main.receiver.ReportAliveReceiver;
import com.pelvorix.vbox.main.request.AppRequestHandler;
import com.pelvorix.vbox.main.util.CrashUploadService;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserState;
import com.pelvorix.vbox.main.vpn.GoogleBillingService;
import com.pelvorix.vbox.main.vpn.VpnUserIdUtil;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibApplication;
import com.bellevo.ui.inf.LibCrabSDK;
import com.bellevo.ui.statistics.ReportService;
import com.bellevo.ui.statistics.StatisticsManager;
import com.caltavik.auro.vsdk.AuroVSDK;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import cynotra.android.app.ActivityThread;

import org.json.JSONException;
import org.json.JSONObject;

public class ESApplication extends LibApplication {

    /**
     * Set in attachBaseContext before any other init. Until the framework attaches the
     * application, getInstance returns null.
     */
    private static ESApplication sInstance;
    /**
     * Start of init in this process, in epoch milliseconds. It stays -1 until attachBaseContext
     * runs, and reportInitDone skips its timing report while it is -1.
     */
    private long startTime = -1;
    private boolean abTestGroupA = false;

    public static ESApplication getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must come before the calls below, because PluginStartup and the receiver registration
        // reach the application through getInstance.
        sInstance = this;
        startTime = System.currentTimeMillis();
        EsLog.OPEN_LOG = false;
        // isMainProcess tests a process-name suffix, not the declared main process name. It also
        // counts as true if the name cannot be read.
        if (isMainProcess()) {
            abTestGroupA = resolveAbTestGroup();
        }
        //启动5s超时检测
        startInitTimeoutCheck();
        try {
            // A plugin startup error is recorded as a trace event and then swallowed, so the rest
            // of attachBaseContext and onCreate still run.
            LibAppPluginOps.startup(base, new PluginStartup());
        } catch (Throwable e) {
            TraceHelper.recordEvent("PluginOpsStartupError-"+e.getMessage());
            e.printStackTrace();
        }


    }

    /**
     * Returns the saved group. On first run it draws a group and saves it, so later runs read the
     * same one.
     */
    private boolean resolveAbTestGroup() {
        SharedPreferences a_b_test_shared_file = getSharedPreferences("A_B_TEST_MMODE", MODE_PRIVATE);
        String abTestGroup = a_b_test_shared_file.getString("a_b_test_current", "");
        boolean isA = true;
        if (TextUtils.isEmpty(abTestGroup)) {
            Random random = new Random();
            // nextInt(100) gives 0 to 99, which % 101 and + 0 leave unchanged, so only the parity
            // of the sum matters. Example: 10 + 21 + 4 = 35 is odd, so the group is B.
            int random1 = (random.nextInt(100) % (100 + 1) + 0);
            int random2 = (random.nextInt(100) % (100 + 1) + 0);
            int random3 = (random.nextInt(100) % (100 + 1) + 0);
            isA = (random1 + random2 + random3) % 2 == 0;
            SharedPreferences.Editor edit = a_b_test_shared_file.edit();
            edit.putString("a_b_test_current", isA ? "A" : "B");
            PrefsUtils.apply(edit);
        } else {
            // Any saved value other than exactly A, including lowercase a, yields group B.
            isA = "A".equals(abTestGroup);
        }
        EsLog.e("testMOde"," isA:"+isA);
        return isA;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android P, each process that uses WebView needs its own data directory, so the pid
        // makes the suffix unique per process. For example, pid 1234 gives vat:1234.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix("vat:" + android.os.Process.myPid());
        }

        if(!ProcessManager.getInstance().isReady()) {
            reservedHookA();
        }

        initStatistics();
        // Compares against the application's declared process name. Unlike isMainProcess, it has
        // no fallback if the name lookup throws.
        if (isCurrentProcessMain()) {
            // Installed before the receivers and services below, so a crash during their setup is
            // already reported.
            installCrashHandler();
            ProcessManager.getInstance().addCallback(new ProcessManager.CrashCallback() {
                @Override
                public void onServerCrash() {
                    TraceHelper.recordEvent("server_crash");
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O, manifest receivers miss most implicit broadcasts. The referrer
                // broadcast is therefore also received at run time and passed to a new
                // InstallReceiver each time.
                IntentFilter filter = new IntentFilter("com.android.vending.INSTALL_REFERRER");
                registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        new InstallReceiver().onReceive(context,intent);
                    }
                }, filter);
            }
            registerPackageReceiver();
            registerOtherReceiver();
            PasswordManager.setAppContext(this);
            AppLockSharePreferences.init(this);
            startBillingService();
            ServerClock.getInstance().start(this, false);
        }
        // Uses the suffix test, so it can select different processes than the isCurrentProcessMain
        // block above.
        if (isMainProcess()) {
            LibCrabSDK.init(this, false);
        }

        // The main-process branch registers the report receiver, so REPORT_EVENT_RECEIVER
        // broadcasts are handled there once this branch has run. The server-process branch sends
        // such broadcasts.
        LibAppPluginOps.initialize(new LibAppPluginOps.VboxInit() {
            @Override
            public void onMainProcess() {
                EventLogger.init(ESApplication.this);
                ESApplication.this.initSubsystems();
                ESApplication.this.initUserManagerReflection();

                // CrashMonitor registration is posted to the main thread with a 2000 ms delay,
                // instead of running inside this callback.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         CrashMonitor.getInstance().registerCrashListener(new CrashReporter(ESApplication.this));
                     }
                 }, 2000L);

                VipManager.loadDefaults();
            }

            @Override
            public void onVboxProcess() {
                com.pelvorix.vbox.main.client.assistant.AssistantInitializer.init();
            }

            @Override
            public void onServerProcess() {
                // Sets the 12-hour alive alarm and also requests one alive report at once.
                // REPORT_ALIVE_RECEIVER is the one action the report receiver accepts without
                // extras.
                ESApplication.this.scheduleAliveReport();
                ESApplication.this.sendBroadcast(new Intent("REPORT_ALIVE_RECEIVER"));
                LibAppPluginOps.setAppRequestListener(new AppRequestHandler(ESApplication.this));
                // Measures from this process's own startTime, so the duration covers the server
                // process's init.
                ESApplication.this.reportInitDone();
                ESApplication.this.registerAppChangedReceiver();
            }

            @Override
            public void onLocalProcess() {

            }
        });




        //处理vpn
        if (ProxyConfig.CLONE_PACKAGE.equals(getPackageName()) && (isBackgroundProcess() || isCurrentProcessMain())) {
            // Runs only for the package equal to ProxyConfig.CLONE_PACKAGE, in the :bg or main
            // process. Because isBackgroundProcess returns true when the name cannot be read, such
            // a failure also leads here.
            AuroVSDK.init(this, VpnUserIdUtil.getUserId(this), "YOUR_AURO_VSDK_KEY");
            AuroVSDK.getInstance(this).setNotificationIntent(MainActivity.createRestartIntent(this));
            AuroVSDK.getInstance(this).setServiceNotificationName("VPN");
        }

    }



    /**
     * 注册应用包变化广播
     */
    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        // getInstance() is this same object here. The package data scheme is required because
        // package broadcasts carry a package URI, and a filter without the scheme would not match
        // them.
        ESApplication.getInstance().registerReceiver(new PackageChangeReceiver(), intentFilter);
    }

    /**
     * 注册其他广播
     */
    private void registerOtherReceiver() {
        IntentFilter otherIntentFilter = new IntentFilter();
        otherIntentFilter.addAction("ACTION_ASSISTANT_AUTO_FLOAT_SUPER_SHOW_DELETE");
        otherIntentFilter.addAction("ACTION_ASSISTANT_AUTO_FLOAT_SUPER_SHOW_OPEN");
        ESApplication.getInstance().registerReceiver(new MainOtherReceiver(), otherIntentFilter);
    }

    private void registerAppChangedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");
        // Listens to the same three package actions as registerPackageReceiver, but from the
        // server-process branch and with AppChangedReceiver.
        ESApplication.this.registerReceiver(new AppChangedReceiver(), intentFilter);
    }

    private void initSubsystems() {
        CmsDataCallbackManager.getInstance().init(this);

        // OutsideAppCache's first getInstance call runs on a TaskExecutor thread, off the main
        // thread. CMS init above has already finished synchronously by then.
        TaskExecutor.getInstance().execute(() -> runDeferredInit());

        registerReportReceiver();
    }

    private static void runDeferredInit() {
        OutsideAppCache.getInstance();
    }

    private void registerReportReceiver() {
        IntentFilter filter = new IntentFilter("REPORT_EVENT_RECEIVER");
        filter.addAction("REPORT_THIRD_CRASH_RECEIVER");
        filter.addAction("REPORT_SHORTCUT_RECEIVER");
        filter.addAction("REPORT_ALIVE_RECEIVER");
        registerNotExported(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                // Only REPORT_ALIVE_RECEIVER may arrive without extras; any other action with no
                // extras is dropped. This also keeps extras non-null in the branches below.
                if (intent.getExtras() == null && !"REPORT_ALIVE_RECEIVER".equals(action))
                    return;

                Bundle extras = intent.getExtras();
                try {
                    if ("REPORT_EVENT_RECEIVER".equals(action)) {
                        String key = extras.getString("key", "");
                        String value = extras.getString("val-json", "");
                        String normalValue = extras.getString("val", "");
                        if (!TextUtils.isEmpty(key)) {
                            // val-json takes precedence over val. With key x, val-json {"a":1} and
                            // val y, only the JSON form is reported. With neither value, the bare
                            // key is reported, and an empty key drops the event.
                            if (!TextUtils.isEmpty(value)) {
                                ReportService.reportEvent(key, new JSONObject(value));
                            } else if (!TextUtils.isEmpty(normalValue)) {
                                ReportService.reportEvent(key, normalValue);
                            } else {
                                ReportService.reportEvent(key);
                            }

                        }
                    } else if ("REPORT_THIRD_CRASH_RECEIVER".equals(action)) {
                        // The throwable and the package are reported independently, so either one
                        // can be sent without the other.
                        Throwable throwable = (Throwable) extras.getSerializable("throwable");
                        String pkg = extras.getString("pkg");
                        if (throwable != null) {
                            ReportService.reportThirdPartCrash(throwable, pkg);
                        }
                        if (pkg != null) {
                            ReportService.reportEvent("third_part_app_crash", pkg);
                        }
                    } else if ("REPORT_SHORTCUT_RECEIVER".equals(action)) {
                        ReportService.reportActive("act3", "parrael_shortcut");
                        ReportService.reportStart();
                        // A missing extra defaults to an empty string, which JSONObject rejects
                        // with JSONException. Both JSON events are then skipped, though
                        // reportActive and reportStart have already been sent.
                        String val = extras.getString("key_start_app_val", "");
                        ReportService.reportEvent("start_app_shortcut", new JSONObject(val));

                        String shortcutAppTarget = extras.getString("key_start_app_target_val", "");
                        ReportService.reportEvent("third_report_target", new JSONObject(shortcutAppTarget));
                    } else if ("REPORT_ALIVE_RECEIVER".equals(action)) {
                        ReportService.reportAlive();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, filter);
    }

    private void registerNotExported(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13, the not-exported flag limits delivery to broadcasts from this app and
        // the system. Older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void reportCpuAbiOnce() {
        // Report cpu type once
        SharedPreferences reportAbi = getSharedPreferences("reportAbi", Context.MODE_PRIVATE);
        boolean abiReported = reportAbi.getBoolean("key_has_report_cpu_abi", false);

        if (abiReported)
            return;

        SharedPreferences.Editor editor = reportAbi.edit();
        editor.putBoolean("key_has_report_cpu_abi", true);
        editor.commit();

        try {
            ReportService.reportEvent("cpu_abi", Build.SUPPORTED_ABIS[0]);
        } catch (Exception e) {
            // not care
        } catch (NoSuchFieldError e) {
            // not care
        }
    }

    private void initStatistics() {
        // Main process only
        if (isCurrentProcessMain()) {
            StatisticsManager.getInstance().initStatistic(this, AppConfig.DEBUG_MODE);
            StatisticsManager.getInstance().onDailyEvent("daily_active");
        }
    }

    private void scheduleAliveReport() {
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Cancelling the matching PendingIntent first means repeated process starts leave only
            // one schedule. FLAG_UPDATE_CURRENT keeps the same intent identity.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, ReportAliveReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            // The first delivery is 12 hours from now, then every 12 hours, and RTC_WAKEUP wakes
            // the device for it. Failures are printed and do not stop the server-process init.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * 12, AlarmManager.INTERVAL_HOUR * 12, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUserManagerReflection() {
        // UserManager.get(Context) is called by reflection from API 17 on. Its result is
        // discarded, and any failure, such as the method being absent, is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return;

        try {
            Method method = UserManager.class.getMethod("get", Context.class);
            method.setAccessible(true);
            method.invoke(null, this);
        } catch (Throwable e) {

        }
    }

    private void startInitTimeoutCheck() {
        try {
            // Runs only in the main process, and only when UserState reports its saved date is
            // today. The flag is cleared here and set again by reportInitDone.
            if (isMainProcess() && UserState.isSavedDateToday()) {
                PreferenceHelper.getInstance().putBoolean("initStartFinish", false);
                // After 5000 ms the flag is checked once. If it is still false, a timeout trace
                // event is recorded.
                TaskExecutor.getInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (!PreferenceHelper.getInstance().getBoolean("initStartFinish", false)) {
                            TraceHelper.recordEvent("eg_normal_init_start_time_out");
                        }
                    }
                }, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportInitDone() {
        // Uses the same date test as startInitTimeoutCheck, so the flag is set only on days when
        // the check was armed.
        if (UserState.isSavedDateToday()) {
            PreferenceHelper.getInstance().putBoolean("initStartFinish", true);
        }

        long endTime = System.currentTimeMillis();
        try {
            // Skips the report if startTime was never set or the clock has not moved forward.
            // Example: start 1000 and end 3500 give eg_init_time 2500 ms.
            if (startTime != -1 && endTime > startTime) {
                long durationTime = endTime - startTime;
                JSONObject params = new JSONObject();
                params.put("eg_init_time", durationTime);
                Intent intent = new Intent("REPORT_EVENT_RECEIVER");
                intent.putExtra("key", "eg_normal_init_done");
                intent.putExtra("val-json", params.toString());
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isMainProcess() {
        try {
            Object currentActivityThread = ActivityThread.currentActivityThread.call();
            String processName = ActivityThread.getProcessName.call(currentActivityThread);
            // A failure to read the name, including a null name, is treated as the main process.
            return processName.endsWith(com.pelvorix.vbox.client.env.EnvConstants.PROCESS_SUFFIX);
        } catch (Throwable e) {
            return true;
        }


    }

    private boolean isBackgroundProcess() {
        try {
            Object currentActivityThread = ActivityThread.currentActivityThread.call();
            String processName = ActivityThread.getProcessName.call(currentActivityThread);
            // True for a process whose name ends in :bg. A lookup failure also returns true.
            return processName.endsWith(":bg");
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * 当前App运行的进程是否是主进程
     */
    private boolean isCurrentProcessMain() {
        String mainProcessName = getApplicationInfo().processName;
        Object currentActivityThread = ActivityThread.currentActivityThread.call();
        String processName = ActivityThread.getProcessName.call(currentActivityThread);
        // Any exception from the lookup propagates to the caller. A null name gives false.
        return TextUtils.equals(mainProcessName, processName);
    }

    private void installCrashHandler() {
        // The previous default handler is kept and called after reporting, so its behaviour, such
        // as ending the process, still happens.
        Thread.UncaughtExceptionHandler handler =
                Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (e == null) {
                    e = new Throwable("throwable is null");
                }

                StackTraceElement[] stackElements = e.getStackTrace();

                StringBuilder detail = new StringBuilder();
                String currentProcessName = getCurrentProcessName();

                detail.append("[" + getPackageName() + "," + currentProcessName + "]");

                detail.append(e.toString()).append("\n");
                // At most 10 frames are kept: a 25-frame trace contributes frames 0 to 9, and a
                // null frame adds an empty line.
                for (int i = 0; i < stackElements.length && i < 10; ++i) {
                    StackTraceElement stackElement = stackElements[i];
                    detail.append(stackElement != null ? stackElement.toString() : "").append("\n");
                }

                TraceHelper.reportCrash(detail.toString());

                if (handler != null) {
                    handler.uncaughtException(t, e);
                }
            }
        });
    }

    private String getCurrentProcessName() {
        // From Android P the name comes from Application.getProcessName. On earlier versions, the
        // running processes are scanned for this pid, and null is returned when none matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getProcessName();
        } else {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return null;
        }
    }

    private void startBillingService() {
        try {
            // Any exception from starting the service is ignored, and init carries on without it.
            startService(new Intent(this, GoogleBillingService.class));
        } catch (Exception e) {
            // Do nothing.
        }
    }

    private void reservedHookA() {
    }

    private void reservedHookB() {
    }

    private void reservedHookC() {
    }

    /**
     * Receives crash callbacks from CrashMonitor through a binder stub and handles each one on the
     * main thread.
     */
    private static class CrashReporter extends AppCrashListener.Stub {
        private Context context;
        private Handler handler;

        public CrashReporter(Context context){
            this.context = context;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onAppCrash(final String packageName, String errorInfo) throws RemoteException {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null set means nothing is pending yet. A new set is created only when
                        // there is a package to add.
                        Set<String> list = PreferenceHelper.getInstance().getStringSet("pendingCrashPkgs");

                        // A null or empty package adds nothing, and a package already in the set
                        // is not written again. The upload service is started in every case.
                        if(!TextUtils.isEmpty(packageName)){
                            if(list == null){
                                list = new HashSet<String>();
                            }
                            if(!list.contains(packageName)){
                                list.add(packageName);
                                PreferenceHelper.getInstance().putStringSet("pendingCrashPkgs",list);
                            }
                        }

                        Intent intent =new Intent(context,CrashUploadService.class);
                        context.startService(intent);
                    } catch (Exception e){
                        EsLog.d("excep","start exception");
                    }
                }
            }, 10000L);
        }
    }
}
