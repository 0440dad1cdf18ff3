/*
 * Forwards app statistics (plain events, JSON events, start, alive, activity and once-a-day
 * events) to a shared DianXinStatistics object, mostly from TaskRunner background tasks.
 * initStatistic stores the context, debug flag and that object in fields that every report method
 * reads, so it must run before any report call. Each task catches and prints its own exception, so
 * a failed report never reaches the caller. onDailyEvent relies on StatisticsUtils to skip an
 * event whose last recorded report is less than 24 hours old.
 */
package com.bellevo.ui.statistics;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.bellevo.ui.task.TaskRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Singleton that sends statistics events through DianXinStatistics, mostly on
 * TaskRunner.execute so callers never wait on reporting.
 */
public class StatisticsManager {

    private static final String TAG = "Statistic";
    /**
     * Static, like mContext, so the values set by initStatistic are read by every queued task when
     * it runs.
     */
    private static boolean mDebug;
    /**
     * Null until initStatistic runs; a report made before that throws inside its task or try block
     * and only prints a stack trace.
     */
    private DianXinStatistics dianXinStatistics;
    private static Context mContext;

    private static StatisticsManager staticInstance;

    /**
     * Lazily builds the single instance; the second null check inside the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static StatisticsManager getInstance() {
        if (staticInstance == null) {
            synchronized (StatisticsManager.class) {
                if (staticInstance == null) {
                    staticInstance = new StatisticsManager();
                }
            }
        }
        return staticInstance;
    }

    private StatisticsManager() {

    }

    /**
     * A later call replaces the context, flag and statistics object, and tasks still queued read
     * the new values when they run.
     */
    public void initStatistic(Context context, boolean isDebug) {
        mContext = context;
        mDebug = isDebug;
        dianXinStatistics = DianXinStatistics.getInstance(context, isDebug);
    }



    /**
     * Returns the trimmed first line of the asset lc.txt, or null for a blank line. A missing
     * asset, a read error or an empty file ends in the catch block, which also returns null and
     * logs only in debug mode.
     */
    private String getLcFromAssets(Context context) {
        BufferedReader bufferedReader = null;
        try {
            AssetManager assets = context.getResources().getAssets();
            bufferedReader = new BufferedReader(new InputStreamReader(assets.open("lc.txt")));
            String vlcCode = bufferedReader.readLine();
            vlcCode = vlcCode != null ? vlcCode.trim() : vlcCode;
            vlcCode = vlcCode.length() == 0 ? null : vlcCode;
            return vlcCode;
        } catch (final Exception e) {
            if (mDebug) {
                Log.e("dxbase.lcService", "Failed to get the lc info.", e);
            }
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (final IOException e) {
                    if (mDebug) {
                        Log.e("dxbase.lcService", "Failed to get the lc info.", e);
                    }
                }
            }
        }
    }

    /**
     * Sends the caller's JSON object as given on a background task, then adds key and token to
     * that same object. The caller's JSONObject is therefore changed on another thread after this
     * method has returned.
     */
    public void reportEvent(final String key, final JSONObject o) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    dianXinStatistics.reportEvent(key, o);
                    reportToMtj(key, o);
                    if (mDebug) {
                        EsLog.d(TAG, "report %s with content : %s", key, o.toString());
                    }
                    o.put("key", key);
                    o.put("token", SignatureChecker.getToken(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void reportStart() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dianXinStatistics.reportStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Wraps the value in a new object, so key "open" with value "1" sends {"eventValue":"1"}. Key
     * and token are added to this private object only after the report and are not sent.
     */
    public void reportEvent(final String key, final String eventValue) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("eventValue", eventValue);
                    dianXinStatistics.reportEvent((key), object);
                    reportToMtj(key, object);
                    if (mDebug) {
                        EsLog.d(TAG, "report %s with content : %s", key, object.toString());
                    }
                    object.put("key", key);
                    object.put("token", SignatureChecker.getToken(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shorthand that reports the value "1".
     */
    public void reportEvent(final String key) {
        reportEvent(key, "1");
    }

    /**
     * With no stored time the event reports at once. After a report at time T, a call at T+23h is
     * skipped and a call at T+25h reports {"eventValue":"daily"}. The time is saved only when
     * reportEvent returns without throwing, so a failed report is tried again on the next call.
     */
    public void onDailyEvent(final String eventId) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (StatisticsUtils.isEventTimeOutDaily(mContext, eventId)) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("eventValue", "daily");
                        dianXinStatistics.reportEvent((eventId), object);
                        StatisticsUtils.setEventLastTime(mContext, eventId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public void reportAlive() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dianXinStatistics.reportAlive();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends an active record for activeClass plus an event keyed by activeClass whose eventValue
     * is the activity name. If reportActive throws, the event is not sent.
     */
    public void reportActive(final String activeClass, final String activityName) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dianXinStatistics.reportActive((activeClass));
                    JSONObject object = new JSONObject();
                    object.put("eventValue", activityName);
                    dianXinStatistics.reportEvent((activeClass), object);
                    reportToMtj(activeClass, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void reportActive(final String activeClass) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dianXinStatistics.reportActive((activeClass));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * With async false the report runs on the caller's thread and the caller waits for it. Either
     * way the object is passed on unchanged, and exceptions are printed, not thrown.
     */
    public void reportData(final String key, final JSONObject jsonObject, boolean async) {
        if (async) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        dianXinStatistics.reportEvent((key), jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            try {
                dianXinStatistics.reportEvent((key), jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void reportToMtj(String activeClass, JSONObject jsonObject) {
    }

}
