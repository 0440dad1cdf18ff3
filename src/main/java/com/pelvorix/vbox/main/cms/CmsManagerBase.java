/*
 * Base for each keyed CMS consumer: subclasses supply parseData, and this class fetches, stores
 * and re-reads the raw text for their key. refresh asks TokenProvider for data, saves the raw
 * string in the shared data_callback preferences, parses it on a TaskExecutor thread and posts
 * notifyDataChanged to the main thread. getCurrent parses the stored string on the calling thread.
 * register delivers getCached's result or getCurrent's. getCached, getDefault, isDisabled and
 * transform are hooks whose defaults do nothing.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.bellevo.ui.task.CommonUtils;
import com.bellevo.ui.task.TaskExecutor;

import dgb.token.TokenProvider;

public abstract class CmsManagerBase implements CmsDataSource {

    private static final String TAG = "CmsManagerBase";
    private static final String PREFS_NAME = "data_callback";
    /**
     * Static and reassigned to the same file by each constructor, so all managers share one store.
     * ESApplication.getInstance() must return the application before any manager is built.
     */
    public static SharedPreferences prefs;

    protected String key;
    /**
     * Read only through isEnabled; refresh, register and getCurrent check isDisabled instead.
     */
    protected boolean enabled;

    public CmsManagerBase(String key) {
        this.key = key;
        this.enabled = true;
        prefs = ESApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public CmsManagerBase(String key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
        prefs = ESApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * With this null default, register and getCurrent always fall through to the stored string.
     */
    protected CmsResult getCached() {
        return null;
    }

    protected String getDefault() {
        EsLog.e(CmsManagerBase.TAG, "from default " + toString());
        return null;
    }

    /**
     * isDiskInfo is true when getCurrent parses stored text and false for freshly arrived data.
     * The result may be null.
     */
    protected abstract CmsResult parseData(String content, boolean isDiskInfo);

    protected boolean isDisabled() {
        return false;
    }

    /**
     * Applied to every parse result before it reaches listeners or getCurrent callers.
     */
    protected CmsResult transform(CmsResult before) {
        return before;
    }

    public void release() {}

    @Override
    public void refresh() {
        if (TextUtils.isEmpty(this.key)) {
            return;
        }
        if (this.isDisabled()) {
            return;
        }
        TokenProvider.requestData(this.key, new TokenProvider.RemoteConfigListener() {
            @Override
            public void onDataArrive(String key, final String v) {
                // Stored under the reported key before the key check and even when empty, so an
                // empty arrival overwrites the text saved earlier.
                prefs.edit().putString(key, v).apply();
                EsLog.e("cms","onDataArrive is = " + v);
                if (CmsManagerBase.this.key.equals(key)) {
                    String value = v;
                    // Empty data falls back to getDefault; if that is empty too, nothing is parsed
                    // or announced.
                    if (TextUtils.isEmpty(v)) {
                        value = getDefault();
                    }
                    if (!TextUtils.isEmpty(value)) {
                        EsLog.e(CmsManagerBase.TAG, "from net " + toString() + "|" + value);
                        final String s = value;
                        // Parsing runs off the main thread and the notification is posted back, so
                        // listeners always run on the main thread.
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                final CmsResult result = parseData(s, false);
                                CommonUtils.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CmsDataCallbackManager.getInstance().notifyDataChanged(CmsManagerBase.this.key, CmsManagerBase.this.transform(result));
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void register(final CmsResultCallback callback) {
        if (TextUtils.isEmpty(this.key)) {
            return;
        }
        if (this.isDisabled()) {
            return;
        }

        // The callback thread depends on the path: the main thread for a cached result, an
        // executor thread otherwise. A null callback is tolerated on both.
        final CmsResult cached = this.getCached();
        if (cached != null) {
            EsLog.e(CmsManagerBase.TAG, "from memory " + toString());
            CommonUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(cached);
                    }
                }
            });
        } else {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    CmsResult result = getCurrent();
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            });
        }
    }

    @Override
    public CmsResult getCurrent() {
        if (TextUtils.isEmpty(this.key)) {
            return null;
        }
        if (this.isDisabled()) {
            return null;
        }
        CmsResult cached = this.getCached();
        if (cached != null) {
            return cached;
        } else {
            String pref = readPref(this.key);
            if (TextUtils.isEmpty(pref)) {
                pref = this.getDefault();
            }
            if (!TextUtils.isEmpty(pref)) {
                // Stored text is parsed with isDiskInfo true, on the calling thread.
                return CmsManagerBase.this.transform(parseData(pref, true));
            }
        }
        return null;
    }

    public String readPref(String key) {
        // A missing key yields the fixed placeholder text, not null.
        return prefs.getString(key, "failed to get");
    }

    public boolean isEnabled() {
        return enabled;
    }

    protected void handleError(Exception e) {
        e.printStackTrace();
    }
}
