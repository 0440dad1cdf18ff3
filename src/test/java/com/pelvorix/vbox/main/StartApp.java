/*
 * Walks start-up under Robolectric with ESApplication as the Application. It resolves the launcher
 * intent, builds each activity in turn, prints its visible texts and follows the next started
 * activity, for at most six screens. A screen may start nothing yet show a clickable text equal to
 * guide_start; that view is clicked, and the looper advances five seconds to catch the hand-over.
 * Intents started from the application are the fallback when an activity started none. Nothing is
 * asserted; the printed output is the result.
 */
package com.pelvorix.vbox.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The program's start: Robolectric creates the Application from the manifest, the launcher
 * activity starts, and each activity it hands over to is followed to the home screen. Each
 * screen's texts are printed. Run with {@code mvn -B test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ESApplication.class)
public class StartApp {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Ends after six screens or when no next intent is found, so a screen that restarts itself
        // cannot loop forever.
        for (int screen = 0; intent != null && screen < 6; screen++) {
            Activity activity = startActivity(intent);
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
            // Robolectric's getNextStartedActivity removes the intent it returns, so each
            // hand-over is followed only once.
            intent = shadowOf(activity).getNextStartedActivity();
            View start = find(activity.getWindow().getDecorView(), activity.getString(R.string.guide_start));
            if (intent == null && start != null) {
                // a first start shows the guide: press its start button, as a person would
                System.out.println("  (press \"" + activity.getString(R.string.guide_start) + "\")");
                start.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (intent == null) {
                // Starts made through the application context land in its own queue, which is
                // checked last.
                intent = shadowOf((android.app.Application) app).getNextStartedActivity();
            }
        }
    }

    private static Activity startActivity(Intent intent) {
        try {
            // Loads the activity class named by the intent and requires it to be an Activity; the
            // intent is passed on so its extras reach the screen.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Ten rounds of advancing the looper one second and sleeping 200 ms: ten seconds of
            // scheduled time and about two seconds of real time.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // the loaders run on their own threads, in real time
                Thread.sleep(200);
            }
            return activity;
        } catch (ClassNotFoundException | InterruptedException e) {
            // Class-loading and interrupt failures are rethrown unchecked, so the test method
            // needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth-first search for the first clickable TextView whose text equals text; returns null
     * when none matches.
     */
    private static View find(View view, String text) {
        // contentEquals compares against the view's CharSequence without converting it to a
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list rather than a tree.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
