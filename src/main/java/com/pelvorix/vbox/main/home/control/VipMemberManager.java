/*
 * Tracks the VIP unlock state of each theme in two places, VipModule database rows and boolean
 * preference entries keyed by each module's function name, and writes both as modules change.
 * initDb seeds seven theme rows on first run; two start unlocked with status 3, and the expiry
 * pass never relocks status 3 rows. unlockLastClicked unlocks the module saved by
 * setLastClickName, and in multiple mode it extends the module's expiry from the network time last
 * stored by fetchNetworkTime. fetchNetworkTime runs on a TaskExecutor, saves a server Date header,
 * relocks expired modules and recomputes their remaining days. The rest is mode, counter and
 * selected-theme preferences plus ReportService event helpers.
 */
package com.pelvorix.vbox.main.home.control;

import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.db.DbManager;
import com.pelvorix.vbox.main.db.dao.DbUpgradeListener;
import com.pelvorix.vbox.main.db.dao.VipModuleDao;
import com.pelvorix.vbox.main.db.exception.DBException;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.PreferenceStore;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;
import com.bellevo.ui.task.TaskExecutor;

import com.pelvorix.vbox.main.util.EventLogger;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VipMemberManager {

    private String TAG = "VipMemberManager";

    /**
     * Preference key for the last fetched network time in milliseconds. It is 0 after a failed
     * fetch.
     */
    private String currentTimeKey = "current_time";
    /**
     * 24*60*60*1000 = 86,400,000, which fits in an int before it is widened to long.
     */
    private long DAY_MILLIS = 24 * 60 * 60 * 1000;
    private String unlockCountKey = "unlock_vip_fun_count";
    private String lastClickKey = "last_click_name";
    private String singleMultipleKey = "single_multiple";
    private String stickerSwitchKey = "sticker_switch";

    /**
     * Indexes 0 and 1 are seeded unlocked with status 3. "sticker" gets function type 2 and all
     * the others type 1.
     */
    private String[] themeNames = new String[]{"dark", "black gold", "blue", "golden", "night", "cyan", "sticker"};
    private String initDbKey = "init_db";
    /**
     * Passed to openDao. onUpgrade inserts rows when the stored version is below this.
     */
    private int DB_VERSION = 3;

    private VipModuleDao<VipModule> vipDb = null;

    private static volatile VipMemberManager instance = null;
    /**
     * Built when the singleton is constructed, so ESApplication must already have an instance.
     */
    private PreferenceStore prefs = new PreferenceStore(ESApplication.getInstance().getApplicationContext(), "vip_member");

    public static VipMemberManager getInstance() {
        if (instance == null) {
            synchronized (VipMemberManager.class) {
                if (instance == null) {
                    instance = new VipMemberManager();
                }
            }
        }
        return instance;
    }

    public void initDb() {
        try {
            vipDb = DbManager.getInstance(ESApplication.getInstance()).openDao(DB_VERSION, "vipdata", "vipmodue", VipModule.class, new DbUpgradeListener<VipModule>() {
                @Override
                public void onUpgrade(VipModuleDao<VipModule> vipDb, int oldVersion, int newVersion) {
                    EsLog.e(TAG, "onUpdate oldVersion == " + oldVersion + "newVersion == " + newVersion);

                    // Upgrading inserts the two default themes as unlocked, status 3 rows with an
                    // empty expire time, without checking existing rows.
                    if (oldVersion < DB_VERSION) {
                        try {
                            VipModule vipModule = new VipModule();
                            vipModule.setFunctionName("dark");
                            vipModule.setUnlock(true);
                            vipModule.setVipStatue(3);
                            vipModule.setExpireTime("");
                            vipModule.setFunctionType(1);

                            VipModule vipModule2 = new VipModule();
                            vipModule2.setFunctionName("black gold");
                            vipModule2.setUnlock(true);
                            vipModule2.setFunctionType(1);
                            vipModule2.setVipStatue(3);
                            vipModule2.setExpireTime("");
                            vipDb.insert(vipModule);
                            vipDb.insert(vipModule2);
                        } catch (DBException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            int count = (int) vipDb.count();
            // Seeding runs only when the table is empty and the init_db marker is unset. The
            // marker is set after the loop, but once rows exist the count check alone stops a
            // reseed.
            if (!EventLogger.isMarked(initDbKey) && count == 0) {
                for (int i = 0; i < themeNames.length; i++) {
                    VipModule vipModule = new VipModule();
                    vipModule.setFunctionName(themeNames[i]);
                    vipModule.setUnlock(false);
                    vipModule.setExpireTime("0");
                    vipModule.setVipStatue(1);
                    if (themeNames[i].equals("sticker")) {
                        vipModule.setFunctionType(2);
                    } else {
                        vipModule.setFunctionType(1);
                    }
                    // dark and black gold are seeded unlocked with status 3. The others start
                    // locked with status 1 and expire time "0".
                    if (i == 0 || i == 1) {
                        vipModule.setVipStatue(3);
                        vipModule.setUnlock(true);
                    }
                    vipDb.insert(vipModule);
                }
                EventLogger.mark(initDbKey);
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
    }

    /**
     * While vipDb is null, this opens a fresh DAO with a no-op upgrade listener and returns it
     * without storing it. unlockLastClicked and fetchNetworkTime assign the result to vipDb
     * themselves. It returns null on DBException.
     */
    public VipModuleDao<VipModule> getVipDb() {
        try {
            if (vipDb == null) {
                return DbManager.getInstance(ESApplication.getInstance()).openDao(DB_VERSION, "vipdata", "vipmodue", VipModule.class, new DbUpgradeListener<VipModule>() {
                    @Override
                    public void onUpgrade(VipModuleDao<VipModule> vipDb, int oldVersion, int newVersion) {
                    }
                });
            }
        } catch (DBException e) {
            e.printStackTrace();
            return null;
        }
        return vipDb;
    }

    public boolean isMultipleMode() {
        // A stored value of 1, which is also the default, means multiple mode.
        return (int) prefs.getValue(singleMultipleKey, 1) == 1;
    }

    public int getUnlockCount() {
        return (int) prefs.getValue(unlockCountKey, 0);
    }

    /**
     * Reads the preference flag keyed by module name, the same keys that unlockLastClicked,
     * incrementUnlockCount and fetchNetworkTime write. An empty name gives false.
     */
    public boolean isModuleUnlocked(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            return (boolean) prefs.getValue(moduleName, false);
        }
        return false;
    }

    /**
     * A null or empty name stores "", which makes incrementUnlockCount a no-op.
     */
    public void setLastClickName(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            prefs.putValue(lastClickKey, moduleName);
        } else {
            prefs.putValue(lastClickKey, "");
        }
    }

    public String getLastClickName() {
        return (String) prefs.getValue(lastClickKey, "");
    }

    /**
     * Marks the last clicked module unlocked in preferences only, not in the database, and adds
     * one to the counter.
     */
    public void incrementUnlockCount() {
        String name = (String) prefs.getValue(lastClickKey, "");
        if (!TextUtils.isEmpty(name)) {
            prefs.putValue(name, true);
            int count = getUnlockCount();
            prefs.putValue(unlockCountKey, count + 1);
        }
    }

    /**
     * In multiple mode, a status 1 module moves to status 2 and gains getFreeDay days (default 1);
     * any other status gains getInviteDay days (default 7). In single mode only the unlock flag is
     * set, with no expiry change. Each matching row is written to both the database and
     * preferences.
     */
    public void unlockLastClicked() {
        String name = getLastClickName();
        vipDb = getVipDb();
        try {
            List<VipModule> moduleList = vipDb.queryAll();
            for (int i = 0; i < moduleList.size(); i++) {
                VipModule vipModule = moduleList.get(i);
                //多功能解锁
                if (isMultipleMode()) {
                    if (vipModule.getFunctionName().equals(name)) {
                        if (vipModule.getVipStatue() == 1) {
                            vipModule.setVipStatue(2);
                            addVipDays(vipModule, getFreeDay());
                        } else {
                            addVipDays(vipModule, getInviteDay());
                        }
                        vipModule.setUnlock(true);
                        prefs.putValue(vipModule.getFunctionName(), true);
                        vipDb.update(vipModule);
                    }
                } else {
                    //单功能解锁
                    if (vipModule.getFunctionName().equals(name)) {
                        vipModule.setUnlock(true);
                        prefs.putValue(vipModule.getFunctionName(), true);
                        vipDb.update(vipModule);
                    }
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remaining days accumulate, but the new expiry is based on the stored network time, not the
     * module's old expiry. For example, with stored time T and plusDay 7 the expiry is T +
     * 604,800,000. After a failed fetch T is 0, so the expiry lands plusDay days after the epoch,
     * and the next successful sync treats that as expired.
     */
    private void addVipDays(VipModule module, int plusDay) throws DBException {
        int residueDayInt = module.getResidueDay();
        int currentDay = residueDayInt + plusDay;
        module.setResidueDay(currentDay);
        Object value = prefs.getValue(currentTimeKey, 0L);
        // Parsing toString accepts the stored value whether it comes back as a Long or an Integer.
        long expire = Long.parseLong(value.toString());
        expire = expire + plusDay * DAY_MILLIS;
        EsLog.e(TAG, "addmoduleVipDate: expireTime is == " + AdEventTracker.formatDateTime(expire));
        module.setExpireTime("" + expire);
    }

    public void syncNetworkTime() {
        // Moves the blocking network request off the caller's thread.
        TaskExecutor.getInstance().execute(() -> fetchNetworkTime());
    }

    private void fetchNetworkTime() {
        long sinnTime = 0;
        try {
            // The URL can be overridden through the vbox.time.url system property.
            // URLConnection.getDate returns 0 when the response has no Date header, and any
            // exception also leaves 0.
            URL url = new URL(System.getProperty("vbox.time.url", "https://www.google.com"));
            URLConnection uc = url.openConnection();
            uc.connect();
            long ld = uc.getDate();
            EsLog.e(TAG, "getNetWorkTime: nowTime is == " + ld);
            EsLog.e(TAG, "getNetWorkTime: now date is == " + AdEventTracker.formatDateTime(ld));
            sinnTime = ld;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 网络时间拉到的是0；
        if (sinnTime == 0) {
            // A failed fetch returns before any module is checked, so the rows keep their current
            // state.
            prefs.putValue(currentTimeKey, 0L);
            return;
        } else {
            prefs.putValue(currentTimeKey, sinnTime);
        }
        vipDb = getVipDb();
        try {
            List<VipModule> moduleList = vipDb.queryAll();
            if (moduleList == null) {
                return;
            }
            for (int i = 0; i < moduleList.size(); i++) {
                VipModule module = moduleList.get(i);
                long expireTime = 0;
                String value = module.getExpireTime();
                // An empty expire string counts as 0, which expires at once for unlocked
                // non-status-3 modules.
                if (!TextUtils.isEmpty(value)) {
                    expireTime = Long.parseLong(value);
                }
                EsLog.e(TAG, "expireTime is == " + expireTime + " name == " + module.getFunctionName());
                EsLog.e(TAG, "expireTime date is == " + AdEventTracker.formatDateTime(expireTime) + " name == " + module.getFunctionName());
                if (module.isUnlock() && module.getVipStatue() != 3) {
                    // An expiry equal to the network time is not expired and gives 0 remaining
                    // days.
                    if (expireTime < sinnTime) {
                        module.setUnlock(false);
                        prefs.putValue(module.getFunctionName(), false);
                        module.setResidueDay(0);
                        vipDb.update(module);
                    } else {
                        //有解锁主题，按网络时间计算剩余天数。 expireTime - sinnTime 大于0且小于1天时按1天计
                        long residues = expireTime - sinnTime;
                        double temp = (1.0 * residues / (DAY_MILLIS));
                        int resultVal;
                        if (temp < 1 && temp > 0) {
                            resultVal = 1;
                        } else if (temp == 0) {
                            resultVal = 0;
                        } else {
                            // For example, 1.5 days left gives ceil(1.5) = 2, and exactly 2 days
                            // gives 2.
                            resultVal = (int) Math.ceil(temp);
                        }
                        module.setResidueDay(resultVal);
                        vipDb.update(module);
                        prefs.putValue(module.getFunctionName(), true);
                    }
                } else {
                    //未解锁主题，重置解锁状态和所选主题
                    prefs.putValue(module.getFunctionName(), false);
                    // Rows that are locked or have status 3 get their preference flag cleared. The
                    // selected theme (matched ignoring case) falls back to "normal" only for rows
                    // that are not status 3.
                    if (module.getFunctionName().equalsIgnoreCase(getSelectedTheme())) {
                        if (module.getVipStatue() != 3) {
                            setSelectedTheme("normal");
                        }
                    }
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
    }

    public int getFreeDay() {
        return (int) prefs.getValue("freeday", 1);
    }

    public int getInviteDay() {
        return (int) prefs.getValue("take_invite_day", 7);
    }

    /**
     * Unlocked rows keep their unlock flag but get expiry "0", so the next successful sync relocks
     * every one that is not status 3.
     */
    public void resetExpireTimes() {
        try {
            List<VipModule> moduleList = getVipDb().queryAll();
            for (int i = 0; i < moduleList.size(); i++) {
                VipModule module = moduleList.get(i);
                if (module.isUnlock()) {
                    module.setExpireTime("0");
                    module.setResidueDay(0);
                    getVipDb().update(module);
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also clears the unlock flag in the database, status 3 rows included. Preference flags stay
     * as they are until the next sync rewrites them.
     */
    public void resetAllUnlocks() {
        try {
            List<VipModule> moduleList = getVipDb().queryAll();
            for (int i = 0; i < moduleList.size(); i++) {
                VipModule module = moduleList.get(i);
                if (module.isUnlock()) {
                    module.setExpireTime("0");
                    module.setResidueDay(0);
                    module.setUnlock(false);
                    getVipDb().update(module);
                }
            }
        } catch (DBException e) {
            e.printStackTrace();
        }
    }

    public boolean isStickerEnabled() {
        return (boolean) prefs.getValue(stickerSwitchKey, false);
    }

    public void setStickerEnabled(boolean stickerEnabled) {
        prefs.putValue(stickerSwitchKey, stickerEnabled);
    }

    public void reportTryDialogClick(VipModule module, int isWhatNum, String installSource) {
        // Single mode picks the single event. Otherwise a status 2 module picks the delayed event
        // and any other status picks the try event.
        String name = "multiple_share_try_dialog_click";
        if (!VipMemberManager.getInstance().isMultipleMode()) {
            name = "single_share_dialog_click";
        } else if (module.getVipStatue() == 2) {
            name = "multiple_share_delayed_dialog_click";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // An isWhatNum of 1 reports the app as installed and any other value as uninstalled.
            if (isWhatNum == 1) {
                jsonObject.put("whatsAppstatue", "install");
            } else {
                jsonObject.put("whatsAppstatue", "uninstall");
            }
            jsonObject.put("sourceType", installSource);
            jsonObject.put("theme", module.getFunctionName());

            ReportService.reportEvent(name, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportTryDialogShow(VipModule module, String installSource) {
        String name = "multiple_share_try_dialog";
        if (!VipMemberManager.getInstance().isMultipleMode()) {
            name = "single_share_dialog_show";
        } else if (module.getVipStatue() == 2) {
            name = "multiple_share_delayed_dialog";
        }

        // The app counts as installed when the package lookup for the named package returns
        // non-null.
        int isWhatNum = LibAppPluginOps.getOutsidePackageInfo("com.whatsapp", 0) != null ? 1 : 0;
        try {
            JSONObject jsonObject = new JSONObject();
            if (isWhatNum == 1) {
                jsonObject.put("whatsAppstatue", "install");
            } else {
                jsonObject.put("whatsAppstatue", "uninstall");
            }
            jsonObject.put("sourceType", installSource);
            jsonObject.put("theme", module.getFunctionName());

            ReportService.reportEvent(name, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportShareSuccess(String installSource) {
        String name = "multiple_vip_share_sucess";
        if (!VipMemberManager.getInstance().isMultipleMode()) {
            name = "single_vip_share_sucess";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sourceType", installSource);
            // The theme reported is the last clicked module name, which is empty if none was
            // saved.
            jsonObject.put("theme", VipMemberManager.getInstance().getLastClickName());

            ReportService.reportEvent(name, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSelectedTheme() {
        // Defaults to "normal", the same value fetchNetworkTime falls back to.
        return (String) prefs.getValue("select_color_theme_name", "normal");
    }

    public void setSelectedTheme(String value) {
        // Empty values are ignored, so the stored theme can never become empty.
        if (!TextUtils.isEmpty(value)) {
            prefs.putValue("select_color_theme_name", value);
        }
    }
}
