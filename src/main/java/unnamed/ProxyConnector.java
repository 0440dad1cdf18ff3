/*
 * Fetches proxy data from a remote API, connects an Android client to a chosen proxy server, and
 * watches that connection. The country, server and packet methods make blocking okhttp calls to
 * endpoints under the vbox.vpn.url base. They turn a JSON envelope of msg, code and data into
 * model objects and signal most failures as an SDKErrorException carrying a code string. connect
 * and connectWithTimeout ask the server for connection details asynchronously, save them as the
 * active profile, start the service through the host binder and ServiceManager, and then arm the
 * latency watchdog in startTimer. The fields proxy, port and password are written by connect and
 * later read by report, the watchdog and cancelConnect, so those depend on connect having run
 * first; service state and traffic come back through stateListener, which forwards them to the
 * registered ServiceCallBack and files reports.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.os.SystemClock;

import com.caltavik.auro.vsdk.AuroVSDK;
import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.listener.ServiceCallBack;
import com.caltavik.auro.vsdk.vpn.Country;
import com.caltavik.auro.vsdk.vpn.Product;
import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyConnector implements HostBinder.ServiceHost {
    /**
     * Log tag used by every AppLog call in this class; the anonymous callbacks reach it through
     * getTag.
     */
    public static final String TAG = "o";
    // 上下文
    public Context context;
    // 代理参数
    public String password;
    /**
     * The remote port and the password on the line above come from the data object of a successful
     * connect/intend reply. cancelConnect sends both back, and it returns without sending anything
     * while password is still null.
     */
    public int port;
    /**
     * Server chosen by the last connect or connectWithTimeout call. The watchdog passes its ip to
     * the callback, report sends it with every event, and cancelConnect returns early while it is
     * null.
     */
    public Proxy proxy;
    /**
     * Content type of the JSON bodies that report posts.
     */
    public static final okhttp3.MediaType JSON_TYPE = okhttp3.MediaType.parse("application/json; charset=utf-8");

    static {
        // 解析 text/html 媒体类型，结果未使用
        okhttp3.MediaType.parse("text/html; charset=utf-8");
    }

    /**
     * Stays -1 until parseProducts or getPackets runs, then holds the sum of the remaining _amount
     * of all type-1 products.
     */
    public long totalAmount = -1;//总通信量
    /**
     * Stays -1 until parseProducts or getPackets runs, then holds the latest product due time
     * moved onto the SystemClock.elapsedRealtime scale.
     */
    public long dueTime = -1;//有效时间
    /**
     * Client listener; every use is null-checked, and the error and connect reports in the
     * watchdog and connect paths are sent only while it is set.
     */
    public ServiceCallBack callBack;//回调函数
    /**
     * Holds the single-shot watchdog; startTimer cancels and replaces it on every call, and
     * cancelConnect cancels it.
     */
    public Timer timer;
    /**
     * Consecutive failed watchdog checks; a successful measurement resets it to 0, and the
     * watchdog stops the service once a failure finds it at 3 or more.
     */
    public int retryCount;
    /**
     * Holds the most recent state value passed to stateListener.stateChanged; the delayed latency
     * report is only sent while it still equals 2.
     */
    public int failCount;

    /**
     * Keeps the context for connectivity checks, SDK singleton lookups and PrefsStore; the context
     * must yield an Application from getApplicationContext, since every request casts it. The
     * counters start at 0 and timer holds an unscheduled Timer until startTimer replaces it.
     */
    public ProxyConnector(Context context) {
        this.context = context;
        new SdkConfig("YOUR_SDK_KEY");
        retryCount = 0;
        failCount = 0;
        timer = new Timer();
    }

    /**
     * Static accessor so the anonymous callbacks below log under the same tag.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Set this before connecting: the initial state 0 and the connect report are only sent when a
     * callback exists at that moment.
     */
    public void setCallBack(ServiceCallBack callBack) {
        this.callBack = callBack;

    }

    /**
     * 服务连接断开回调方法
     */
    @Override
    public void binderDied() {
        // The recovery work is posted to the ServiceManager handler and runs there, not on the
        // caller's thread. The steps run in a fixed order: disconnect the host binder, run
        // ProcessCleaner.clean, then connect again.
        ServiceManager.INSTANCE.getHandler().post(new Runnable() {
            @Override
            public void run() {
                //服务已断开
                getHostBinder().disconnect();
                ProcessCleaner.INSTANCE.clean();
                getHostBinder().connect();
            }
        });
    }


    /**
     * 开启timer获取连接状态
     */
    public final void startTimer() {
        // Each call drops any pending check and schedules exactly one new one 55 000 ms later. The
        // task reschedules itself by calling startTimer, so checks repeat every 55 s while they
        // keep succeeding. trafficUpdated also calls this, which pushes the next check back on
        // every update.
        AppLog.log(TAG, "setmTimer" + retryCount);
        if (null != timer) {
            try {
                // An exception from cancel is only logged, so that a replacement Timer is still
                // created below.
                timer.cancel();
            } catch (Exception e) {
                AppLog.log(TAG, e.getMessage());
            }
        }
        timer = null;
        // A fresh Timer is required because a cancelled java.util.Timer rejects new tasks with
        // IllegalStateException.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                AppLog.log(getTag(), "timer.start" + retryCount);
                try {
                    // The code treats -1 as a failed check. The probe URL can be overridden with
                    // the vbox.time.url system property.
                    long time = new LatencyTester().measure(context, System.getProperty("vbox.time.url", "https://www.google.com"));
                    AppLog.log(getTag(), "timer:" + time);
                    if (time == -1) {
                        // Trace from retryCount 0: the first three -1 results raise it to 1, 2 and
                        // 3 and reschedule. The fourth failure in a row finds 3 and ends the
                        // session, about 4 × 55 s = 220 s after the schedule began.
                        if (retryCount >= 3) {
                            AppLog.log(getTag(), "stop2");
                            if (null != callBack) {
                                // State 5 goes to the client with the current proxy ip and an
                                // empty detail, and the same is reported; both need a callback,
                                // while ServiceManager.stop runs either way.
                                callBack.stateChanged(5, proxy.ip, "");
                                report(Constants.REPORT_ERROR, "5", "");
                            }
                            ServiceManager.INSTANCE.stop();
                        } else {
                            retryCount++;
                            startTimer();
                        }
                    } else {
                        // A good measurement clears the failure streak and schedules the next
                        // check.
                        retryCount = 0;
                        startTimer();
                    }
                } catch (SDKErrorException e) {
                    // Only the codes 108 and 109 count toward the retry limit, and on the final
                    // failure the code becomes the state 5 detail. For any other code nothing
                    // reschedules, so no further check runs until startTimer is called again.
                    if (e.getMessage().equals("108") || e.getMessage().equals("109")) {
                        AppLog.log(getTag(), e.getMessage());
                        if (retryCount >= 3) {
                            if (null != callBack) {
                                callBack.stateChanged(5, proxy.ip, e.getMessage());
                                report(Constants.REPORT_ERROR, "5", e.getMessage());
                            }
                            ServiceManager.INSTANCE.stop();
                        } else {
                            retryCount++;
                            startTimer();
                        }
                    }
                    e.printStackTrace();
                }
            }
        };
        // 55 * 1 * 1000 = 55 000 ms. schedule(task, delay) runs the task once; repetition comes
        // only from the task calling startTimer again.
        timer.schedule(task, 55 * 1 * 1000);
    }

    //region 获取国家列表
    /**
     * 获取国家列表
     */
    public List<Country> getCountries() throws SDKErrorException {
        // Blocking call through execute, so callers must stay off the Android main thread, where
        // network access throws NetworkOnMainThreadException. Two checks fail fast before any
        // request: no active network throws 108, and ProxyGuard.isBlocked throws 110.
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }

        if (ProxyGuard.isBlocked()) {
            throw new SDKErrorException(
                    "110");
        }

        // uid and com are read from the SDK singleton and appended by
        // RequestBuilder.buildQueryString. The base address is the default unless the vbox.vpn.url
        // system property is set.
        Map<String, String> args = new HashMap<>();
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());
        StringBuilder params = new StringBuilder();
        params.append(System.getProperty("vbox.vpn.url", "https://api.tunnelhub.example") + "/open/api/v1/country/list");
        params.append(RequestBuilder.buildQueryString(context, args));

        AppLog.log(TAG, "API REQUEST: " + params.toString());
        okhttp3.OkHttpClient client = createDefaultClient();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(params.toString())
                .build();
        okhttp3.Call call = client.newCall(request);
        okhttp3.Response response = null;
        try {
            // A transport failure from execute becomes 109, and a reply without a 2xx status
            // becomes 105 just below.
            response = call.execute();
        } catch (IOException e) {
            throw new SDKErrorException("109");
        }
        if (response == null || !response.isSuccessful()) {
            throw new SDKErrorException("105");
        }
        String json = null;
        try {
            // Reading the body can still fail mid-stream; that case is also thrown as 109.
            json = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKErrorException("109");
        }
        // The raw body is logged only while AppFlags.debugEnabled is set.
        if (AppFlags.debugEnabled) {
            AppLog.log(TAG, "RESPONSE: " + json);
        }
        List<Country> serverList = new ArrayList<Country>();
        JSONObject result = null;
        try {
            // A parse failure leaves result null, which is reported below as 105.
            result = new JSONObject(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == null) {
            throw new SDKErrorException("105");
        }
        try {
            // Envelope rule shared by the list methods: msg must equal OK, otherwise the server's
            // own code string is thrown. An OK reply with an empty data array throws 101.
            // SDKErrorException is not a JSONException, so these throws pass through the catch
            // below to the caller.
            if (!"OK".equals(result.getString("msg"))) {
                throw new SDKErrorException(result.getString("code"));
            } else {
                JSONArray array = result.getJSONArray("data");
                if (null == array || array.length() == 0) {
                    throw new SDKErrorException("101");
                }
                // Each array entry becomes one Country with its text fields lowercased. Missing
                // LV0 or LV1 counts default to 0 through optInt.
                for (int j = 0; j < array.length(); j++) {
                    JSONObject item = array.getJSONObject(j);
                    Country ping = new Country();
                    ping.country = item.optString("country").toLowerCase();
                    ping.countryCode = item.optString("countryCode").toLowerCase();
                    ping.freeProxyNum = item.optInt("LV0", 0);
                    ping.vipProxyNum = item.optInt("LV1", 0);
                    ping.lat = item.optString("lat").toLowerCase();
                    ping.lng = item.optString("lng").toLowerCase();
                    serverList.add(ping);
                }
            }
        } catch (JSONException e) {
            // A missing msg, code or data key, or an entry that is not an object, is only printed
            // here; the method then returns the countries parsed before the error, possibly none.
            e.printStackTrace();
        }
        return serverList;
    }
    //endregion

    //region 获取所有服务列表
    /**
     * 获取所有服务列表ip
     */
    public List<Proxy> getServers() throws SDKErrorException {
        // Same preconditions, error codes and envelope handling as getCountries, sent to the
        // server list endpoint with only uid and com and no country arguments.
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }

        if (ProxyGuard.isBlocked()) {
            throw new SDKErrorException(
                    "110");
        }

        Map<String, String> args = new HashMap<>();
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());
        StringBuilder params = new StringBuilder();
        params.append(System.getProperty("vbox.vpn.url", "https://api.tunnelhub.example") + "/open/api/v1/server/list");
        params.append(RequestBuilder.buildQueryString(context, args));

        AppLog.log(TAG, "API REQUEST: " + params.toString());
        okhttp3.OkHttpClient client = createDefaultClient();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(params.toString())
                .build();
        okhttp3.Call call = client.newCall(request);
        okhttp3.Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            throw new SDKErrorException("109");
        }
        if (response == null || !response.isSuccessful()) {
            throw new SDKErrorException("105");
        }
        String json = null;
        try {
            json = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKErrorException("109");
        }
        if (AppFlags.debugEnabled) {
            AppLog.log(TAG, "RESPONSE: " + json);
        }
        List<Proxy> proxyList = new ArrayList<Proxy>();
        JSONObject result = null;
        try {
            result = new JSONObject(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == null) {
            throw new SDKErrorException("105");
        }
        try {
            if (!"OK".equals(result.getString("msg"))) {
                throw new SDKErrorException(result.getString("code"));
            } else {
                JSONArray array = result.getJSONArray("data");
                if (null == array || array.length() == 0) {
                    throw new SDKErrorException("101");
                }
                // Each entry becomes a Proxy. country, city, countryCode and ip are lowercased,
                // lat and lng are kept as sent, and a missing level defaults to 0.
                for (int j = 0; j < array.length(); j++) {
                    JSONObject item = array.getJSONObject(j);
                    Proxy ping = new Proxy();
                    ping.country = item.optString("country").toLowerCase();
                    ping.city = item.optString("city").toLowerCase();
                    ping.countryCode = item.optString("countryCode").toLowerCase();
                    ping.ip = item.optString("ip").toLowerCase();
                    ping.lat = item.optString("lat");
                    ping.lng = item.optString("lng");
                    ping.level = item.optInt("level", 0);
                    proxyList.add(ping);
                }
            }
        } catch (JSONException e) {
            // As in getCountries, a JSON error returns the servers parsed before it rather than
            // throwing.
            e.printStackTrace();
        }
        return proxyList;
    }
    //endregion

    //region 取消连接
    /**
     * 取消连接
     */
    public void cancelConnect() throws SDKErrorException {
        // Teardown comes first and does not depend on the network: the service stops and the
        // watchdog is cancelled before the network check. Even a 108 throw therefore leaves the
        // session stopped.
        ServiceManager.INSTANCE.stop();
        if (null != timer) {
            timer.cancel();
        }
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }

        AppLog.log(TAG, "API Connext ");
        Map args = new HashMap<>();
        Proxy server = proxy;
        String ts = String.valueOf(System.currentTimeMillis());
        // Nothing is sent unless a connect has supplied the proxy, its ip and the password; each
        // of these early returns is silent.
        if (server == null) {
            return;
        }
        if (password == null) {
            return;
        }
        if (server.ip == null) {
            return;
        }

        // This map only feeds the signature. It stores port as an Integer while the form sends
        // String.valueOf(port). The same ts string goes into both the map and the form.
        args.put("args.ip", server.ip);
        args.put("args.code", server.countryCode);
        args.put("args.password", password);
        args.put("args.port", port);
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());
        args.put("args.ts", ts);
        // _sign is computed by RequestBuilder.signParams from the map above, and the form then
        // repeats each signed field as plain text.
        okhttp3.FormBody formBody = new okhttp3.FormBody.Builder()
                .add("_sign", RequestBuilder.signParams(context, args))//认证信息
                .add("args.ip", server.ip)//ip
                .add("args.code", server.countryCode)//国家缩写
                .add("args.password", password)//密码
                .add("args.port", String.valueOf(port))//端口号
                .add("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid())//用户id
                .add("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom())//用户com
                .add("args.ts", ts)//时间戳
                .build();
        StringBuilder params = new StringBuilder();
        params.append(System.getProperty("vbox.vpn.url", "https://api.tunnelhub.example") + "/open/api/v1/server/connect/cancel");
        AppLog.log(TAG, "API REQUEST: " + params.toString());

        okhttp3.OkHttpClient client = createDefaultClient();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(params.toString()).post(formBody).build();
        okhttp3.Call call = client.newCall(request);
        // Sent asynchronously and never awaited. The reply is only closed to release the
        // connection, and a failure is ignored, so the caller learns nothing about the server
        // side.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response resp) throws IOException {
                resp.close();
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException error) {

            }
        });

    }
    //endregion

    @Nullable
    @Override
    public StateCallbacks getStateListener() {
        // Returns the same listener instance that attachListener registers.
        return stateListener;
    }

    @NotNull
    @Override
    public HostBinder getHostBinder() {
        // Delegates to HostBinder.ServiceHost.HostHelper; binderDied and both connect paths go
        // through it for connect and disconnect.
        return HostBinder.ServiceHost.HostHelper.getHostBinder(this);
    }

    @Nullable
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void attachListener(@NotNull ListenerRegistry listenerRegistry) {
        try {
            // Registers stateListener so that service states and traffic counters reach this
            // class; a RemoteException is only printed.
            listenerRegistry.registerListener(stateListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onDetached() {

    }

    /**
     * Builds a new client on every call, with a 20 s connect timeout and a 30 s read timeout.
     * Every request in this class uses it except connectWithTimeout.
     */
    public final okhttp3.OkHttpClient createDefaultClient() {
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        client = client.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
        return client;
    }

    /**
     * 创建OkHttpClient
     */
    public final okhttp3.OkHttpClient createClient(int connectTimeOut, int readTimeOut) {
        // Both arguments are in seconds; connectWithTimeout is the only caller here.
        int connectTimeout = connectTimeOut;
        int readTimeout = readTimeOut;
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        client = client.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS).build();
        return client;
    }

    //region 获取国家服务列表
    /**
     * 获取国家服务列表ip
     */
    public List<Proxy> getServersByCountry(Country country) throws SDKErrorException {
        // Blocking like getCountries, with the same 108 and 110 checks. country must not be null,
        // because its name and code are read into args.cn and args.cc.
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }

        if (ProxyGuard.isBlocked()) {
            throw new SDKErrorException(
                    "110");
        }

        Map<String, String> args = new HashMap<>();
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());// 用户id
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());// 用户com
        args.put("args.cn", country.country);// 国家名称
        args.put("args.cc", country.countryCode);// 国家缩写
        StringBuilder params = new StringBuilder();
        // Same endpoint as getServers; the request differs only by the added cn and cc arguments.
        params.append(System.getProperty("vbox.vpn.url", "https://api.tunnelhub.example") + "/open/api/v1/server/list");
        params.append(RequestBuilder.buildQueryString(context, args));

        AppLog.log(TAG, "API REQUEST: " + params.toString());
        okhttp3.OkHttpClient client = createDefaultClient();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(params.toString())
                .build();
        okhttp3.Call call = client.newCall(request);
        okhttp3.Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            throw new SDKErrorException("109");
        }
        if (response == null || !response.isSuccessful()) {
            throw new SDKErrorException("105");
        }
        String json = null;
        try {
            json = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw new SDKErrorException("109");
        }
        if (AppFlags.debugEnabled) {
            AppLog.log(TAG, "RESPONSE: " + json);
        }
        List<Proxy> proxyList = new ArrayList<Proxy>();
        JSONObject result = null;
        try {
            result = new JSONObject(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == null) {
            throw new SDKErrorException("105");
        }
        try {
            // Envelope rules match getCountries: non-OK throws the server code, empty data throws
            // 101, and a JSON error returns the partial list.
            if (!"OK".equals(result.getString("msg"))) {
                throw new SDKErrorException(result.getString("code"));
            } else {
                JSONArray array = result.getJSONArray("data");
                if (null == array || array.length() == 0) {
                    throw new SDKErrorException("101");
                }
                for (int j = 0; j < array.length(); j++) {
                    JSONObject item = array.getJSONObject(j);
                    Proxy ping = new Proxy();
                    ping.country = item.optString("country").toLowerCase();// 国家名称
                    ping.city = item.optString("city").toLowerCase();// 城市名称
                    ping.countryCode = item.optString("countryCode").toLowerCase();// 国家缩写
                    ping.ip = item.optString("ip").toLowerCase();// ip
                    ping.lat = item.optString("lat");// 纬度
                    ping.lng = item.optString("lng");// 经度
                    ping.level = item.optInt("level", 0);// 等级
                    proxyList.add(ping);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return proxyList;
    }
    //endregion

    //region 上报连接事件
    /**
     * 上报连接事件
     *
     * @param stage：上报类型
     * @param level：状态
     * @param detail：详情
     */
    public final void report(final String stage, final String level, final String detail) {
        // The work runs on a new thread, so callers such as the watchdog, okhttp callbacks and
        // stateListener only start it and never wait. RequestBuilder.buildErrorReport builds the
        // payload from the stage, the current proxy, the level and the detail.
        AppLog.log(TAG, "report," + stage);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    okhttp3.OkHttpClient client = createDefaultClient();
                    Object payload = RequestBuilder.buildErrorReport(context, stage, proxy, level, detail);
                    String s = payload.toString();
                    // An empty payload string means nothing is sent for this event.
                    if (s.equals("")) {
                        return;
                    }
                    okhttp3.RequestBody body = okhttp3.RequestBody.create(JSON_TYPE, s);
                    // Posted as JSON to /api/s. The vbox.vpn.url property that moves the API base
                    // also moves this address; only the default host differs.
                    okhttp3.Request request = new okhttp3.Request.Builder()
                            .url(System.getProperty("vbox.vpn.url", "https://s.tunnelhub.example") + "/api/s")
                            .post(body)
                            .build();
                    okhttp3.Call call = client.newCall(request);
                    // Fire-and-forget: responses are just closed, and failures are dropped
                    // silently, as is any exception while building the request.
                    call.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                            response.close();
                        }

                        @Override
                        public void onFailure(okhttp3.Call call, IOException error) {

                        }
                    });

                } catch (Exception e) {

                }
            }
        }).start();
    }
    //endregion

    //region 连接所选server
    public void connect(final Proxy server, final boolean appClone) throws SDKErrorException {
        // Apart from this network check, connect reports failures through callBack rather than by
        // throwing. Each failure sends state 4, then state 6, then an error report with the same
        // detail.
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }
        // proxy is set before the request is sent, so it points at this server even if the connect
        // later fails.
        proxy = server;
        if (null != callBack) {
            // State 0 and a connect report announce the attempt before any request; both need a
            // callback.
            callBack.stateChanged(0, proxy.ip, "");
            report(Constants.REPORT_CONNECT, "0", "0");
        }
        AppLog.log(TAG, "API Connext ");
        Map<String, String> args = new HashMap<>();
        args.put("args.ip", server.ip);
        args.put("args.code", server.countryCode);
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());
        StringBuilder params = new StringBuilder();
        params.append(System.getProperty("vbox.vpn.url", "https://api.tunnelhub.example") + "/open/api/v1/server/connect/intend");
        params.append(RequestBuilder.buildQueryString(context, args));

        AppLog.log(TAG, "API REQUEST: " + params.toString());
        okhttp3.OkHttpClient client = createDefaultClient();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(params.toString())
                .build();
        okhttp3.Call call = client.newCall(request);
        // okhttp runs these callbacks on its own worker thread, so the profile save, service start
        // and startTimer below all happen off the caller's thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                // A non-2xx reply closes the response and reports failure to the callback, like
                // a network failure.
                if (!response.isSuccessful()) {
                    response.close();
                    if (null != callBack) {
                        callBack.stateChanged(4, server.ip, "105");
                        callBack.stateChanged(6, server.ip, "105");
                        report(Constants.REPORT_ERROR, "6", "105");
                    }
                    return;
                }
                // If reading or parsing the body fails, result stays null and is reported as 105
                // through the catch below.
                JSONObject result = null;
                try {
                    result = new JSONObject(response.body().string());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                if (AppFlags.debugEnabled) {
                    AppLog.log(getTag(), "RESPONSE:" + result);
                }
                try {
                    // A null result, from an unreadable or unparsable body, becomes 105 so that it
                    // takes the shared failure path in the catch.
                    if (result == null) {
                        throw new SDKErrorException("105");
                    }
                    // A non-OK reply passes the server's code to both failure states and to the
                    // report without throwing.
                    if (!"OK".equals(result.getString("msg"))) {
                        AppLog.log(getTag(), result.getString("msg"));
                        if (null != callBack) {
                            callBack.stateChanged(4, server.ip, result.getString("code"));
                            callBack.stateChanged(6, server.ip, result.getString("code"));
                            report(Constants.REPORT_ERROR, "6", result.getString("code"));
                        }
                    } else {
                        // optJSONObject returns null for a missing or non-object data field; that
                        // case is thrown as 103.
                        JSONObject data = result.optJSONObject("data");
                        if (data == null) {
                            throw new SDKErrorException("103");
                        }
                        // Reset and save both happen before parseProducts. A missing info, suber,
                        // packets or time key therefore still leaves the new profile saved and
                        // active, with port and password already updated, while the client
                        // receives states 4 and 6.
                        ConnectionStore.INSTANCE.reset();
                        ProfileDaoHolder config = new ProfileDaoHolder();
                        AppLog.log(getTag(), context.getPackageName());
                        // Without appClone the profile sets proxyApps with an individual list of
                        // two package names joined by a newline: this app's own package and one
                        // fixed name. With appClone proxyApps is false and no list is set.
                        if (!appClone) {
                            config.setBypass(false);
                            config.setProxyApps(true);
                            config.setIndividual(
                                    context.getPackageName() + "\n" + "com.example.multiple.accounts.tool.appclone.arm32");
                        } else {
                            config.setBypass(false);
                            config.setProxyApps(false);
                        }
                        config.setHost(server.ip);
                        JSONObject b = data;
                        // port, password and encrypt must all be present in data, or JSONException
                        // leads to states 4 and 6. port and password are also kept in fields for
                        // cancelConnect.
                        port = b.getInt("port");
                        config.setRemotePort(port);

                        password = b.getString("password");
                        AppLog.log(getTag(), "port:" + port);
                        config.setMethod(b.getString("encrypt"));
                        config.setPassword(password);
                        config.setName(server.city);
                        config.setCountryName(server.country);
                        ConnectionStore.INSTANCE.save(config);
                        // The active config is selected by the id read from the profile after it
                        // has been saved.
                        ConfigRepository.INSTANCE.setActiveConfig(config.getId());

                        // The packets under info.suber refresh totalAmount and dueTime, using the
                        // reply's time field as the server's current time.
                        parseProducts(
                                result.getJSONObject("info").getJSONObject("suber").getJSONArray("packets"),
                                result.getLong("time"));

                        // Start order: bind through the host binder, start the service, then arm
                        // the 55 s watchdog.
                        getHostBinder().connect();
                        ServiceManager.INSTANCE.start();
                        startTimer();
                    }
                } catch (JSONException | SQLException | SDKErrorException e) {
                    if (null != callBack) {
                        callBack.stateChanged(4, server.ip, e.getMessage());
                        callBack.stateChanged(6, server.ip, e.getMessage());
                        report(Constants.REPORT_ERROR, "6", e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException error) {
                // A transport failure follows the same state 4, state 6, report sequence as a
                // non-2xx reply, with 105 as the detail.
                if (null != callBack) {
                    callBack.stateChanged(4, server.ip, "105");
                    callBack.stateChanged(6, server.ip, "105");
                    report(Constants.REPORT_ERROR, "6", "105");
                }
            }
        });
    }
    //endregion

    //region 连接所选server
    public void connectWithTimeout(final Proxy server,
                                   final boolean appClone,
                                   int connectTimeOut,
                                   int readTimeOut) throws SDKErrorException {
        // Follows connect step for step, except that the okhttp client uses the caller's connect
        // and read timeouts in seconds instead of 20 and 30.
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }
        proxy = server;
        if (null != callBack) {
            callBack.stateChanged(0, proxy.ip, "");
            report(Constants.REPORT_CONNECT, "0", "0");
        }
        AppLog.log(TAG, "API Connext ");
        Map<String, String> args = new HashMap<>();
        args.put("args.ip", server.ip);
        args.put("args.code", server.countryCode);
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());
        StringBuilder params = new StringBuilder();
        params.append(System.getProperty("vbox.vpn.url", "https://api.tunnelhub.example") + "/open/api/v1/server/connect/intend");
        params.append(RequestBuilder.buildQueryString(context, args));

        AppLog.log(TAG, "API REQUEST: " + params.toString());
        // This line is the only difference from connect: createClient takes the timeouts from the
        // arguments.
        okhttp3.OkHttpClient client = createClient(connectTimeOut, readTimeOut);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(params.toString())
                .build();
        okhttp3.Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    if (null != callBack) {
                        callBack.stateChanged(4, server.ip, "105");
                        callBack.stateChanged(6, server.ip, "105");
                        report(Constants.REPORT_ERROR, "6", "105");
                    }
                    return;
                }
                JSONObject result = null;
                try {
                    result = new JSONObject(response.body().string());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                if (AppFlags.debugEnabled) {
                    AppLog.log(getTag(), "RESPONSE:" + result);
                }
                try {
                    if (result == null) {
                        throw new SDKErrorException("105");
                    }
                    if (!"OK".equals(result.getString("msg"))) {
                        AppLog.log(getTag(), result.getString("msg"));
                        if (null != callBack) {
                            callBack.stateChanged(4, server.ip, result.getString("code"));
                            callBack.stateChanged(6, server.ip, result.getString("code"));
                            report(Constants.REPORT_ERROR, "6", result.getString("code"));
                        }
                    } else {
                        JSONObject data = result.optJSONObject("data");
                        if (data == null) {
                            throw new SDKErrorException("103");
                        }
                        // As in connect, the store is reset and the profile saved and activated
                        // before the packets are parsed, so a later parse error leaves this
                        // profile active.
                        ConnectionStore.INSTANCE.reset();
                        ProfileDaoHolder config = new ProfileDaoHolder();
                        AppLog.log(getTag(), context.getPackageName());
                        if (!appClone) {
                            config.setBypass(false);
                            config.setProxyApps(true);
                            config.setIndividual(
                                    context.getPackageName() + "\n" + "com.example.multiple.accounts.tool.appclone.arm32");
                        } else {
                            config.setBypass(false);
                            config.setProxyApps(false);
                        }
                        config.setHost(server.ip);
                        JSONObject b = data;
                        port = b.getInt("port");
                        config.setRemotePort(port);

                        password = b.getString("password");
                        AppLog.log(getTag(), "port:" + port);
                        config.setMethod(b.getString("encrypt"));
                        config.setPassword(password);
                        config.setName(server.city);
                        config.setCountryName(server.country);
                        ConnectionStore.INSTANCE.save(config);
                        ConfigRepository.INSTANCE.setActiveConfig(config.getId());

                        // The packet totals are persisted here, before the service starts.
                        parseProducts(
                                result.getJSONObject("info").getJSONObject("suber").getJSONArray("packets"),
                                result.getLong("time"));

                        getHostBinder().connect();
                        ServiceManager.INSTANCE.start();
                        startTimer();
                    }
                } catch (JSONException | SQLException | SDKErrorException e) {
                    if (null != callBack) {
                        callBack.stateChanged(4, server.ip, e.getMessage());
                        callBack.stateChanged(6, server.ip, e.getMessage());
                        report(Constants.REPORT_ERROR, "6", e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException error) {
                if (null != callBack) {
                    callBack.stateChanged(4, server.ip, "105");
                    callBack.stateChanged(6, server.ip, "105");
                    report(Constants.REPORT_ERROR, "6", "105");
                }
            }
        });
    }
    //endregion

    public final boolean isNetworkAvailable(final Context context) {
        // Only the active network is checked; a null NetworkInfo counts as unavailable.
        // getActiveNetworkInfo requires the ACCESS_NETWORK_STATE permission.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
        Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    //region 获取流量包信息
    /**
     * 获取sdk接入方用户的流量包信息
     */
    public List<Product> getPackets(final int type) throws IOException, SDKErrorException, JSONException {
        // Blocking like the list methods, with the same 108 and 110 checks. Unlike them, a non-OK
        // reply throws the fixed code 107 instead of the server's code, and IOException or
        // JSONException from reading or parsing reaches the caller directly.
        if (!isNetworkAvailable(context)) {
            throw new SDKErrorException("108");
        }

        if (ProxyGuard.isBlocked()) {
            throw new SDKErrorException(
                    "110");
        }

        Map<String, String> args = new HashMap<>();
        args.put("args.uid", AuroVSDK.getInstance((Application) context.getApplicationContext()).getuid());
        args.put("args.com", AuroVSDK.getInstance((Application) context.getApplicationContext()).getCom());
        // The type argument is sent as args.state.
        args.put("args.state", String.valueOf(type));
        StringBuilder params = new StringBuilder();
        params.append(System.getProperty("vbox.vpn.url", "https://api.tunnelhub.example") + "/open/api/v1/suber/packet/list");
        params.append(RequestBuilder.buildQueryString(context, args));
        AppLog.log(TAG, "API REQUEST: " + params.toString());

        okhttp3.OkHttpClient client = createDefaultClient();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(params.toString())
                .build();
        okhttp3.Call call = client.newCall(request);

        okhttp3.Response response = null;
        try {
            response = call.execute();
        } catch (IOException e) {
            throw new SDKErrorException("109");
        }
        if (response == null || !response.isSuccessful()) {
            throw new SDKErrorException("105");
        }

        String json = response.body().string();
        if (AppFlags.debugEnabled) {
            AppLog.log(TAG, "RESPONSE: " + json);
        }

        JSONObject result = new JSONObject(json);
        if (!"OK".equals(result.getString("msg"))) {
            throw new SDKErrorException("107");
        }

        JSONArray array = result.getJSONArray("data");
        // An empty packet list writes zero amount and zero due time to PrefsStore before 101 is
        // thrown, so the previously stored totals are replaced.
        if (null == array || array.length() == 0) {
            dueTime = 0;
            totalAmount = 0;
            PrefsStore.getInstance(context).setDataValue(totalAmount);
            PrefsStore.getInstance(context).setDataTime(dueTime);
            throw new SDKErrorException("101");
        }

        // Otherwise parseProducts recomputes the totals from the server time in the reply and
        // persists them.
        return parseProducts(array, result.getLong("time"));
    }
    //endregion

    //Region 解析流量包
    public final List<Product> parseProducts(final JSONArray array, long time) throws JSONException {
        // Both totals are reset to 0 first. A null or empty array returns at once, leaving the
        // fields at 0 but PrefsStore unchanged.
        List<Product> productList = new ArrayList<Product>();
        totalAmount = 0;
        dueTime = 0;
        if (null == array || array.length() == 0) {
            return productList;
        }
        for (int j = 0; j < array.length(); j++) {
            JSONObject item = array.getJSONObject(j);
            Product product = new Product();
            product.id = item.optInt("pid");
            product.name = item.optString("product").toLowerCase();
            product.state = item.optInt("state");
            product.type = item.optInt("type");
            // Type 1 products are counted by amount: total takes amount, product.amount takes the
            // remaining _amount, and only the remaining part is added to totalAmount. Their times
            // are set to -1 and they skip the due-time step.
            if (product.type == 1) {// 流量包
                product.total = item.optLong("amount");
                product.amount = item.optLong("_amount");
                product.startTime = -1;
                product.dueTime = -1;
                totalAmount += product.amount;
                productList.add(product);
                continue;
            }
            // Every other type must carry startTime and dueTime, since getLong throws if either is
            // missing; only the latest dueTime across these products is kept.
            product.startTime = item.getLong("startTime");
            product.dueTime = item.getLong("dueTime");
            if (dueTime < product.dueTime) {// 最终的duetime
                dueTime = product.dueTime;
            }
            productList.add(product);
        }
        // Moves the latest due time from the server clock onto elapsedRealtime, which counts
        // milliseconds. Example: time 1 000 000, latest dueTime 1 360 000 and elapsedRealtime 50
        // 000 give 360 000 + 50 000 = 410 000, i.e. 360 s from now on that clock. With only type-1
        // products dueTime is still 0, and the result is elapsedRealtime minus time.
        dueTime = dueTime - time;
        dueTime = dueTime + SystemClock.elapsedRealtime();
        // Persisted after every non-empty parse, replacing whatever an earlier call stored.
        PrefsStore.getInstance(context).setDataValue(totalAmount);
        PrefsStore.getInstance(context).setDataTime(dueTime);
        return productList;
    }
    //endregion

    public StateCallbacks.ProxyStateListener stateListener = new StateCallbacks.ProxyStateListener() {
        // attachListener registers this listener with the service host; onStart ignores the start
        // time it receives.
        @Override
        public void onStart(long startTime) throws RemoteException {
        }

        @Override
        public void stateChanged(int state, String ip, String error) {
            // Every state is forwarded to the client first, then recorded in failCount so that the
            // delayed task below can tell whether the state has changed since.
            AppLog.log(getTag(), "state:" + state + ",profile:" + ip);
            if (null != callBack) {
                callBack.stateChanged(state, ip, error);
            }
            failCount = state;
            // For state 2, a task runs after 1000 ms and starts a thread that measures latency,
            // trying a second time after a -1. The delay report (level 2, detail 0) goes out only
            // if a measurement is not -1 and failCount is still 2. A different state arriving in
            // the meantime therefore suppresses it. The measured time is only logged.
            if (state == 2) {//接入成功 1秒后上报一次延迟
                DelayedExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                long time = 0;
                                try {
                                    time = new LatencyTester().measure(context, System.getProperty("vbox.time.url", "https://www.google.com"));
                                    if (time == -1) {
                                        time = new LatencyTester().measure(context, System.getProperty("vbox.time.url", "https://www.google.com"));
                                    }
                                    AppLog.log(getTag(), "report delay:" + time);
                                } catch (SDKErrorException e) {
                                    e.printStackTrace();
                                }
                                if (time != -1) {
                                    if(failCount==2) {
                                        report(Constants.REPORT_DELAY, failCount + "", "0");
                                    }
                                }
                            }
                        }).start();
                    }
                }, 1000);
            }
            // States 4 and above are reported as errors, but only with a non-empty error string.
            // Unlike the reports in connect, this one does not depend on callBack being set.
            if (state >= 4) {//接入失败
                if (null != error && !error.equals("")) {
                    report(Constants.REPORT_ERROR, state + "", error);
                }
            }
        }

        @Override
        public void trafficUpdated(long lastActive, long totolBytesRead, long totalBytesWritten, long rxBytes,
                      long txBytes) {
            //更新流量数据
            if (null != callBack) {
                // lastActive is not forwarded; the four byte counters are passed on in the same
                // order.
                callBack.trafficUpdated(totolBytesRead, totalBytesWritten, rxBytes, txBytes);
            }
            // Restarting here cancels the pending check and resets the 55 s countdown, so a
            // watchdog check only fires after 55 s without a traffic update. retryCount is not
            // reset by this call.
            startTimer();
        }
    };

}
