/*
 * Shows a five-star rating dialog and sends the user on by the star they tap. Stars one to three
 * open email feedback and close the main activity, while four and five open the store listing and
 * then show RateDialog. Close, cancel and submit are passed to the onClickItemDialog callback.
 * funcShowRateApp is the usual entry point: it updates the stored rate counters, wires a callback
 * and shows the dialog. onCreate must inflate the layout before initViews looks up views, and
 * initViews must run before initEvent attaches listeners.
 */
package com.fenrolia.space.rateApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.rate.RateDialog;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.fenrolia.space.init.ConfigFlurry;
import com.fenrolia.space.init.FindViewID;

public class RateAppDialog extends Dialog implements View.OnClickListener {
    private ImageView imgOne, imgTwo, imgThree, imgFour, imgFive, imgCoverApp, imgCloseDialog;
    private TextView tvCancelDialog, tvSubmitDialog, tvRateUsDialog, tvContentDialog;
    /**
     * Static, so each constructor overwrites it; the callbacks built in funcShowRateApp read it at
     * click time and get the context of the most recently constructed RateAppDialog.
     */
    private static Context mContext;
    /**
     * Required before close, cancel or submit is tapped, because onClick calls it without a null
     * check.
     */
    private onClickItemDialog mOnClickItemDialog;

    public void setOnClickItemDialog(onClickItemDialog mOnClickItemDialog) {
        this.mOnClickItemDialog = mOnClickItemDialog;
    }

    public RateAppDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FindViewID.getIdLayout(mContext, "dialog_rate_app"));
        // Width fills the screen and height wraps the layout; this is set after setContentView so
        // it applies to the inflated window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back presses and outside touches do not dismiss, so the dialog closes only through its
        // own controls.
        setCancelable(false);
        initTransparentBackground();
        initViews();
        initEvent();
    }

    private void initTransparentBackground() {
        // Context.getDrawable exists only from API 21, so older devices keep the default window
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setBackgroundDrawable(mContext.getDrawable(FindViewID.getIdColor(mContext, "transparent_color")));
        }
    }

    private void initViews() {
        imgOne = (ImageView) findViewById(FindViewID.findViewId(mContext, "img_one"));
        imgTwo = (ImageView) findViewById(FindViewID.findViewId(mContext, "img_two"));
        imgThree = (ImageView) findViewById(FindViewID.findViewId(mContext, "img_three"));
        imgFour = (ImageView) findViewById(FindViewID.findViewId(mContext, "img_four"));
        imgFive = (ImageView) findViewById(FindViewID.findViewId(mContext, "img_five"));

        imgCoverApp = (ImageView) findViewById(FindViewID.findViewId(mContext, "img_cover_app"));

        imgCloseDialog = (ImageView) findViewById(FindViewID.findViewId(mContext, "img_dismiss_dialog_rate_app"));
        tvCancelDialog = (TextView) findViewById(FindViewID.findViewId(mContext, "tv_cancel_dialog"));
        tvSubmitDialog = (TextView) findViewById(FindViewID.findViewId(mContext, "tv_submit_dialog"));
        tvRateUsDialog = (TextView) findViewById(FindViewID.findViewId(mContext, "tv_rate_us_dialog"));
        tvContentDialog = (TextView) findViewById(FindViewID.findViewId(mContext, "tv_content_dialog"));


    }

    /**
     * Every view registered here needs a matching branch in onClick, or its taps are ignored.
     */
    private void initEvent() {
        imgOne.setOnClickListener(this);
        imgTwo.setOnClickListener(this);
        imgThree.setOnClickListener(this);
        imgFour.setOnClickListener(this);
        imgFive.setOnClickListener(this);
        imgCloseDialog.setOnClickListener(this);
        tvCancelDialog.setOnClickListener(this);
        tvSubmitDialog.setOnClickListener(this);

    }

    public static void funcShowRateApp(final Activity activity, final int mNumberBackApp) {
        // Read-modify-write of "rateCount" with default 0, so the first call stores 1 and each
        // later call adds one.
        PreferenceHelper.getInstance().putInt("rateCount", PreferenceHelper.getInstance().getInt("rateCount", 0) + 1);
        // Records the current epoch milliseconds, so each showing resets this start time.
        PreferenceHelper.getInstance().putLong("cloudTimeInterval_startTime", System.currentTimeMillis());
        RateAppDialog rateAppDialog = new RateAppDialog(activity);
        rateAppDialog.setOnClickItemDialog(new onClickItemDialog() {
            @Override
            public void onClickOK() {
                // Records mNumberBackApp through ConfigFlurry before opening the store and showing
                // RateDialog.
                ConfigFlurry.setNumberBackApp(activity, mNumberBackApp);
                FindViewID.gotoMarket(mContext);
                RateDialog.getInstance().show();
            }

            @Override
            public void onClickCancel() {
                // Cancel finishes the calling activity first and then records mNumberBackApp.
                activity.finish();
                ConfigFlurry.setNumberBackApp(activity, mNumberBackApp);
            }
        });
        rateAppDialog.show();
    }

    @Override
    public void onClick(View view) {

        // Views are matched by id. The first three stars share one path and the last two share
        // another, and every branch ends in dismiss.
        if (view.getId() == imgOne.getId()) {
            // Casts mContext to Activity, so the dialog must be built with an Activity context;
            // funcShowRateApp always passes one.
            FindViewID.showEmailFeedback((Activity) mContext);
            // The main activity may not exist, so it is finished only when present.
            if (MainActivity.getMainAppActivity() != null){
                MainActivity.getMainAppActivity().finish();
            }
            dismiss();
        } else if (view.getId() == imgTwo.getId()) {
            FindViewID.showEmailFeedback((Activity) mContext);
            if (MainActivity.getMainAppActivity() != null){
                MainActivity.getMainAppActivity().finish();
            }
            dismiss();
        } else if (view.getId() == imgThree.getId()) {
            FindViewID.showEmailFeedback((Activity) mContext);
            if (MainActivity.getMainAppActivity() != null){
                MainActivity.getMainAppActivity().finish();
            }
            dismiss();
        } else if (view.getId() == imgFour.getId()) {
            FindViewID.gotoMarket(mContext);
            RateDialog.getInstance().show();
            dismiss();
        } else if (view.getId() == imgFive.getId()) {
            FindViewID.gotoMarket(mContext);
            RateDialog.getInstance().show();
            dismiss();
        } else if (view.getId() == imgCloseDialog.getId()) {
            // The close icon and the cancel text both go through onClickCancel, which in
            // funcShowRateApp finishes the host activity.
            mOnClickItemDialog.onClickCancel();
            dismiss();
        } else if (view.getId() == tvCancelDialog.getId()) {
            mOnClickItemDialog.onClickCancel();
            dismiss();
        } else if (view.getId() == tvSubmitDialog.getId()) {
            mOnClickItemDialog.onClickOK();
            dismiss();
        }

    }

    public interface onClickItemDialog {
        void onClickOK();

        void onClickCancel();
    }
}
