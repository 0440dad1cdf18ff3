/*
 * Process-wide registry that maps each CMS key to the manager that parses its data, and fans
 * change notifications out to listeners. init selects the prod keys, rebuilds the map and calls
 * refresh on every manager. Each manager later reports parsed data through notifyDataChanged on
 * the main thread, which calls every CmsKeyListener in turn. clear releases and drops the managers
 * but keeps the listeners.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CmsDataCallbackManager {

    private final static String TAG = "IDataCallbackManager";
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static CmsDataCallbackManager instance;

    private Map<String, CmsManagerBase> managers = new HashMap<>();
    /**
     * Copy-on-write lets a listener add or remove listeners during a notify loop without
     * ConcurrentModificationException.
     */
    private List<CmsKeyListener> listeners = new CopyOnWriteArrayList<>();

    private CmsDataCallbackManager() {}

    public static CmsDataCallbackManager getInstance() {
        if (instance == null) {
            synchronized (CmsDataCallbackManager.class) {
                if (instance == null) {
                    instance = new CmsDataCallbackManager();
                }
            }
        }
        return instance;
    }

    private void refreshAll() {
        for (CmsDataSource t: managers.values()) {
            t.refresh();
        }
    }

    /**
     * Re-reads stored data for each manager whose enabled flag is set. The results are discarded,
     * so only parseData side effects such as preference writes remain.
     */
    private void reloadEnabled() {
        for (CmsDataSource t: managers.values()) {
            if (t instanceof CmsManagerBase) {
                CmsManagerBase cmsManagerBase = (CmsManagerBase)t;
                if (!cmsManagerBase.isEnabled()) {
                    continue;
                }
                t.getCurrent();
            }
        }
    }

    public void init(Context context) {
        // Must come before the constructors below, which read the CmsConfig keys when built.
        CmsConfig.setEnvironment("prod");
        // Clearing first drops managers from an earlier init whose keys are not registered again.
        managers.clear();
        registerManager(CmsConfig.assistantKey, new CmsRecommendListManager(context));
        registerManager(CmsConfig.appKeyB, new CmsRateStrategy(context));
        registerManager(CmsConfig.appKeyF, CmsApkVersionManager.getInstance());
        registerManager(CmsConfig.abTestKey, new CmsAbTestManager(context));
        registerManager(CmsConfig.appKeyD, new CmsRecommendInstallManager(context));
        registerManager(CmsConfig.appKeyE, new CmsShareManager(context));
        registerManager(CmsConfig.facebookLoginKey, new CmsFacebookLoginManager(context));
        registerManager(CmsConfig.gpLoginKey, new CmsGpLoginManager(context));
        registerManager(CmsConfig.homeAdKey, new CmsHomeAdManager(context));
        registerManager(CmsConfig.appKeyI, new CmsVipFreeDayManager(context));
        registerManager(CmsConfig.appKeyK, new CmsVipControlManager(context));
        registerManager(CmsConfig.appKeyL, new RecommendConfigManager(context));
        registerManager(CmsConfig.appKeyN, new CmsAssistantManager(context));
        registerManager(CmsConfig.appKeyM, new CmsAbTestManager2(context));
        registerManager(CmsConfig.appKeyO, new VipConfig(context));
        registerManager(CmsConfig.appKeyP, new VpnAbtestManager(context));
        registerManager(CmsConfig.magicStickerKey, new CmsMagicStickerManager(context));
        registerManager(CmsConfig.appKeyR, new CmsPrivateBoxManager(context));
        registerManager(CmsConfig.appKeyS, new VpnFlowControlManager(context));
        registerManager(CmsConfig.appKeyT, new CmsNotifyManager(context));
        registerManager(CmsConfig.appKeyU, new NotifyAbtestManager(context));
        registerManager(CmsConfig.appKeyV, new CmsRateAbTestManager(context));
        // Starts one remote request per registered manager; results come back through each
        // manager's TokenProvider callback.
        refreshAll();
    }

    @Nullable
    public CmsManagerBase getManager(String k) {
        // A null or empty key returns null without touching the map.
        if (TextUtils.isEmpty(k)) {
            return null;
        }
        return managers.get(k);
    }

    public void registerManager(String key, CmsManagerBase manager) {
        // An empty key, such as appKeyU in test, is ignored even though its manager was already
        // built. A repeated key replaces the earlier manager.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        managers.put(key, manager);
    }

    public void addListener(CmsKeyListener l) {
        // Duplicates by equals are skipped, so a listener is called at most once per notification.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(CmsKeyListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    public void notifyDataChanged(String key, CmsResult data) {
        for (CmsKeyListener l: listeners) {
            l.onDataChanged(key, data);
        }
    }

    public void notifyDataRemoved(String key) {
        for (CmsKeyListener l: listeners) {
            l.onKeyRemoved(key);
        }
    }

    public void clear() {
        // Listeners are not touched, so after clear and a new init they keep receiving
        // notifications.
        for (CmsManagerBase manager : managers.values()) {
            manager.release();
        }
        managers.clear();
    }
}
