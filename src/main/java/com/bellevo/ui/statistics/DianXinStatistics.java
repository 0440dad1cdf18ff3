/*
 * Configures the TokenProvider reporting library once, then forwards start, heartbeat, activity
 * and custom events to it with the stored context. The debug flag given at construction picks the
 * environment name and the report and CMS base addresses inside init. The cached instance keeps
 * whatever flag it was first built with.
 */
package com.bellevo.ui.statistics;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import dgb.token.TokenProvider;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DianXinStatistics {

    private Context mContext;
    private boolean mDebug;
    private static DianXinStatistics sInstance;

    //上报地址相关
    private static final String DEFAULT_TOKEN_API_URL = "http://report.example/api/tokens";
    private static final String DEFAULT_APPINFO_URL = "http://report.example/api/tokens";
    private static final String DEFAULT_SERVICE_URL = "http://report.example/feedback";
    private static final String DEFAULT_UPLOAD_URL = "http://report.example/api/data";
    private static final String URL_CMS_ONLINE = "https://cms.example";
    private static final String URL_CMS_DEBUG = "http://10.29.10.151:8701";
    private static final String URL_REPORT_ONLINE = "http://report.example";
    private static final String URL_REPORT_DEBUG = "http://10.29.10.40:8201";

    private static Map<String, String> DEFAULT_URL_MAP = new HashMap<>();


    /**
     * Lazily creates the shared instance. Once it exists, later context and debug arguments are
     * ignored, so the first caller decides the configuration.
     */
    public static DianXinStatistics getInstance(Context context, boolean debug) {
        if(sInstance == null) {
            sInstance = new DianXinStatistics(context, debug);
        }

        return sInstance;
    }


    public DianXinStatistics(Context context, boolean debug) {
        this.mContext = context;
        this.mDebug = debug;

        // Initialization runs at once, so calling the public constructor directly initializes
        // TokenProvider again with new options.
        init();
    }


    private void init() {
        TokenProvider.Options options = new TokenProvider.Options();
        // The options get the application context, not the context passed in, so they never
        // reference a short-lived Activity or Service.
        options.context = this.mContext.getApplicationContext();
        options.debug = this.mDebug;
        options.env = this.mDebug?"test":"prod";

        options.reportUrl = mDebug?URL_REPORT_DEBUG:URL_REPORT_ONLINE;
        options.cmsUrl = mDebug?URL_CMS_DEBUG:URL_CMS_ONLINE;

        options.enabled = true;
        TokenProvider.initialize(options);
    }

    //设置需要上报的内容
    public void reportActive(final String activityName) {
        // Sent as an ordinary event whose id is "class" and whose parameter is the activity name.
        reportEvent("class", activityName);
    }

    //上报应用启动次数
    public void reportStart() {
        TokenProvider.reportStart(this.mContext);
    }

    //上报心跳。
    public void reportAlive() {
        TokenProvider.reportAlive(this.mContext);
    }

    //strName:事件id, strContent:事件二级参数
    public void reportEvent(String strName, String strContent) {
        TokenProvider.reportEvent(this.mContext, strName, strContent);
    }

    //strName:事件id, jsonObject:事件二级参数。
    public void reportEvent(String strName, JSONObject jsonObject) {
        TokenProvider.reportEvent(this.mContext, strName, jsonObject);
    }

    /**
     * Below API 23 this returns true at once. Otherwise it calls Settings.System.canWrite through
     * reflection and parses the result as a boolean; if the lookup or the call throws, it returns
     * false.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT < 23) {
            //系统版本小于23,直接请求,并没有这权限
            return true;
        }
        boolean canWrite = false;
        try {
            Method canWriteMethod = Settings.System.class.getDeclaredMethod("canWrite", new Class[]{Context.class});
            canWrite = Boolean.parseBoolean(canWriteMethod.invoke(Settings.System.class, new Object[]{this.mContext}).toString());
        } catch (Exception e) {
            //获取权限失败
            e.printStackTrace();
        }
        return canWrite;
    }

}
