/*
 * Shows a popup below a target view that invites the user to share, gated by limits and counters
 * stored in preferences. shouldShow compares configured limits (launch count, hour interval, show
 * count) with local counters. show records the display, inflates the popup, schedules a dismissal
 * five seconds later through a shared Handler, and opens a share chooser when the popup is tapped.
 * All state is static: one popup, one handler and one callback, so a new show first dismisses any
 * popup that is still showing.
 */
package com.pelvorix.vbox.main.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.bellevo.ui.statistics.ReportService;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareGuideHelper {
    /**
     * Appended to the shared text inside <a> tags.
     */
    public static final String SHARE_URL = "https://play.google.com/store/apps/details?id=com.dualspace";

    private static PopupWindow popupWindow;
    /**
     * Created when the class is initialized and bound to that thread's looper, which is also where
     * dismissRunnable runs.
     */
    private static Handler handler = new Handler();
    /**
     * Runs five seconds after show and notifies the callback even if the popup has already been
     * closed.
     */
    private static Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (callback != null) {
                callback.onDismissed();
            }
        }
    };
    /**
     * Static, so it keeps its value after the activity that set it is gone, until setCallback
     * replaces it.
     */
    private static ShareGuideCallback callback;

    /**
     * The counters are written before display, so the gate closes even if showAsDropDown throws.
     */
    public static void show(final AppCompatActivity activity, View targetView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!shouldShow()) {
            return;
        }

        if (activity.isDestroyed()) {
            return;
        }

        // shareCount is compared against cloudShareCount. The flag set to 1 makes shouldShow
        // return false until recordPopShown resets it.
        PreferenceHelper.getInstance().put("shareCount", PreferenceHelper.getInstance().getInt("shareCount", 0) + 1);
        //设置local pop
        PreferenceHelper.getInstance().put("shareShowPopLocalTime", System.currentTimeMillis());
        PreferenceHelper.getInstance().put("localHasAlreadyShowPop", 1);

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new PopupWindow(activity);//指定宽和高的popupwindow对象
        View contentView = View.inflate(activity, R.layout.layout_share_guide_popwinow, null);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Display errors are swallowed, and the callback, timer and event still follow.
        try {
            popupWindow.showAsDropDown(targetView, 0, 0);//显示在targetView的左下方:x(0)、y轴（0）的偏移量
        } catch (Exception e) {
        }

        if (callback != null) {
            callback.onShown();
        }

        // hide removes this pending post.
        handler.postDelayed(dismissRunnable, 5 * 1000);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.share_content)
                        + "<a>" + SHARE_URL + "</a>");
                shareIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(shareIntent,
                        activity.getResources().getString(R.string.share_to)));
                // With cloudShareCount at its default of 3, a value of 4 fails the showCountLocal
                // < showCount test, so no further popups are shown.
                PreferenceHelper.getInstance().put("shareCount", 4);
                //隐藏popup
                popupWindow.dismiss();
                try {
                    JSONObject params = new JSONObject();
                    params.put("hasGuide", "yes");
                    ReportService.reportEvent("share_guide", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ReportService.reportEvent("share_guide_show");

    }

    /**
     * Removes the timed dismissal first, so onDismissed is not called on this path.
     */
    public static void hide() {
        handler.removeCallbacks(dismissRunnable);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    interface ShareGuideCallback {
        void onShown();

        void onDismissed();
    }

    /**
     * With the defaults (2 launches, 24 hours, 3 shows): if shareCount is 1 and the last show was
     * 30 hours ago, 30 > 24, so the counters are reset and false is returned. A later call returns
     * true once app_lanuch_count equals exactly 2 while the flag is 0.
     */
    public static boolean shouldShow() {
        int appCount = PreferenceHelper.getInstance().getInt("cloudSharelaunchAppCount", 2);
        int time = PreferenceHelper.getInstance().getInt("cloudShareTimeInterval", 24);
        int showCount = PreferenceHelper.getInstance().getInt("cloudShareCount", 3);
        int hasShowPop = PreferenceHelper.getInstance().getInt("localHasAlreadyShowPop", 0);
        EsLog.d("share", "app_start_num = " + appCount +
                " time_interval = " + time + " show_pop_num = " + showCount);
        int appCountLocal = PreferenceHelper.getInstance().getInt("app_lanuch_count", 0);
        int showCountLocal = PreferenceHelper.getInstance().getInt("shareCount", 0);
        long showPopTimeLocal = PreferenceHelper.getInstance().getLong("shareShowPopLocalTime", 0);
        EsLog.d("share", "ApplaunchCount = " + appCountLocal + " localshowCount = " + showCountLocal);
        long currentTime = System.currentTimeMillis();
        //展示次数少于showCount时:距上次展示超过配置的time小时则重置本地记录并不展示;未弹出过pop且启动次数等于配置值时展示
        if (showCountLocal < showCount) {
            // The hour limit is converted to milliseconds; for example, 24 gives 86,400,000. The L
            // suffix makes the final multiplication long.
            if (showPopTimeLocal != 0 && (currentTime - showPopTimeLocal) > time * 60 * 60 * 1000L) {
                recordPopShown();
                return false;
            }
            if (hasShowPop == 0 && appCount == appCountLocal) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a new interval by stamping the time and clearing the launch counter, the pop flag and
     * the last app name. shareCount is kept, so shows keep counting toward the limit across
     * intervals.
     */
    private static void recordPopShown() {
        PreferenceHelper.getInstance().put("shareShowPopLocalTime", System.currentTimeMillis());
        PreferenceHelper.getInstance().put("app_lanuch_count", 0);
        PreferenceHelper.getInstance().put("localHasAlreadyShowPop", 0);
        PreferenceHelper.getInstance().put("LastLanuchAppName", "");
    }

    /**
     * Replaces any earlier callback; passing null stops the notifications.
     */
    public static void setCallback(ShareGuideCallback callback) {
        ShareGuideHelper.callback = callback;
    }
}
