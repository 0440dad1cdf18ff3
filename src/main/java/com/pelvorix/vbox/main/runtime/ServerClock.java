/*
 * Keeps a persisted total of app running time by adding the change in SystemClock.elapsedRealtime
 * between calls, and builds two features on that total. One is timed callbacks for Expiring
 * listeners, posted on a main-thread Handler. The other is per-key timers whose start points live
 * in AppRunTimePrefs. start must be called first, because it initialises the preferences and
 * begins an hourly self-reposting task that also advances the total. Every getCurrentTime call
 * reads and rewrites the stored total, so reading the clock also updates it.
 */
package com.pelvorix.vbox.main.runtime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 基于 elapsedRealtime 累计 app 运行时间，
 * 支持到时回调以及按 key 计时。
 */
public class ServerClock {

    private final static String TAG = "AppRunTimeManager";

    private static ServerClock instance;
    /**
     * Listeners still waiting for their target time. It is guarded by its own monitor in
     * addListener and removeListener.
     */
    private final List<Expiring> listeners = new LinkedList<>();
    /**
     * 每隔1小时打印一次log
     */
    private static final long INTERVAL_MS = 1 * 60 * 60 * 1000;
    /**
     * Keys registered in this process only; the list is not persisted, so duplicate detection
     * resets on every launch.
     */
    private final List<String> keys = new ArrayList<>();
    /**
     * Bound to the main looper, so expiry callbacks and the hourly log run on the UI thread
     * whichever thread registers them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean started = false;
    private boolean debug;
    private Context context;

    private ServerClock() {

    }

    public static ServerClock getInstance() {
        if (instance == null) {
            synchronized (ServerClock.class) {
                if (instance == null) {
                    instance = new ServerClock();
                }
            }
        }

        return instance;
    }

    /**
     * getRemainingTime is compared with the accumulated total from getCurrentTime. It is therefore
     * read as a point on that clock, not as a duration from now.
     */
    public interface Expiring {
        /**
         * 要达到的时间点
         * @return 时间点
         */
        long getRemainingTime();

        /**
         * 时间到，回调
         */
        void onExpired();
    }

    /**
     * 添加时间成本监听
     */
    public void addListener(final Expiring expiring) {
        synchronized (listeners) {
            // A null or already-registered listener is ignored, so one instance is never scheduled
            // twice.
            if (expiring == null || listeners.contains(expiring)) {
                return;
            }

            // A non-positive target fires at once, without reading or advancing the clock.
            if (0 >= expiring.getRemainingTime()) {
                expiring.onExpired();
                return;
            }

            long currentTime = getCurrentTime();

            // A target already passed fires at once. An equal target falls through and is posted
            // with zero delay.
            if (currentTime > expiring.getRemainingTime()) {
                expiring.onExpired();
                return;
            }

            // Example: total 5000 ms and target 8000 ms give a callback posted 3000 ms later.
            long difValue = expiring.getRemainingTime() - currentTime;
            synchronized (listeners) {
                listeners.add(expiring);
            }

            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    // 时间到时若仍未被移除，则回调并移除
                    if (listeners.contains(expiring)) {
                        expiring.onExpired();
                        removeListener(expiring);
                    }
                }
            };

            handler.postDelayed(callback, difValue);

        }
    }

    public void removeListener(Expiring expiring) {
        synchronized (listeners) {
            if (listeners.contains(expiring)) {
                listeners.remove(expiring);
            }
        }
    }

    /**
     * 软件启动需要开启计时
     */
    public void start(Context context, boolean debug) {

        // Repeat calls only log and return, so the debug flag and context from the first call stay
        // in effect.
        if (started) {
            if (debug) {
                Log.d(TAG, "hasStarted");
            }
            return;
        } else {
            started = true;
        }

        this.debug = debug;
        this.context = context.getApplicationContext();
        // Must come before any clock read, since accumulateTime and every key method go through
        // AppRunTimePrefs.
        AppRunTimePrefs.init(this.context);

        if (debug) {
            Log.d(TAG, "start");
        }

        // The first scheduleLog call also makes the first accumulateTime call of this launch,
        // refreshing the stored elapsed baseline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scheduleLog();
            }
        });
    }

    /**
     * Seeds the total from an outside value only while the seed is still UNSET_TIME, so only the
     * first call ever has an effect. A negative time stores a seed of 0 and adds nothing. Example:
     * time 3000 with a stored total of 1000 stores a seed of 3000 and a total of 4000.
     */
    public void recordOldUsedTime(long time) {

        if (AppRunTimePrefs.UNSET_TIME == AppRunTimePrefs.getOldAppUsedTime()) {
            if (time < 0) {
                AppRunTimePrefs.setOldAppUsedTime(0l);
            } else {
                AppRunTimePrefs.setOldAppUsedTime(time);
                AppRunTimePrefs.setAppUsedTime(AppRunTimePrefs.getAppUsedTime() + time);
            }
        }
    }

    /**
     * 注册时间点
     * @param key, key不能重复。可以自定义
     * @param time, 起始时间, 不大于0时记为0
     * 需要主动把时间成本存进去;
     */
    public void registerKey(String key, long time) {

        // Throws on an empty or repeated key. The stored start value is written only while it is
        // UNSET_TIME, so it survives restarts and later calls do not overwrite it.
        synchronized (keys) {
            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("the key has error!");
            }

            if (keys.contains(key)) {
                throw new IllegalArgumentException("the key has exist!");
            }

            keys.add(key);

            if (AppRunTimePrefs.UNSET_TIME == AppRunTimePrefs.getTime(key)) {
                // A non-positive time stores 0 with no tag, which leaves the key waiting for
                // startKey. A positive time is tagged APPEND and counts from the seeded total.
                if (time <= 0) {
                    AppRunTimePrefs.putTime(key, 0);
                } else {
                    AppRunTimePrefs.putTime(key, time);
                    AppRunTimePrefs.putPos(key, AppRunTimePrefs.APPEND_TAG);
                }
            }

        }
    }

    /**
     * 开始上一个时间点key到现在的计时；
     */
    public void startKey(String key) {

        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("the key has error!");
        }

        // 只有key的值还是0（而不是-11），才记录开机时间点
        if (0 == AppRunTimePrefs.getTime(key)) {
            AppRunTimePrefs.putTime(key, getCurrentTime());
            AppRunTimePrefs.putPos(key, AppRunTimePrefs.START_TAG);
        }
    }

    /**
     * 获取key到现在的时间差,单位毫秒(即注册时间时传递的时间点)
     * @param key
     * @return
     */
    public long getKeyTime(String key) {

        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("the key has error!");
        }

        // A key with no tag, because it was never registered, never started, or registered with 0
        // and not started, returns 0.
        long resultTime = 0;

        String pos = AppRunTimePrefs.getPos(key);

        long currentTime = getCurrentTime();
        if (AppRunTimePrefs.APPEND_TAG.equals(pos)) {
            // APPEND example: total 10000, seed 3000 and key time 500 give 7500. START example:
            // total 10000 and stored start 4000 give 6000.
            resultTime = currentTime - AppRunTimePrefs.getOldAppUsedTime() + AppRunTimePrefs.getTime(key);

        } else if (pos.equals(AppRunTimePrefs.START_TAG)) {
            resultTime = currentTime - AppRunTimePrefs.getTime(key);
        }

        return resultTime;
    }

    /**
     * 获取当前累计运行时间
     * @return
     */
    public long getCurrentTime() {
        return accumulateTime();
    }

    /**
     * 定时1小时打印日志
     */
    private void scheduleLog() {
        if (debug) {
            Log.d(TAG, "AppRunTimeCallback mListeners size()" + listeners.size());
        }
        long currentTime = accumulateTime();
        if (debug) {
            Log.d(TAG, "current time=" + currentTime);
        }

        // 1 小时后再次执行
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleLog();
            }
        }, INTERVAL_MS);

    }

    /**
     * @return 当前时间成本
     */
    private synchronized long accumulateTime() {
        // 返回设备启动到现在的时间
        long currentTime = SystemClock.elapsedRealtime();

        // 上次记录的开机到当时的毫秒数，为0表示首次记录
        long sysLastElapsedTime = AppRunTimePrefs.getLastSysElapsedTime();
        // 本次开机到现在的毫秒数更新到本地
        AppRunTimePrefs.setLastSysElapsedTime(currentTime);

        long difTime = 0;
        // A stored reading of 0 means there is no baseline yet, so this call only records one.
        // Reboot example: stored 90000 and now 20000 add 20000. Normal example: stored 60000 and
        // now 90000 add 30000.
        if (0 == sysLastElapsedTime) {
            difTime = 0;
        } else if (currentTime < sysLastElapsedTime) {
            // 设备已重启，计入本次开机以来的毫秒数
            difTime = currentTime;
        } else {
            // 本次开机时间-上次开机时间 获得这段时间的毫秒数
            difTime = currentTime - sysLastElapsedTime;
        }

        // 已累计的时间加上本次增量
        long allTime = AppRunTimePrefs.getAppUsedTime() + difTime;
        // app开机时间保存到本地
        AppRunTimePrefs.setAppUsedTime(allTime);

        return allTime;
    }
}
