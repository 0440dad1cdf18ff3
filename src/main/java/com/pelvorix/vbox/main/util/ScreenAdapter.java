/*
 * Rescales UI density per activity so layouts in dp map to a fixed design width or height. init
 * captures the application's display metrics, original density, scaled density and status bar
 * height, and listens for font-scale changes. adaptActivity and adaptActivityTo then overwrite the
 * activity Resources' DisplayMetrics through applyScale. init must run first: before it,
 * displayMetrics is null and density is 0, which applyScale divides by.
 */
package com.pelvorix.vbox.main.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;

/**
 * UI设配方案
 */

public class ScreenAdapter {
    public static final String EMPTY = "";

    private static DisplayMetrics displayMetrics;
    private static float density;
    private static float scaledDensity;
    private static int statusBarHeight;

    public static final String HEIGHT_KEY = "height";


    public static void init(@NonNull final Application application) {
        displayMetrics = application.getResources()
                .getDisplayMetrics();

        statusBarHeight = getStatusBarHeight(application);
        // The density == 0 guard registers the callback only once. A repeated init refreshes
        // displayMetrics and statusBarHeight but keeps the first density and scaledDensity.
        if (density == 0) {
            density = displayMetrics.density;
            scaledDensity = displayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    // Updating scaledDensity after a font-scale change lets later applyScale calls
                    // carry the user's new font scale.
                    if (newConfig != null && newConfig.fontScale > 0) {

                        scaledDensity = application.getResources().getDisplayMetrics()
                                .scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }
    }

    /**
     * 绑定UI设配实现
     */
    public static void adaptActivity(Activity activity) {
        // Both return values are discarded; the key is always width, so this entry point never
        // scales by height.
        AppUtils.getScreenWidth();
        AppUtils.getScreenHeight();
        String key = "width";

        applyScale(activity, key);
    }

    /**
     * 直接设定activity以那个维度为基准适配
     * @param activity
     * @param widthOrHeight,可选“width” 、“height”
     */
    public static void adaptActivityTo(Activity activity,String widthOrHeight){
        applyScale(activity,widthOrHeight);
    }

    /**
     * 更改DisplayMetrics densityDpi,density, scaledDensity(设适配后的density, 放大比例为系统的放大比例)
     */
    private static void applyScale(@Nullable Activity activity, String key) {
        float newDensity;
        if(key.equals(HEIGHT_KEY)){
            // Example: a heightPixels of 1920 and a 60 px status bar give 1860 / 640 = 2.90625.
            // Any key other than "height" takes the width branch.
            newDensity = (displayMetrics.heightPixels - statusBarHeight) / 640f;
        }else {
            if(hasNavigationBar(activity)){
                // Example: a 1080 px width gives 2.25 with a navigation bar, and 1080 / 440 ≈
                // 2.4545 without one.
                newDensity = displayMetrics.widthPixels / 480f;
            }else {
                newDensity = displayMetrics.widthPixels / 440f;
            }
        }

        // Keeps the system font-scale ratio. Example: density 3.0 and scaledDensity 3.3 with a new
        // density of 2.25 give 2.475.
        float newScaledDensity = scaledDensity / density * newDensity;
        final DisplayMetrics activityDisplayMetrics = activity.getResources()
                .getDisplayMetrics();

        activityDisplayMetrics.density = newDensity;
        activityDisplayMetrics.scaledDensity = newScaledDensity;
        // densityDpi is the new density times the 160 dpi baseline, truncated; 2.25 gives 360.
        activityDisplayMetrics.densityDpi = (int) (newDensity * 160);
    }

    /**
     * 获取状态栏高度（像素），取不到时返回 0
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, so the height stays 0.
        if (resourceId > 0) {
            result = context.getResources()
            .getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = false;
        if (resourceId > 0){
            // check for keys
            hasNav= res.getBoolean(resourceId);
        }
        // check for hide navigation bar
        try{
            // SystemProperties.get is reached by reflection; get is static, so passing the class
            // object as the receiver has no effect. "1" forces no navigation bar, "0" forces one,
            // and any other value keeps the resource result.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get",new Class[]{String.class});
            String navBarOverride = (String) m.invoke(systemPropertiesClass,"qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)){
                hasNav= false;
            }else if("0".equals(navBarOverride)) {
                hasNav = true;
            }
        }catch (Exception e){
            // 无法读取系统属性时保留资源配置的结果
        }

        return hasNav;
    }

}
