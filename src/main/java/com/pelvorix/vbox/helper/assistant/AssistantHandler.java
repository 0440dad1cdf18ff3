/*
 * Declares the callbacks that a per-activity theme handler must supply. Each subclass restyles the
 * one activity it was built for, using the host and activity fields fixed at construction and
 * shared by every method.
 */
package com.pelvorix.vbox.helper.assistant;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * One handler per hosted activity. Its ThemeHost creates it and hands on the activity's lifecycle;
 * applyTheme runs after create and after each resume.
 */
public abstract class AssistantHandler {
    protected final ThemeHost host;
    protected final Activity activity;

    public AssistantHandler(ThemeHost host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    public abstract void applyTheme();

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    /**
     * Receives the configuration now in effect, such as after a rotation or a switch between light
     * and dark mode.
     */
    public abstract void onConfigurationChanged(Configuration newConfiguration);
}
