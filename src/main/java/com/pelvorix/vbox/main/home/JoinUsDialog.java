/*
 * Shows a dialog with links to the app's Facebook and Twitter pages and a close button. Any tap
 * dismisses it, after opening the chosen page in a viewer app where one applies, and pressing back
 * also finishes the host activity. Creating and showing the dialog report analytics events.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.ReportService;

public class JoinUsDialog extends Dialog implements View.OnClickListener {

    private Activity activity;

    public static void showDialog(Activity activity) {
        new JoinUsDialog(activity).show();
    }

    public JoinUsDialog(Activity activity) {
        super(activity, R.style.TransparentDialog);
        this.activity = activity;
        // Only outside touches are blocked; back still cancels, and onBackPressed turns that into
        // finishing the activity.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fb_tw);
        bindButtons();
    }

    private void bindButtons() {
        findViewById(R.id.lay_fb).setOnClickListener(this);
        findViewById(R.id.lay_twitter).setOnClickListener(this);
        findViewById(R.id.lay_close).setOnClickListener(this);
        ReportService.reportEvent("KEY_JOIN_US_DIALOG_SHOW");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_fb:
                openUrl(AboutActivity.FACEBOOK_URL);
                ReportService.reportEvent("KEY_JOIN_US_FB_CLICK");
                break;
            case R.id.lay_twitter:
                openUrl(AboutActivity.TWITTER_URL);
                ReportService.reportEvent("KEY_JOIN_US_TWITTER_CLICK");
                break;
        }
        // Runs after the switch, so the close button and both link buttons all dismiss the dialog.
        dismiss();
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A new task is requested for the viewer activity; a failure to start it, such as no app
        // able to handle the URL, is only logged.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        activity.finish();
    }

    @Override
    public void show() {
        super.show();
        ReportService.reportEvent("feedback_dialog_show");
        TraceHelper.recordEvent("feedback_dialog_show");
        AdEventTracker.recordFeedbackAction(false, "fdds");
    }
}
