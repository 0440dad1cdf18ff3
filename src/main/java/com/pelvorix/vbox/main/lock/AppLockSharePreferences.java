/*
 * Keeps the app-lock settings in one private SharedPreferences file behind a process-wide
 * singleton. init must run exactly once before getInstance, and each getter or setter then reads
 * or writes a single key. The locked and unlocked package lists are each stored as one
 * comma-joined string: joinPackages builds that string, and splitPackages turns it back into an
 * ordered, duplicate-free set. The recovery email is stored Base64-encoded, and a stored data
 * version lets callers detect that saved data needs upgrading.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 存放应用锁相关的配置和用户数据
 *
 */

public class AppLockSharePreferences {
    private final static String PREFS_NAME = "app_lock_global_config";
    private final static String EMAIL_KEY = "email";
    private final static String LOCKED_PKGS_KEY = "locked_pkgs";
    private final static String PASS_WORD_KEY = "pass_word";
    private final static String INIT_PKG_KEY = "init_pkg";
    private final static String LOCK_TIME_KEY = "e_t";
    private final static String CONFIG_DATA_VERSION_KEY = "config_data_version";
    private final static String UNLOCKED_PKGS_KEY = "unlocked_pkgs";
    /**
     * Target version for stored data; needsDataUpgrade compares the saved value against it.
     */
    private final static int DATA_VERSION = 1;
    private final Context context;
    private SharedPreferences preferences;

    /**
     * The single shared instance, assigned only by init; getInstance throws until that has
     * happened, and a second init also throws.
     */
    private static AppLockSharePreferences instance;

    private AppLockSharePreferences(Context context) {
        this.context = context;
        this.preferences = getPreferences();
    }

    /**
     * 应用应该在Application OnCreate中调用初始化方法，后续直接通过getInstance获取实例
     */
    public static AppLockSharePreferences init(Context context) {
        if (instance != null) {
            throw new RuntimeException("AppLockSharePrefernces has already been initialized");
        }
        // The application context is kept, so the singleton does not hold on to whichever Activity
        // or Service called init.
        instance = new AppLockSharePreferences(context.getApplicationContext());
        return instance;
    }

    /**
     * 获取实例
     */
    public static AppLockSharePreferences getInstance() {
        if (instance == null) {
            throw new RuntimeException("AppLockSharePrefernces not initialized");
        }
        return instance;
    }

    /**
     * 获取SharedPreference实例
     */
    private SharedPreferences getPreferences() {
        // Opens the file on first use and caches it; the constructor already calls this, so later
        // calls just return the cached handle.
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 获取当前配置数据版本，用于判断这个配置数据是否需要升级
     */
    public int getConfigDataVersion() {
        // Defaults to 0 when nothing has been written yet.
        return getPreferences().getInt(CONFIG_DATA_VERSION_KEY, 0);
    }

    /**
     * 是否需要升级
     */
    public boolean needsDataUpgrade() {
        int configDataVersion = getConfigDataVersion();
        // True for any stored value other than DATA_VERSION, including the 0 default of a fresh
        // install, until markDataVersionCurrent stores 1.
        return configDataVersion != DATA_VERSION;
    }

    /**
     * 用于升级的时候，标识已经是最新版本
     */
    public void markDataVersionCurrent() {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        getPreferences().edit().putInt(CONFIG_DATA_VERSION_KEY, DATA_VERSION).apply();
    }

    /**
     * 获取用户密码
     */
    public String getPassWord() {
        return getPreferences().getString(PASS_WORD_KEY, null);
    }

    /**
     * 保存用户密码
     */
    public void setPassWord(String password) {
        getPreferences().edit().putString(PASS_WORD_KEY, password).apply();
    }

    /**
     * 获取已加锁的应用列表
     */
    public Set<String> getLockedPkgs() {
        String lockedPkgs = getPreferences().getString(LOCKED_PKGS_KEY, null);
        return splitPackages(lockedPkgs);
    }

    /**
     * 保存已加锁的应用列表
     */
    public void setLockedPkgs(Collection<String> pkgs) {
        // A null collection becomes null, which removes the key, so a later getLockedPkgs returns
        // an empty set.
        String lockedPkgs = joinPackages(pkgs);
        getPreferences().edit().putString(LOCKED_PKGS_KEY, lockedPkgs).apply();
    }

    /**
     * 将多个应用包名合并为字符串，用于存储到SharedPreference中
     */
    private static String joinPackages(Collection<String> pkgs) {
        // Null input maps to null output, which clearAll relies on to remove the stored list.
        if (pkgs == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = pkgs.iterator();
        while (iterator.hasNext()) {
            String pkgName = iterator.next();
            // Every name is followed by a comma, e.g. {"a","b"} becomes "a,b,", so a package name
            // must not itself contain a comma.
            sb.append(pkgName).append(",");
        }
        return sb.toString();
    }

    /**
     * 将存储到SharedPreference中的字符串分割为多个应用包名，用于读取
     */
    private static Set<String> splitPackages(String application) {
        Set<String> pkgs = new LinkedHashSet<String>();
        if (TextUtils.isEmpty(application)) {
            return pkgs;
        }

        // String.split drops the trailing empty piece left by the final comma, so "a,b," yields
        // just a and b.
        String[] split = application.split(",");
        for (String string : split) {
            // The LinkedHashSet drops duplicates while keeping the stored order.
            pkgs.add(string);
        }
        return pkgs;
    }

    /**
     * 加锁一个应用
     */
    public boolean addLockedPkg(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        SharedPreferences preferences = getPreferences();

        // Reads, changes and writes back the whole list: adding "c" to "a,b," stores "a,b,c,",
        // while adding an existing "b" rewrites the same text.
        String lockedPkgs = preferences.getString(LOCKED_PKGS_KEY, "");
        Set<String> set = splitPackages(lockedPkgs);
        set.add(pkgName);

        lockedPkgs = joinPackages(set);
        preferences.edit().putString(LOCKED_PKGS_KEY, lockedPkgs).apply();

        return true;
    }

    /**
     * 取消应用锁
     */
    public boolean removeLockedPkg(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        SharedPreferences preferences = getPreferences();

        String lockedPkgs = preferences.getString(LOCKED_PKGS_KEY, "");
        Set<String> set = splitPackages(lockedPkgs);
        boolean removed = set.remove(pkgName);

        // Writes only when the name was present; the method still returns true for any non-empty
        // name, whether found or not.
        if (removed) {
            lockedPkgs = joinPackages(set);
            preferences.edit().putString(LOCKED_PKGS_KEY, lockedPkgs)
                    .apply();
        }

        return true;
    }

    /**
     * 获取找回密码的邮箱
     */
    public String getEmail() {
        String base64Email = getPreferences().getString(EMAIL_KEY, null);
        // A missing entry becomes zero bytes, so the result is an empty string rather than null;
        // bytes are decoded with the platform default charset, matching setEmail.
        byte[] inputStr = base64Email == null ? new byte[0] : Base64.decode(base64Email.getBytes(), Base64.DEFAULT);
        return new String(inputStr);
    }

    /**
     * 保存找回密码的邮箱，为空则表示未设置
     */
    public void setEmail(String email) {
        // Null or empty input stores the encoding of zero bytes, which getEmail reads back as an
        // empty string, the "not set" state.
        String base64Email = TextUtils.isEmpty(email) ? Base64.encodeToString(new byte[0], Base64.DEFAULT)
                : Base64.encodeToString(email.getBytes(), Base64.DEFAULT);
        getPreferences().edit().putString(EMAIL_KEY, base64Email).apply();
    }

    /**
     * 设置初始化的应用包名
     */
    public void setInitPkg(String pkg) {
        getPreferences().edit().putString(INIT_PKG_KEY, pkg).apply();
    }

    /**
     * 获取初始化的应用包名
     */
    public String getInitPkg() {
        return getPreferences().getString(INIT_PKG_KEY, null);
    }

    /**
     * 清除初始化包名、已加锁应用列表和密码
     */
    public void clearAll() {
        // Leaves the email, lock time, unlocked list and data version untouched.
        setInitPkg(null);
        setLockedPkgs(null);
        setPassWord(null);
    }

    /**
     * 设置最后锁屏时间
     */
    public void setLockTime(Long aLong) {
        // The Long is unboxed for putLong, so a null argument throws.
        getPreferences().edit().putLong(LOCK_TIME_KEY, aLong).apply();
    }

    /**
     * 获取最后锁屏时间
     */
    public Long getLockTime() {
        // Returns 0 when no time has been stored.
        return getPreferences().getLong(LOCK_TIME_KEY, 0);
    }

    /**
     * Uses the same comma-joined format as the locked list, kept under its own key.
     */
    public Set<String> getUnlockedPkgs() {
        String lockedPkgs = getPreferences().getString(UNLOCKED_PKGS_KEY, null);
        return splitPackages(lockedPkgs);
    }

    /**
     * Same read-modify-write as addLockedPkg, applied to the unlocked list; empty names are
     * rejected with false.
     */
    public boolean addUnlockedPkg(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        SharedPreferences preferences = getPreferences();
        String lockedPkgs = preferences.getString(UNLOCKED_PKGS_KEY, "");
        Set<String> set = splitPackages(lockedPkgs);
        set.add(pkgName);
        lockedPkgs = joinPackages(set);
        preferences.edit().putString(UNLOCKED_PKGS_KEY, lockedPkgs).apply();
        return true;
    }

    public void clearUnlockedPkgs() {
        SharedPreferences preferences = getPreferences();
        // Writing null removes the key, so getUnlockedPkgs then returns an empty set.
        preferences.edit().putString(UNLOCKED_PKGS_KEY, null).apply();
    }
}
