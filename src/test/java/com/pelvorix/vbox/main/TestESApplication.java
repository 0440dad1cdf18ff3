package com.pelvorix.vbox.main;

import com.pelvorix.vbox.helper.assistant.AssistantManager;
import com.pelvorix.vbox.main.billing.BillingManager;
import com.pelvorix.vbox.main.db.DbManager;
import com.pelvorix.vbox.main.home.AppInfoHelper;
import com.pelvorix.vbox.main.home.control.AppConfigManager;
import com.pelvorix.vbox.main.home.control.BannerController;
import com.pelvorix.vbox.main.home.control.BannerController2;
import com.pelvorix.vbox.main.home.control.HomeControl;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.manager.AppRecommendManager;
import com.pelvorix.vbox.main.home.manager.ModuleConfigManager;
import com.pelvorix.vbox.main.home.manager.PlugManager;
import com.pelvorix.vbox.main.home.repo.OutsideAppCache;
import com.pelvorix.vbox.main.lock.AppLockSharePreferences;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.RequestManager;
import com.pelvorix.vbox.main.vpn.VpnService;
import com.pelvorix.vbox.server.esservice.am.AppDirs;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import unnamed.VsdkClient;

import java.lang.reflect.Method;

/**
 * The app under test: Robolectric starts a new ESApplication for each test in one JVM, where a
 * real phone starts a new process. After each test, the once-per-process singletons that refuse a
 * second init or keep the old Application (and server address) are cleared, as a new process
 * would have them.
 */
public class TestESApplication extends ESApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        for (Class<?> singleton : new Class<?>[]{AppLockSharePreferences.class, RequestManager.class,
                HomeControl.class, VsdkClient.class, BillingManager.class, PreferenceHelper.class,
                AppConfigManager.class, AppRecommendManager.class, PlugManager.class, BannerController.class,
                BannerController2.class, OutsideAppCache.class, VipMemberManager.class, AppInfoHelper.class,
                DbManager.class, AssistantManager.class, AppDirs.class,
                ModuleConfigManager.class, VpnService.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(OutsideAppCache.class, "outsidePackages", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}
