/*
 * Builds one feedback text from the chosen subjects and the user's description. It sends the text
 * through the statistics service together with this app's package name and versionName.
 */
package com.pelvorix.vbox.main.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.pelvorix.vbox.main.home.models.FeedbackSubject;
import com.bellevo.ui.statistics.ReportService;

import java.util.List;

/**
 * Sends the feedback dialog's subjects and text through the statistics service.
 */
public class FeedbackUtil {

    public static void sendFeedback(Activity activity, List<FeedbackSubject> subjects, String description) throws PackageManager.NameNotFoundException {
        StringBuilder message = new StringBuilder();
        for (FeedbackSubject subject : subjects) {
            // Each subject's key goes in square brackets before the text: keys k1 and k2 with "hi"
            // give "[k1] [k2] hi". An empty list sends the description alone.
            message.append('[').append(subject.getKey()).append("] ");
        }
        message.append(description);
        // Looks up this app's own package, and any NameNotFoundException goes to the caller.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        ReportService.feedBack(activity.getPackageName(), version, message.toString());
    }
}
