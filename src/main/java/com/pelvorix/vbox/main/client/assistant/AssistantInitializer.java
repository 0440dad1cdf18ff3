/*
 * Wires the assistant into the hosting process in two steps. It adds a WhatsAppThemeHost to the
 * AssistantManager singleton, then registers a relay on the process's Application so that activity
 * lifecycle events reach AutoAssistant. Both registrations happen on every call, with no guard
 * against a repeat. The relay only forwards events; it keeps no state of its own and never filters
 * by activity.
 */
package com.pelvorix.vbox.main.client.assistant;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.helper.assistant.AssistantManager;
import com.pelvorix.vbox.helper.assistant.AutoAssistant;

/**
 * Starts the assistant in the cloned app's process: registers the chat app's host and feeds it
 * the hosted activities' lifecycle. ESApplication calls init() once in that process.
 */
public class AssistantInitializer {
    public static void init() {
        AssistantManager.getInstance().addCallback(new WhatsAppThemeHost());
        // registerActivityLifecycleCallbacks exists only on Application, so the application
        // context is cast to it.
        Application application = (Application) ProcessManager.get().getContext().getApplicationContext();
        application.registerActivityLifecycleCallbacks(new LifecycleRelay());
    }

    /**
     * Hands each hosted activity's events to AutoAssistant, as the engine's activity hooks do.
     */
    private static class LifecycleRelay implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AutoAssistant.onCreate(activity);
        }

        /**
         * The Post callbacks are default methods added in API 29, so on older devices the
         * framework never calls them and the Post hooks of AutoAssistant are not reached.
         */
        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            AutoAssistant.onPostCreate(activity);
        }

        /**
         * Start and stop are not forwarded; the host in this package derives the handler's start,
         * restart and stop from pause and resume instead.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AutoAssistant.onResume(activity);
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            AutoAssistant.onPostResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AutoAssistant.onPause(activity);
        }

        @Override
        public void onActivityPostPaused(Activity activity) {
            AutoAssistant.onPostPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            AutoAssistant.onSaveInstanceState(activity, outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AutoAssistant.onDestroy(activity);
        }

        @Override
        public void onActivityPostDestroyed(Activity activity) {
            AutoAssistant.onPostDestroy(activity);
        }
    }
}
