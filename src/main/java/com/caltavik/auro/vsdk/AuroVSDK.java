/*
 * Fronts a VsdkClient for the host app, passing proxy connection, product, country and proxy-list
 * calls on to it. init builds a fresh instance, sets up ServiceManager, saves uid and com through
 * ProviderPrefs, then fetches IP location details on a new thread. getInstance builds an instance
 * only when none exists and skips those other steps. The static VSDK field holds the shared
 * instance that peekInstance returns, null before either call; user and location values live in
 * ProviderPrefs, and the first start time lives in the "vsdk" SharedPreferences file.
 */
package com.caltavik.auro.vsdk;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;

import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.listener.ServiceCallBack;
import com.caltavik.auro.vsdk.vpn.Country;
import com.caltavik.auro.vsdk.vpn.Product;
import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DelayedExecutor;
import unnamed.LatencyTester;
import unnamed.PrefsStore;
import unnamed.ProviderPrefs;
import unnamed.ServiceManager;
import unnamed.VsdkClient;

public class AuroVSDK {
    public static AuroVSDK VSDK;
    public VsdkClient core;
    public Application application;

    /**
     * Order matters: application is assigned before recordStartTime reads it, and
     * ProviderPrefs.init runs before the setUid and setCom calls in init write through it.
     */
    public AuroVSDK(Application application) {
        this.application = application;
        DelayedExecutor.init(application);
        recordStartTime();
        ProviderPrefs.init(application);
        core = VsdkClient.getInstance(application);
    }


    /**
     * 使用参数 com,uid初始化sdk;
     */
    public static void init(Application context, final String uid, final String com) {
        // Each call replaces VSDK with a new instance, so one obtained earlier is no longer what
        // peekInstance returns.
        VSDK = new AuroVSDK(context);
        ServiceManager.INSTANCE.init(context);
        VSDK.setUid(uid);
        VSDK.setCom(com);
        // fetchIpInfo blocks on the network for up to its timeouts, so it runs on its own thread.
        // It reads VSDK when the thread starts, which is this new instance unless init is called
        // again in between.
        new Thread(new Runnable() {
            @Override
            public void run() {
               triggerIpInfoFetch(AuroVSDK.peekInstance());
            }
        }).start();
    }


    public static void triggerIpInfoFetch(AuroVSDK vsdk) {
        vsdk.fetchIpInfo();
    }

    public static AuroVSDK peekInstance() {
        return VSDK;
    }

    /**
     * Unlike init, does no ServiceManager setup, stores no uid or com and starts no IP fetch.
     */
    public static AuroVSDK getInstance(Application context) {
        if (VSDK == null) {
            VSDK = new AuroVSDK(context);
        }
        return VSDK;
    }

    public void setServiceCallBack(ServiceCallBack mServiceCallBack) {
        core.setCallBack(mServiceCallBack);
    }

    /**
     * The overloads without mode pass false. Those without timeout and retry go through
     * selectProxy rather than selectProxyDetailed.
     */
    public void connect(Proxy item, boolean mode, int timeout, int retry) throws SDKErrorException {
        core.selectProxyDetailed(item, mode, timeout, retry);

    }

    public void connect(Proxy item, boolean mode) throws SDKErrorException {

        core.selectProxy(item, mode);
    }

    public void connect(Proxy item, int timeout, int retry) throws SDKErrorException {
        core.selectProxyDetailed(item, false, timeout, retry);
    }

    public void connect(Proxy item) throws SDKErrorException {

        core.selectProxy(item, false);

    }

    public void disConnect(Proxy item) throws SDKErrorException {
        core.disconnect();
    }


    /**
     * 发送套餐查询信息给sdk,获取有效套餐lsit
     */
    public List<Product> getOrderList() throws JSONException, IOException, SDKErrorException {

        return core.getProducts(11);
    }


    /**
     * 获取国家信息
     */

    public List<Country> getCountryList() throws SDKErrorException {

        return core.getCountries();
    }

    /**
     * 获取物理节点List
     */
    public List<Proxy> getProxyList() throws SDKErrorException {

        return core.getProxies();
    }

    /**
     * 获取账号流量记录
     */
    public List<Product> getDataUsage() throws JSONException, IOException, SDKErrorException {

        return core.fetchProducts(12);
    }

    /**
     * 获取节点延迟
     */
    public long getProxyDelay(Proxy item) throws SDKErrorException, IOException {
        LatencyTester tester = new LatencyTester();
        return tester.measureDelay(application, item);
    }

    /**
     * 根据获取的国家来产生VPN物理节点列表
     *
     * @return VPN物理节点 list
     */
    public List<Proxy> getProxyListByCountry(Country mCountry) throws SDKErrorException {
        return core.getProxiesByCountry(mCountry);
    }


    public String getuid() {
        // Returns "" when no uid has been saved.
        return ProviderPrefs.getString("uid", "");
    }

    public final void setUid(String uid) {
        ProviderPrefs.putString("uid", uid);
    }



    public String getCom() {
        return ProviderPrefs.getString("com", "");
    }

    public final void setCom(String com) {
        ProviderPrefs.putString("com", com);
    }

    public void setNotificationIntent(PendingIntent intent) {

        ServiceManager.INSTANCE.setNotificationIntent(intent);
    }

    public void setServiceNotificationName(String s) {
        PrefsStore.getInstance(application).setNotificationName(s);
    }

    public void setServiceNotificationString(String s) {
        PrefsStore.getInstance(application).setNotificationString(s);
    }

    /**
     * A stored 0 means unset, so only a run with no saved value writes System.currentTimeMillis(),
     * and later runs keep the first time. apply writes in the background.
     */
    public final void recordStartTime() {

        SharedPreferences preferences = application.getSharedPreferences("vsdk", Context.MODE_PRIVATE);
        long starttime = preferences.getLong("starttime", 0);
        if (starttime == 0) {
            SharedPreferences.Editor editor = application.getSharedPreferences("vsdk", Context.MODE_PRIVATE).edit();
            editor.putLong("starttime", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Fetches country, ISP, region, city and query from ip-api.com and stores them in
     * ProviderPrefs. Every failure is printed and ignored, leaving the values saved before.
     */
    public final void fetchIpInfo() {
        try {
            OkHttpClient mOkHttpClient = new OkHttpClient();
            // Two 10 second timeouts.
            mOkHttpClient = mOkHttpClient.newBuilder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L,
                    TimeUnit.SECONDS).build();

            // The system property vbox.geo.url, when set, replaces the default endpoint.
            String url = System.getProperty("vbox.geo.url", "http://ip-api.com/json");

            Request request = new Request.Builder().url(url).build();// 请求

            Response response = null;

            try {
                // A network failure leaves response null, so the parsing block is skipped and
                // nothing is stored.
                response = mOkHttpClient.newCall(request).execute();

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.isSuccessful()) {

                try {
                    // A field missing from the JSON is stored as "", overwriting the earlier
                    // value. For example, {"countryCode":"DE"} saves countryCode DE and empty isp,
                    // region, city and query.
                    JSONObject obj = new JSONObject(response.body().string());
                    String mcountryCode = obj.optString("countryCode", "");
                    ProviderPrefs.putString("countryCode", mcountryCode);
                    ProviderPrefs.putString("isp", obj.optString("isp", ""));
                    ProviderPrefs.putString("region", obj.optString("region", ""));
                    ProviderPrefs.putString("city", obj.optString("city", ""));
                    ProviderPrefs.putString("query", obj.optString("query", ""));
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
