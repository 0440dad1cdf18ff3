/*
 * Turns static report calls into Intent-shaped commands and dispatches them to StatisticsManager.
 * Each public static method packs its arguments into a Bundle under the V_ keys.
 * startReportService wraps that Bundle in an Intent whose action names the report kind, and
 * onStartCommand on the lazily created singleton unpacks it and calls the matching doReport
 * helper. Everything runs on the caller's thread except feedback, crash forwarding and 64-bit
 * package reports, which are handed to TaskExecutor.
 */
package com.bellevo.ui.statistics;

import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PackageStateManager;
import com.bellevo.ui.task.TaskExecutor;
import com.bellevo.ui.inf.LibApplication;

import dgb.token.TokenProvider;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportService {
    /**
     * Set by the first command processed. Only that command's V_DEBUG extra is read into
     * mInitDebug.
     */
    private boolean mInitFinish = false;
    private boolean mInitDebug = false;
    private static ReportService ins;

    /**
     * Action names that identify each report kind. startReportService sets one as the Intent
     * action, and onStartCommand compares against it with equals.
     */
    private static String ACTION_REPORT_START = "REP_ACTION_REPORT_START";
    private static String ACTION_REPORT_ALIVE = "REP_ACTION_REPORT_ALIVE";
    private static String ACTION_REPORT_ACTIVE = "REP_ACTION_REPORT_ACTIVE";
    private static String ACTION_REPORT_INIT = "REP_ACTION_REPORT_INIT";
    private static String ACTION_REPORT_EVENT = "REP_ACTION_REPORT_EVENT";
    private static String ACTION_REPORT_EVENT_VALUE = "REP_ACTION_REPORT_EVENT_VALUE";
    private static String ACTION_REPORT_EVENT_JSON = "REP_ACTION_REPORT_EVENT_JSON";
    private static String ACTION_FEED_BACK = "REP_ACTION_FEED_BACK";
    private static String ACTION_REPORT_THIRDAPP_CRASH = "REP_ACTION_REPORT_THIRDAPP_CRASH";
    private static String ACTION_REPORT_64BITPACKAGE = "REP_ACTION_REPORT_64BITPACKAGE";
    /**
     * Bundle keys shared by the static packers and the unpackers in onStartCommand. Renaming one
     * side alone silently drops that value.
     */
    private static String V_DEBUG = "V_DEBUG";
    private static String V_ACTIVECLASS = "V_ACTIVECLASS";
    private static String V_ACTIVENAME = "V_ACTIVENAME";
    private static String V_EVENTVALUE = "V_EVENTVALUE";
    private static String V_KEY = "V_KEY";
    private static String V_JSONDATA = "V_JSONDATA";
    private static String V_APPNAME = "V_APPNAME";
    private static String V_APPVERSION = "V_APPVERSION";
    private static String V_MESSAGE = "V_MESSAGE";
    private static String V_THROWABLE = "V_THROWABLE";
    private static String V_PKG = "V_PKG";
    private static String V_DATA = "V_DATA";

    /**
     * Has the Service callback signature but is called here only from startReportService. It
     * always returns 0, and a null intent is ignored.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return 0;
        }
        String action = intent.getAction();
        EsLog.d("ReportService", "act:" + action);
        if (!mInitFinish) {
            synchronized (this) {
                // Checked again under the instance lock so that only one thread performs the
                // first-command setup.
                if (!mInitFinish) {
                    mInitFinish = true;
                    Bundle b = intent.getExtras();
                    if (b != null) {
                        mInitDebug = b.getBoolean(V_DEBUG, false);
                    }
                    EsLog.d("ReportService", "init ~~~~~~~~~:");
                }
            }
        }
        // A null action ends here. ACTION_REPORT_INIT matches none of the branches below, so it
        // only triggers the first-command setup.
        if (action == null || (action.equals(ACTION_REPORT_INIT) && !mInitFinish)) {
            return 0;
        }

        if (action.equals(ACTION_REPORT_EVENT_JSON)) {
            Bundle b = intent.getExtras();
            if (b != null) {
                String key = b.getString(V_KEY);
                String content = b.getString(V_JSONDATA);
                JSONObject o;
                try {
                    // V_JSONDATA holds the text written by reportEvent(String, JSONObject). A
                    // malformed string is printed and the event is dropped.
                    o = new JSONObject(content);
                    doReportEvent(key, o);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals(ACTION_REPORT_START)) {
            doReportStart();
        } else if (action.equals(ACTION_REPORT_EVENT_VALUE)) {
            Bundle b = intent.getExtras();
            if (b != null) {
                String key = b.getString(V_KEY);
                String content = b.getString(V_EVENTVALUE);
                doReportEvent(key, content);
            }
        } else if (action.equals(ACTION_REPORT_EVENT)) {
            Bundle b = intent.getExtras();
            if (b != null) {
                String key = b.getString(V_KEY);
                doReportEvent(key);
            }
        } else if (action.equals(ACTION_REPORT_ALIVE)) {
            doReportAlive();
        } else if (action.equals(ACTION_REPORT_ACTIVE)) {
            Bundle b = intent.getExtras();
            if (b != null) {
                String pkgName = b.getString(V_ACTIVECLASS);
                String name = b.getString(V_ACTIVENAME);
                doReportActive(pkgName, name);

            }
        } else if (action.equals(ACTION_FEED_BACK)) {
            Bundle b = intent.getExtras();
            if (b != null) {
                final String appName = b.getString(V_APPNAME);
                final String appVersion = b.getString(V_APPVERSION);
                final String message = b.getString(V_MESSAGE);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The three values are joined with single spaces: "App", "1.2" and
                            // "crash on open" become "App 1.2 crash on open". A missing value
                            // appears as the text null.
                            String content = appName + " " + appVersion + " " + message;
                            // Sent off the caller's thread; any exception from sending is printed,
                            // not propagated.
                            TokenProvider.sendFeedback(LibApplication.getLibApp(), content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (action.equals(ACTION_REPORT_THIRDAPP_CRASH)) {
            Bundle b = intent.getExtras();
            if (b != null) {
                Throwable e = (Throwable) b.getSerializable(V_THROWABLE);
                String pkg = b.getString(V_PKG);
                if (e != null){
                    // The default handler is captured now and invoked later on a TaskExecutor
                    // thread with the forwarded exception.
                    final Thread.UncaughtExceptionHandler exHander = Thread.getDefaultUncaughtExceptionHandler();
                    // Resets the package named here only when its crash message contains both
                    // UnsatisfiedLinkError and NativeCrypto. The null check protects the first
                    // contains, and the second contains runs only after the first succeeds.
                    if ("com.google.android.gms".equals(pkg) && (e.getMessage() != null
                            && e.getMessage().contains("UnsatisfiedLinkError")) && e.getMessage().contains(
                            "NativeCrypto")){
                        PackageStateManager.get().reset("com.google.android.gms", null);
                    }
                    final Throwable exception = e;
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            exHander.uncaughtException(Thread.currentThread(), exception);
                        }
                    });
                }
            }
        } else if (action.equals(ACTION_REPORT_64BITPACKAGE)) {
            Bundle b = intent.getExtras();
            if (b != null) {
                final String key = b.getString(V_KEY);
                final ArrayList<String> datas = b.getStringArrayList(V_DATA);
                // Each string in the list becomes its own event under the same key, reported in
                // list order within one executor task.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < datas.size(); i++) {
                            doReportEvent(key, datas.get(i));
                        }
                    }
                });
            }
        }

        return 0;
    }


    //jsondata may null?
    public static void reportEvent(String key,JSONObject jsondata){
        Bundle b = new Bundle();
        b.putString(V_KEY,key);
        if (jsondata == null){
            jsondata = new JSONObject();
        }
        b.putString(V_JSONDATA,jsondata.toString());
        startReportService(ACTION_REPORT_EVENT_JSON,b);
    }

    public static void report64Package(String key,ArrayList<String> packages){
        Bundle b = new Bundle();
        b.putString(V_KEY,key);
        // Read back under V_DATA by the 64-bit branch of onStartCommand.
        b.putStringArrayList(V_DATA,packages);
        startReportService(ACTION_REPORT_64BITPACKAGE,b);
    }

    public static void reportStart(){
        Bundle b = new Bundle();
        startReportService(ACTION_REPORT_START,b);
    }

    public static void reportEvent(String key,String content){
        Bundle b = new Bundle();
        b.putString(V_KEY,key);
        b.putString(V_EVENTVALUE,content);
        startReportService(ACTION_REPORT_EVENT_VALUE,b);
    }

    public static void reportEvent(String key){
        Bundle b = new Bundle();
        b.putString(V_KEY,key);
        startReportService(ACTION_REPORT_EVENT,b);
    }

    public static  void  reportAlive(){
        Bundle b = new Bundle();
        startReportService(ACTION_REPORT_ALIVE,b);
    }

    public static  void  reportActive(String pkgName,String name){
        Bundle b = new Bundle();
        b.putString(V_ACTIVECLASS,pkgName);
        b.putString(V_ACTIVENAME,name);
        startReportService(ACTION_REPORT_ACTIVE,b);
    }

    public static  void  feedBack(String appName,String appVersion,String message){
        Bundle b = new Bundle();
        b.putString(V_APPNAME,appName);
       b.putString(V_APPVERSION,appVersion);
       b.putString(V_MESSAGE,message);
        startReportService(ACTION_FEED_BACK,b);
    }

    public static void reportThirdPartCrash(Throwable exception, String pkg){
        Bundle b = new Bundle();
        // The Throwable goes in as a Serializable and is cast back in the crash branch. pkg
        // decides whether the package reset runs.
        b.putSerializable(V_THROWABLE,exception);
        b.putString(V_PKG,pkg);
        startReportService(ACTION_REPORT_THIRDAPP_CRASH,b);
    }

    // handled directly by the in-process instance, no real service is started
    private static void startReportService(String act,Bundle b){
        Intent i = new Intent(act);
        i.setClassName(ProxyConfig.CLONE_PACKAGE,"com.bellevo.ui.statistics.ReportService");
        i.putExtras(b);
        getInstance().onStartCommand(i, 0, 0);
    }

    /**
     * Created under the class lock, so concurrent first reports share one instance and one init
     * flag.
     */
    private static ReportService getInstance(){
        if(ins == null){
            synchronized (ReportService.class){
                if(ins == null){
                    ins = new ReportService();
                }
            }
        }
        return ins;
    }

    /**
     * The doReport helpers forward each unpacked report to the StatisticsManager singleton, one
     * overload for each payload shape.
     */
    private void doReportEvent(String key, JSONObject o){
        StatisticsManager.getInstance().reportEvent(key,o);
    }

    private void doReportStart(){
        StatisticsManager.getInstance().reportStart();
    }

    private void doReportEvent(String key, String content){
        StatisticsManager.getInstance().reportEvent(key,content);
    }

    private void doReportEvent(String key){
        StatisticsManager.getInstance().reportEvent(key);
    }

    private void doReportAlive(){
        StatisticsManager.getInstance().reportAlive();
    }

    private void doReportActive(String pkgName,String name){
        StatisticsManager.getInstance().reportActive(pkgName, name);
    }
}
