/*
 * Keeps one process-wide list of ThemeHost callbacks and forwards activity lifecycle events,
 * activity starts and window additions to them. Each dispatch method logs the event, walks the
 * callbacks in registration order and calls only those whose isPackageSupported accepts the
 * package. That package is the activity's own package, or the packageName argument where one is
 * passed. Callbacks enter through addCallback, and no method here removes them.
 */
package com.pelvorix.vbox.helper.assistant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

public class AssistantManager {
    /**
     * Registered hosts in insertion order, which is also the order in which each event reaches
     * them.
     */
    private List<ThemeHost> callbacks;
    private static AssistantManager instance;

    private AssistantManager() {
        this.callbacks = new ArrayList<>();
    }

    /**
     * The first callback is always added. After that, a new one is skipped if any registered host
     * has a non-null tag equal to its tag, while hosts with a null tag never block a later one.
     * For example, with hosts tagged "a" and null, adding another "a" is skipped but adding "b"
     * appends it.
     */
    public void addCallback(ThemeHost callback) {
        if (callbacks.size() == 0) {
            callbacks.add(callback);
        } else {
            boolean needAdd = true;
            for (ThemeHost c : callbacks) {
                if (c.getTag() != null) {
                    if (c.getTag().equals(callback.getTag())) {
                        needAdd = false;
                        break;
                    }
                }
            }
            if (needAdd) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Creates the single instance lazily and checks again inside the class lock, so two threads
     * that both pass the first null check do not each build one.
     */
    public static AssistantManager getInstance() {
        if (instance == null) {
            synchronized ((AssistantManager.class)) {
                if (instance == null) {
                    instance = new AssistantManager();
                }
            }
        }
        return instance;
    }

    /**
     * Support is decided from the packageName argument rather than from an activity, and hosts
     * receive only the intent.
     */
    public void dispatchStartActivity(String packageName, Intent intent) {
        EsLog.e("AssistantManager", "startActivity:" + intent);
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(packageName)) {
                callback.onStartActivity(intent);
            }
        }
    }

    public void dispatchCreate(Activity activity) {
        EsLog.e("AssistantManager", "create:" + activity);
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(activity.getPackageName())) {
                callback.onCreate(activity);
            }
        }
    }

    /**
     * Logs the same "create:" text as dispatchCreate, so the log line alone does not tell the two
     * apart.
     */
    public void dispatchPostCreate(Activity activity) {
        EsLog.e("AssistantManager", "create:" + activity);
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(activity.getPackageName())) {
                callback.onPostCreate(activity);
            }
        }
    }

    public void dispatchResume(Activity activity) {
        EsLog.e("AssistantManager", "resume:" + activity);
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(activity.getPackageName())) {
                callback.onResume(activity);
            }
        }
    }

    public void dispatchPostResume(Activity activity) {
        EsLog.e("AssistantManager", "resume:" + activity);
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(activity.getPackageName())) {
                callback.onPostResume(activity);
            }
        }
    }

    /**
     * Logs only the activity's simple class name, and dispatchPostPause logs the same text.
     */
    public void dispatchPause(Activity activity) {
        EsLog.e("AssistantManager", "pause:" + activity.getClass().getSimpleName());
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(activity.getPackageName())) {
                callback.onPause(activity);
            }
        }
    }

    public void dispatchPostPause(Activity activity) {
        EsLog.e("AssistantManager", "pause:" + activity.getClass().getSimpleName());
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(activity.getPackageName())) {
                callback.onPostPause(activity);
            }
        }
    }

    public void dispatchDestroy(Activity activity) {
        EsLog.e("AssistantManager", "destroy:" + activity);
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(activity.getPackageName())) {
                callback.onDestroy(activity);
            }

        }
    }

    public void dispatchPostDestroy(Activity activity) {
        EsLog.e("AssistantManager", "destroy:" + activity);
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(activity.getPackageName())) {
                callback.onPostDestroy(activity);
            }
        }
    }

    // Resolves the root view of the window being added through its view ancestor via reflection.
    public void dispatchAddToDisplay(String packageName, Object windowManager, Object params) {

        // A null params ends the call before any reflection, so hosts never get onViewAdded
        // without layout params.
        if (params == null) {
            return;
        }
        Object mViewRoot;
        if (windowManager != null && windowManager.getClass().getSimpleName().contains("ColorW")) {
            windowManager.getClass().getSuperclass();
            // Reads the window manager's "mViewAncestor" field. Its value is unwrapped below with
            // a no-argument get() call.
            mViewRoot = ReflectUtils.on(windowManager).get("mViewAncestor");
        } else {
            mViewRoot = ReflectUtils.on(windowManager).get("mViewAncestor");
        }
        // Each reflective step below can come back null, and each one returns quietly, so hosts
        // receive only a fully resolved View.
        if (mViewRoot == null) {
            EsLog.d("pager-addToDisplay", "mViewAncestor null !!!!!");
            return;
        }
        if (mViewRoot.getClass() == null) {
            return;
        }
        if (mViewRoot.getClass().getSuperclass() == null) {
            return;
        }
        // get() unwraps the held object, and getView() on the result gives the root View passed to
        // hosts.
        Object mRootView = ReflectUtils.on(mViewRoot).call("get").get();
        if (mRootView == null) {
            EsLog.d("pager-addToDisplay", "ViewRootImpl null !!!!!");
            return;
        }
        View view = ((View) ReflectUtils.on(mRootView).call("getView").get());
        if (view == null) {
            EsLog.d("pager-addToDisplay", "view null !!!!!");
            return;
        }
        // Every supported host receives the same View and the original params object.
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(packageName)) {
                callback.onViewAdded(view, params);
            }
        }
    }

    /**
     * outState is passed straight through, so hosts can add entries to the same Bundle the caller
     * passed in.
     */
    public void dispatchSaveInstanceState(Activity activity, Bundle outState) {
        EsLog.e("AssistantManager", "saveinstance:" + activity);
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(activity.getPackageName())) {
                callback.onSaveInstanceState(activity, outState);
            }
        }
    }

    /**
     * Each supported host gets the activity together with the new Configuration.
     */
    public void dispatchConfigurationChanged(Activity activity, Configuration cfg) {
        EsLog.e("AssistantManager", "ActivityConfigurationChanged:" + activity + " cfg:" + cfg);
        for (ThemeHost callback : callbacks) {
            if (callback.isPackageSupported(activity.getPackageName())) {
                callback.onConfigurationChanged(activity, cfg);
            }
        }
    }
}
