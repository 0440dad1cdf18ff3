/*
 * Turns resource names into ids with Resources.getIdentifier in the app's own package, so code can
 * find layouts, views, styles and colors by name. getIdentifier answers 0 when no resource of that
 * name and type exists. The class also opens a package's store page, trying the market: link first
 * and the web page second. It checks whether a package is installed and starts a mail to the
 * feedback address.
 */
package com.fenrolia.space.init;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelvorix.vbox.main.AppConstants;

/**
 * Looks resources up by name in the app's own package, and opens the store, the installed-app
 * check and the feedback mail for the ad screens.
 */
public class FindViewID {

    public static int findViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getIdLayout(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getIdStyle(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getIdColor(Context context, String name) {
        return getId(context, name, "color");
    }

    /**
     * Every public lookup goes through here and searches the context's own package, so a name
     * resolves only to a resource of the running app.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void launchToMarketAppPro(Activity activity, String packageName) {
        openStore(activity, packageName);
    }

    public static void gotoMarket(Context context) {
        openStore(context, context.getPackageName());
    }

    private static void openStore(Context context, String packageName) {
        // Starting an activity from a context that is not an activity needs a new task, so the
        // flag is added only in that case.
        int flags = context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)).addFlags(flags));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(flags));
        }
    }

    public static boolean checkInstalled(String packageName, Context context) {
        try {
            // Flags of 0 ask for no extra detail, because only whether the lookup throws matters
            // here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showEmailFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConstants.FEEDBACK_EMAIL));
        try {
            // With no app to handle the mail link, the failure is printed and nothing is shown to
            // the user.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
