/*
 * Runs in the background to pick and drive VPN proxies from the VPN SDK. On creation it reads the
 * user's stored coordinates and orders the SDK's countries by distance. It groups proxies by that
 * order, measures delay for the first countrySize of them, and publishes the ranked proxyEntries
 * list with its first entry selected, possibly auto-connecting to it. EventBus subscribers send
 * ProxyEntry events whose title is a command and receive VpnInviteInfo replies. SDK calls run on
 * PriorityTaskManager workers, toasts and autoLink are posted to the main thread, and the SDK
 * callback keeps the static connectState current.
 */
package com.pelvorix.vbox.main.vpn;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.bellevo.ui.task.CommonUtils;
import com.bellevo.ui.task.TaskExecutor;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.GeoDistance;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.PreferenceStore;
import com.pelvorix.vbox.main.util.task.PriorityTaskManager;
import com.pelvorix.vbox.main.util.task.TaskPriority;
import com.pelvorix.vbox.main.util.task.ThreadType;
import com.pelvorix.vbox.main.util.priority.PriorityTask;
import com.bellevo.ui.statistics.ReportService;
import com.caltavik.auro.vsdk.AuroVSDK;
import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.listener.ServiceCallBack;
import com.caltavik.auro.vsdk.vpn.Country;
import com.caltavik.auro.vsdk.vpn.Product;
import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class VpnService extends Service {
    /**
     * Vpn连接状态
     */
    public static int connectState = -1;
    /**
     * Created lazily under double-checked locking; volatile makes the assigned reference visible
     * to other threads.
     */
    private static volatile VpnService instance;
    private static String TAG = "VpnService";
    private AuroVSDK vsdk;
    /**
     * Rebuilt on worker threads by refreshProxies and selectProxies and read on the main and
     * posting threads. It is cleared and refilled in place rather than replaced.
     */
    private List<ProxyEntry> proxyEntries = new ArrayList<>();
    /**
     * Maps a country code to the last ordinal given out while building proxyEntries; it is emptied
     * at the start of each build so numbering restarts at 0.
     */
    private HashMap<String, Integer> countryCounts = new HashMap<>();
    /**
     * Only ever set to true, once a list has been built; until then "getdata" replies with an
     * empty list and "autoconnect" does nothing.
     */
    private boolean proxiesReady = false;
    private List<CountryDistance> countryDistances = new ArrayList<>();
    private List<Proxy> sortedProxies = new ArrayList<>();
    private long startTime;
    /**
     * Number of proxies whose delay is measured; it is 10 unless "country_size" is stored in the
     * GUIDE_NOTIFY preferences.
     */
    private int countrySize = 10;
    private Application application;

    public static VpnService getInstance() {
        if (instance == null) {
            synchronized (VpnService.class) {
                if (instance == null) {
                    instance = new VpnService();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = ESApplication.getInstance();
        int versionCode = Build.VERSION.SDK_INT;
        vsdk = AuroVSDK.getInstance(application);

        // Registered before loading starts, so "getdata" can be answered with an empty list while
        // the lists are still being built.
        EventBusUtils.register2(this);

        String uLat = "";
        String uLng = "";

        PreferenceStore preferenceStore = new PreferenceStore(application, "vpn_magic_private");
        // Both default to "", and an empty value makes loadCountries shuffle countries instead of
        // ranking them by distance.
        uLat = (String) preferenceStore.getValue("KEY_LOCAL_COUNTRY_NET_LAT", "");
        uLng = (String) preferenceStore.getValue("KEY_LOCAL_COUNTRY_NET_LON", "");
        countrySize = application.getSharedPreferences("GUIDE_NOTIFY",
                Context.MODE_PRIVATE).getInt("country_size", 10);

        // Both calls only queue work on PriorityTaskManager, so onCreate returns before any list
        // is loaded.
        loadCountries(uLat, uLng, countrySize);

        startDataUsageQuery();
    }

    /**
     * Re-runs the whole creation sequence on a TaskExecutor thread, re-reading preferences and
     * reloading countries, proxies and data usage.
     */
    public void restart() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                onCreate();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null, so clients cannot bind; commands arrive over EventBus instead.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Unregistering stops EventBus from delivering commands to a destroyed service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister2(this);
    }

    /**
     * Builds proxyEntries from the full SDK list and calls getProxyDelay for every proxy rather
     * than only the first countrySize. Ordinals are assigned in SDK order before the sort; for
     * example, codes jp, jp, us, jp get 0, 1, 0, 2. A failed delay call leaves delay 0, and an SDK
     * error on the list itself leaves the previous proxyEntries untouched.
     */
    private void refreshProxies() {

        PriorityTaskManager.getInstance().submit(new PriorityTask(TaskPriority.NORMAL) {
            @Override
            public void run() {
                try {
                    List<Proxy> mProxyList = vsdk.getProxyList();
                    EsLog.d(TAG, "mProxyList===" + mProxyList.size());
                    if (mProxyList != null && !mProxyList.isEmpty()) {
                        List<ProxyEntry> entries = new ArrayList<>();
                        clearCounts(countryCounts);//清空上一次次数
                        for (int i = 0; i < mProxyList.size(); i++) {
                            Proxy proxy = mProxyList.get(i);
                            ProxyEntry entry = new ProxyEntry();
                            entry.setProxy(proxy);
                            long proxyDelay = 0;
                            try {
                                proxyDelay = vsdk.getProxyDelay(proxy);
                            } catch (SDKErrorException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            entry.setDelay(proxyDelay);
                            // 获取proxy的country属性，即国度代码
                            String country = proxy.countryCode;
                            int count;
                            // 检查这个国度是否已经存在于countryCounts中
                            if (countryCounts.containsKey(country)) {
                                // 如果存在，获取当前尾数并加1
                                count = countryCounts.get(country) + 1;
                            } else {
                                // 如果不存在，尾数从0开始
                                count = 0;
                            }
                            EsLog.d(TAG,"proxy.country===" + proxy.country
                                    + "countrysize===" + count
                                    + "====proxyDelay===" + proxyDelay + "ip=====" + proxy.ip);
                            countryCounts.put(country, count);
                            entry.setCount(count);
                            entries.add(entry);
                        }
                        proxyEntries.clear();
                        proxyEntries.addAll(entries);

                        try {
                            // Sorts by ascending delay; entries whose delay stayed 0 or -1
                            // (measurement failed) come after measured ones.
                            Collections.sort(proxyEntries, (t1, t2) -> compareByDelay(t1, t2));
                        } catch (Exception ignored) {

                        }

                        // After sorting, the fastest entry is marked selected, which the adapter
                        // draws with a check mark.
                        if (proxyEntries != null && proxyEntries.size() > 0) {
                            proxyEntries.get(0).setSelected(true);
                        }

                        proxiesReady = true;

                        // autoLink may show a Toast, so it is posted to the main thread instead of
                        // running on this worker.
                        AdEventTracker.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (proxyEntries != null && proxyEntries.size() > 0) {
                                    autoLink(proxyEntries.get(0).getProxy());
                                }
                            }
                        });
                    }

                } catch (SDKErrorException e) {
                    EsLog.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }, ThreadType.NORMAL_THREAD);
    }

    private void clearCounts(HashMap<String, Integer> countryCounts) {
        countryCounts.clear();
    }

    //----------------------------------------连接 和 断开--------------------------------------------------
    private void autoLink(Proxy proxy) {
        // Acts only when the VPN_AUTO_LINK preference is on. If there is no remaining traffic
        // (VPN_REMAIN_LONG at 0 or below, as stored by queryDataUsage) and no VPNSUBSUCCESS flag,
        // it shows a toast instead. Otherwise it connects only while connectState is -1, its
        // initial value, or 4 or more.
        if (PreferenceHelper.getInstance().getBoolean("VPN_AUTO_LINK", false)) {
            ReportService.reportEvent("vpn_auto_link", "1");
            //获取剩余流量
            long usedStorageSize = PreferenceHelper.getInstance().getLong("VPN_REMAIN_LONG", 0);
            boolean VPNSUBSUCCESS = PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false);
            if (usedStorageSize <= 0 && !VPNSUBSUCCESS) {
                Toast.makeText(application, application.getResources().getString(R.string.vpn_flow_insufficient), Toast.LENGTH_SHORT).show();
            } else {
                if (connectState == -1 || connectState >= 4) {
                    connect(proxy);
                }
            }
        }

    }

    /**
     * Shows a toast and returns when offline, and ignores a null proxy. The callback is installed
     * before connecting so that state changes from this attempt reach stateChanged. Errors are
     * only logged, except that one whose text contains "105" gets the same toast as the callback's
     * "105" message.
     */
    public void connect(Proxy proxy) {

        if (!AdEventTracker.isNetworkAvailable(application)) {
            Toast.makeText(application, application.getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        } else {
            if (proxy != null) {
                try {
                    vsdk.setServiceCallBack(callBack);
                    vsdk.connect(proxy);
                } catch (SDKErrorException e) {
                    if (e.toString().contains("105")) {
                        Toast.makeText(application, application.getResources().getString(R.string.vpn_vip_connect_timeout), Toast.LENGTH_SHORT).show();
                    }
                    EsLog.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Errors are only printed; connectState changes only through the SDK callback, not here.
     */
    public void disconnect(Proxy proxy) {
        try {
            vsdk.disConnect(proxy);
        } catch (SDKErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTING mode runs this on the poster's thread, so connect and disconnect run there too, and
     * unknown titles are ignored. "getdata" answers with the current state and, once proxiesReady
     * is set, the live proxyEntries list. "autoconnect" does nothing when the callback last
     * reported state 2.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onProxyEvent(ProxyEntry proxy) {
        if (proxy == null) {
            return;
        }
        String title = proxy.getTitle();
        EsLog.d(TAG,"title==" + title);
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (title.equals("connect")) {
            connect(proxy.getProxy());
        } else if (title.equals("disconnect")) {
            disconnect(proxy.getProxy());
        } else if (title.equals("getdata")) {
            EsLog.d(TAG,"statusType==" + connectState + "datas==" + proxyEntries.size());
            VpnInviteInfo vpnInviteInfo = new VpnInviteInfo();
            vpnInviteInfo.setState(connectState);
            if (proxiesReady) {
                vpnInviteInfo.setItems(proxyEntries);
            } else {
                vpnInviteInfo.setItems(new ArrayList<>());
            }
            vpnInviteInfo.setTitle("getdata");
            EventBusUtils.post2(vpnInviteInfo);
        } else if (title.equals("autoconnect")) {

            if (proxiesReady && proxyEntries != null && proxyEntries.size() > 0) {
                if (connectState != 2) {
                    autoLink(proxyEntries.get(0).getProxy());
                }
            }
        }

    }

    /**
     * Runs queryDataUsage on a worker so that onCreate does not wait on the SDK.
     */
    private void startDataUsageQuery() {

        PriorityTaskManager.getInstance().submit(new PriorityTask(TaskPriority.NORMAL) {
            @Override
            public void run() {
                queryDataUsage();
            }

        }, ThreadType.NORMAL_THREAD);

    }

    /**
     * Sums amount over all products and stores both a formatted string (VPN_REMAIN) and the raw
     * total (VPN_REMAIN_LONG, read by autoLink). For example, amounts 1024 and 2048 store 3072,
     * and an empty product list stores 0. On any caught error nothing is written and earlier
     * values stay.
     */
    private void queryDataUsage() {

        try {
            List<Product> products = vsdk.getDataUsage();
            long total = 0;
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                total += product.amount;
                EsLog.d(TAG, "productmsg===" + product.toString());
            }

            String s = AdEventTracker.formatFileSize(total);
            PreferenceHelper.getInstance().put("VPN_REMAIN", s);
            PreferenceHelper.getInstance().put("VPN_REMAIN_LONG", total);

        } catch (JSONException e) {
            EsLog.d(TAG, e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            EsLog.d(TAG, e.toString());
            e.printStackTrace();
        } catch (SDKErrorException e) {
            EsLog.d(TAG, e.toString());
            e.printStackTrace();
        }

    }

    private void loadCountries(String lat, String lng, int size) {

        startTime = System.currentTimeMillis();

        PriorityTaskManager.getInstance().submit(new PriorityTask(TaskPriority.NORMAL) {

            int counter = 0;
            private double startLat;
            private double startLng;
            private double distance;

            @Override
            public void run() {

                try {
                    List<Country> mCountryList = vsdk.getCountryList();
                    // With both coordinates present they are parsed once for all distance calls;
                    // otherwise countries are shuffled and every distance below is 0.
                    if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                        startLat = Double.valueOf(lat);
                        startLng = Double.valueOf(lng);
                        EsLog.d(TAG, startLat + "pp" + startLng);
                    } else {
                        Collections.shuffle(mCountryList);
                    }

                    List<CountryDistance> temps = new ArrayList<>();

                    for (int i = 0; i < mCountryList.size(); i++) {

                        Country country = mCountryList.get(i);
                        CountryDistance entry = new CountryDistance();
                        entry.setCountry(country);
                        // Distance is computed only when both the country's and the user's
                        // coordinates are present; any missing one gives 0, which sorts ahead of
                        // real distances.
                        if (!TextUtils.isEmpty(country.lat) && !TextUtils.isEmpty(country.lng)
                                && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                            distance = GeoDistance.calculateDistance(startLat, startLng, Double.valueOf(country.lat), Double.valueOf(country.lng));
                        } else {
                            distance = 0;
                        }

                        entry.setDistance(distance);
                        temps.add(entry);
                    }
                    countryDistances.clear();
                    countryDistances.addAll(temps);
                    try {
                        Collections.sort(countryDistances, (t1, t2) -> compareByDistance(t1, t2));
                    } catch (Exception ignored) {

                    }

                    // Groups proxies by country in ranked order, keeping SDK order within a
                    // country, and leaves out proxies whose code matches no listed country. For
                    // example, ranked countries sg, jp with proxies jp1, sg1, jp2 give sg1, jp1,
                    // jp2.
                    List<Proxy> proxyList = vsdk.getProxyList();
                    List<Proxy> temp = new ArrayList<>();
                    for (int i = 0; i < countryDistances.size(); i++) {
                        Country country = countryDistances.get(i).getCountry();
                        for (int k = 0; k < proxyList.size(); k++) {
                            Proxy proxy = proxyList.get(k);
                            if (country.countryCode.equals(proxy.countryCode)) {
                                temp.add(proxy);
                            }
                        }
                    }

                    sortedProxies.clear();
                    sortedProxies.addAll(temp);
                    selectProxies(sortedProxies, size);
                } catch (SDKErrorException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }

            }

            // Orders by ascending distance; equal distances return -1, never 0.
            private static int compareByDistance(CountryDistance t1, CountryDistance t2) {
                if (t1.getDistance() - t2.getDistance() > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }, ThreadType.NORMAL_THREAD);

    }

    // 按延迟从小到大排序; an entry whose delay stayed 0 or -1 (measurement failed) sorts after measured ones
    static int compareByDelay(ProxyEntry t1, ProxyEntry t2) {
        // Non-positive delays become Long.MAX_VALUE, so delays 120, 0 and 80 sort as 80, 120, 0.
        long d1 = t1.getDelay() > 0 ? t1.getDelay() : Long.MAX_VALUE;
        long d2 = t2.getDelay() > 0 ? t2.getDelay() : Long.MAX_VALUE;
        if (d1 > d2) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * 测速 countSize
     */
    private void selectProxies(List<Proxy> mProxyList, int countSize) {
        // Measures only the first countSize proxies, which come from the nearest countries, and
        // sorts those by delay. It then appends the rest unmeasured, with delay 0, in distance
        // order. With 15 proxies and countSize 10, entries 0–9 are the sorted measured ones and
        // 10–14 the tail. A failed delay call sorts to the end of the measured part, still ahead
        // of the tail.
        EsLog.d(TAG, "mProxyList===" + mProxyList.size());
        if (mProxyList != null && !mProxyList.isEmpty()) {
            List<ProxyEntry> entries = new ArrayList<>();
            clearCounts(countryCounts);//清空上一次次数
            for (int i = 0; i < Math.min(countSize, mProxyList.size()); i++) {
                Proxy proxy = mProxyList.get(i);
                ProxyEntry entry = new ProxyEntry();
                entry.setProxy(proxy);
                long proxyDelay = 0;
                try {
                    proxyDelay = vsdk.getProxyDelay(proxy);
                } catch (SDKErrorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                entry.setDelay(proxyDelay);
                // 获取proxy的country属性，即国度代码
                String country = proxy.countryCode;
                int count;
                // 检查这个国度是否已经存在于countryCounts中
                if (countryCounts.containsKey(country)) {
                    // 如果存在，获取当前尾数并加1
                    count = countryCounts.get(country) + 1;
                } else {
                    // 如果不存在，尾数从0开始
                    count = 0;
                }
                countryCounts.put(country, count);
                entry.setCount(count);
                entries.add(entry);
            }
            proxyEntries.clear();
            proxyEntries.addAll(entries);

            try {
                Collections.sort(proxyEntries, (t1, t2) -> compareByDelay(t1,t2));
            } catch (Exception ignored) {

            }

            // countryCounts is not cleared between the two loops, so ordinals in the tail continue
            // from those given in the measured part.
            if (mProxyList.size() > countSize) {
                for (int i = countSize; i < mProxyList.size(); i++) {
                    Proxy proxy = mProxyList.get(i);
                    ProxyEntry entry = new ProxyEntry();
                    entry.setProxy(proxy);
                    entry.setDelay(0L);
                    // 获取proxy的country属性，即国度代码
                    String country = proxy.countryCode;
                    int count;
                    // 检查这个国度是否已经存在于countryCounts中
                    if (countryCounts.containsKey(country)) {
                        // 如果存在，获取当前尾数并加1
                        count = countryCounts.get(country) + 1;
                    } else {
                        // 如果不存在，尾数从0开始
                        count = 0;
                    }
                    countryCounts.put(country, count);
                    entry.setCount(count);
                    proxyEntries.add(entry);
                }
            }

            // Index 0 after the sort is the entry that gets selected and is later passed to
            // autoLink.
            if (proxyEntries != null && proxyEntries.size() > 0) {
                proxyEntries.get(0).setSelected(true);
            }

            proxiesReady = true;
            AdEventTracker.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (proxyEntries != null && proxyEntries.size() > 0) {
                        autoLink(proxyEntries.get(0).getProxy());
                    }
                }
            });
        }

    }


    /**
     * Receives SDK state and traffic reports, possibly off the main thread. Toasts and event
     * reports are posted to the main thread, while connectState is updated and an "updatestate"
     * VpnInviteInfo carrying the state and message is posted on the calling thread.
     */
    private ServiceCallBack callBack = new ServiceCallBack() {
        @Override
        public void stateChanged(int state, String ip, String msg) {
            EsLog.d(TAG, "state: " + state + ", ip: " + ip + ", msg: " + msg);
            CommonUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // 2: 已连接
                    if (state == 2) {
                        Toast.makeText(application, application.getResources().getString(R.string.vpn_link_success), Toast.LENGTH_SHORT).show();
                        ReportService.reportEvent("vpn_connect_succ");
                    } else {
                        // Every state other than 2 is reported as vpn_connect_fail, together with
                        // the state and message.
                        ReportService.reportEvent("vpn_connect_fail", state + " " + msg);
                    }

                    // Messages "105", "108" and "109" reuse the toasts that connect shows for its
                    // error path and for a missing network.
                    if (!TextUtils.isEmpty(msg)) {

                        if (msg.equals("105")) {
                            Toast.makeText(application, application.getResources().getString(R.string.vpn_vip_connect_timeout), Toast.LENGTH_SHORT).show();
                        } else if (msg.equals("108") || msg.equals("109")) {
                            Toast.makeText(application, application.getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            });
            // Stored before the broadcast, so receivers of "updatestate" that read connectState
            // see the new value.
            connectState = state;
            VpnInviteInfo vpnInviteInfo = new VpnInviteInfo();
            vpnInviteInfo.setTitle("updatestate");
            vpnInviteInfo.setState(connectState);
            vpnInviteInfo.setLabel(msg);
            EventBusUtils.post2(vpnInviteInfo);
        }

        // Traffic figures are only logged; nothing here stores them.
        @Override
        public void trafficUpdated(long upSpeed, long downSpeed, long upSum, long downSum) {
            EsLog.d(TAG, "txRate: " + upSpeed + ", rxRate: " + downSpeed
                    + ", txTotal: " + upSum + " rxTotal: " + downSum);
        }
    };

}
