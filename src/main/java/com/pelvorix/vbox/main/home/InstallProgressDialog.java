/*
 * Shows a spinning gear and a "progress of total" install counter, and reports timing and
 * back-press statistics when dismissed. Callers set the total with setInstalledCount and advance
 * it with incrementProgress. Showing the dialog starts the animation and timer through
 * ShowListener. dismiss stops the animation, reports elapsed time, the total and back clicks, then
 * zeroes both counters so the same dialog can be reused.
 */
package com.pelvorix.vbox.main.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserState;
import com.bellevo.ui.statistics.ReportService;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallProgressDialog extends Dialog{
    /**
     * installedCount is the total shown as the denominator and progressCount is the numerator;
     * reset sets both back to 0.
     */
    private int installedCount;
    private int progressCount;
    private TextView progressText;
    private ImageView gearView;
    private long startTime;
    private int backClicks;
    private Resources resources;
    private TextView waitTimeText;

    /**
     * A static nested listener that holds only a weak reference, so the registered listener does
     * not itself keep the dialog alive.
     */
    private static class ShowListener implements DialogInterface.OnShowListener {

        private final WeakReference<InstallProgressDialog> dialogRef;

        public ShowListener(InstallProgressDialog dialog) {
            dialogRef = new WeakReference<InstallProgressDialog>(dialog);
        }
        @Override
        public void onShow(DialogInterface dialog) {
            InstallProgressDialog d = dialogRef.get();
            // On each show the gear starts spinning, startTime is taken for install_time and
            // backClicks restarts from zero.
            if(d != null && d.isShowing()) {
                d.startGearAnimation();
                d.startTime = System.currentTimeMillis();
                d.backClicks = 0;
            }
        }
    }

    private static class DismissListener implements DialogInterface.OnDismissListener {

        private final WeakReference<InstallProgressDialog> dialogRef;

        public DismissListener(InstallProgressDialog dialog) {
            dialogRef = new WeakReference<InstallProgressDialog>(dialog);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            InstallProgressDialog d = dialogRef.get();
            if (d != null) {
                d.gearView.clearAnimation();
            }
        }
    }

    public InstallProgressDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_install_loading);
        gearView =  findViewById(R.id.loading_gear);
        progressText = findViewById(R.id.dialog_install_progress);
        waitTimeText = findViewById(R.id.tv_waittime_guide);
        setOnShowListener(new ShowListener(this));
        setOnDismissListener(new DismissListener(this));
        resources = context.getResources();
    }
    private void startGearAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Rotates about its own centre once every 2000 ms, at a constant speed and without end,
        // until clearAnimation runs.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        gearView.startAnimation(rotateAnimation);
    }

    public void setInstalledCount(int installedCount) {
        this.installedCount = installedCount;
        // A new total restarts the numerator, so setInstalledCount(3) shows 0 of 3.
        this.progressCount = 0;
        updateProgressText(progressCount, this.installedCount);
    }

    @Override
    public void dismiss() {
        // reportStats must run before reset, because it reads the counts that reset zeroes; in the
        // other order every report would show zero apps.
        super.dismiss();
        gearView.clearAnimation();
        reportStats();
        reset();
    }

    private void reportStats() {
        try {
            JSONObject object = new JSONObject();
            // Elapsed milliseconds since the last onShow set startTime.
            object.put("install_time", System.currentTimeMillis() - startTime);
            object.put("installapp_num", installedCount);
            object.put("back_click", backClicks);
            ReportService.reportEvent("install_loading_page", object);
            TraceHelper.recordEvent("install_loading_page");
            // A second event with the same payload is sent only when UserState.isSavedDateToday()
            // is true.
            if (UserState.isSavedDateToday()) {
                ReportService.reportEvent("install_loading_page_show_new", object);
                TraceHelper.recordEvent("install_loading_page_show_new");
            }
            AdEventTracker.recordFeedbackAction(false,"inlp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses feed the back_click statistic; the default handling runs before the count
        // is raised.
        super.onBackPressed();
        backClicks++;
    }

    public void incrementProgress() {
        // Pre-increment, so the first call after setInstalledCount(3) shows 1 of 3.
        updateProgressText(++progressCount, installedCount);
    }

    public void showWaitTimeGuide() {
        waitTimeText.setVisibility(View.VISIBLE);
    }

    private void reset() {
        installedCount = 0;
        progressCount = 0;
        updateProgressText(progressCount, installedCount);
    }

    private void updateProgressText(int progress, int total) {
        // install_loading is formatted with progress as its first argument and total as its
        // second.
        progressText.setText(resources.getString(R.string.install_loading, progress, total));
    }

}
