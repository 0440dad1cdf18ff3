/*
 * Shows a full-width dialog offering an app update described by the first entry of
 * ConfigFlurry.mListUpdateVersion. showDialogUpdate compares that entry's version code with the
 * installed one, builds the dialog, sets from the entry's force flag whether it may be closed, and
 * shows it. onCreate then inflates the layout by name through FindViewID and wires the two
 * buttons. The update button opens the entry's URL with an ACTION_VIEW intent. Cancel and
 * dismissDialogUpdate close the dialog only when closing is allowed.
 */
package com.fenrolia.space.updateapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.home.MainActivity;
import com.fenrolia.space.config.ControlAd;
import com.fenrolia.space.init.ConfigFlurry;
import com.fenrolia.space.init.FindViewID;
import com.fenrolia.space.removead.IAPController;

public class UpdateVersionDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private Activity mainActivity;
    private TextView tvCancelUpdateVersion, tvOkeUpdateVersion, tvNameApp, tvContentVersion;
    private String mContent, mUrlAppUpdate;
    private onEventClick mOnEventClick;
    /**
     * True means the user may close the dialog; false, for a forced update, keeps it open.
     * onCreate reads it, so it must be set before the first show().
     */
    private boolean isCheckForceDismiss = false;

    public void setOnEventClick(onEventClick mOnEventClick) {
        this.mOnEventClick = mOnEventClick;
    }

    public interface onEventClick {
        void onClickUpdate();

        void onClickDismiss();
    }

    public UpdateVersionDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }


    public boolean isCheckForceDismiss() {
        return isCheckForceDismiss;
    }

    public void setCheckForceDismiss(boolean checkForceDismiss) {
        isCheckForceDismiss = checkForceDismiss;
    }

    /**
     * Constructor used by showDialogUpdate. The activity is kept so onCreate can measure its
     * display width, and it must not be null by then.
     */
    public UpdateVersionDialog(Context context, String mContent, String urlAppUpdate, Activity activity) {
        super(context);
        mContext = context;
        this.mContent = mContent;
        this.mUrlAppUpdate = urlAppUpdate;
        this.mainActivity = activity;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FindViewID.getIdLayout(mContext, "dialog_update_version"));
        // Copies the activity's display width into the window attributes so the dialog spans the
        // screen horizontally.
        Display mdisp = mainActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams mWindowAttributes = getWindow().getAttributes();
        mWindowAttributes.width = mdisp.getWidth();
        getWindow().setAttributes(mWindowAttributes);
        // Outside taps never close it, and back closes only an update that is not forced.
        setCanceledOnTouchOutside(false);
        setCancelable(isCheckForceDismiss);
        tvNameApp = (TextView) findViewById(FindViewID.findViewId(mContext, "tv_name_app"));
        tvContentVersion = (TextView) findViewById(FindViewID.findViewId(mContext, "tv_content_update_version_dialog"));
        tvCancelUpdateVersion = (TextView) findViewById(FindViewID.findViewId(mContext, "btn_cancel_update_version_dialog"));
        tvOkeUpdateVersion = (TextView) findViewById(FindViewID.findViewId(mContext, "btn_oke_update_version_dialog"));
        // The title comes from the list's first entry, so the list must be non-empty when the
        // dialog is created, which showDialogUpdate checks.
        tvNameApp.setText(ConfigFlurry.mListUpdateVersion.get(0).getTitle());
        tvContentVersion.setText(mContent);
        initEvent();
    }

    private void initEvent() {
        tvOkeUpdateVersion.setOnClickListener(this);
        tvCancelUpdateVersion.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. A forced update ignores cancel taps, leaving only the update
        // button active.
        if (v.getId() == tvCancelUpdateVersion.getId()) {
            if (isCheckForceDismiss()) {
                dismiss();
            }
        } else if (v.getId() == tvOkeUpdateVersion.getId()) {
            showUpdateApp(mContext, ConfigFlurry.mListUpdateVersion.get(0).getUrl());
        }
    }

    /**
     * Shows the dialog only when the list is non-empty, its first entry's versionCode exceeds the
     * installed one, and that entry's status equals 1. For example, installed 12, remote 13,
     * status 1 and force true give a dialog that neither back nor cancel can close. If the package
     * info is missing, the stack trace is only printed.
     */
    public static void showDialogUpdate(Activity activity) {
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            if (ConfigFlurry.mListUpdateVersion.size() != 0) {
                if (ConfigFlurry.mListUpdateVersion.get(0).getVersionCode() > versionCode) {
                    if (ConfigFlurry.mListUpdateVersion.get(0).getStatus() == 1) {
                        Log.e("showDialogUpdate", "showDialogUpdate: " + versionCode + "......" + ConfigFlurry.mListUpdateVersion.get(0).getVersionCode());
                        UpdateVersionDialog updateVersionDialog = new UpdateVersionDialog(activity, ConfigFlurry.mListUpdateVersion.get(0).getDes(), ConfigFlurry.mListUpdateVersion.get(0).getUrl(), activity);
                        // The mapping is inverted: a forced update turns closing off.
                        if (ConfigFlurry.mListUpdateVersion.get(0).isForce()) {
                            updateVersionDialog.setCheckForceDismiss(false);
                        } else {
                            updateVersionDialog.setCheckForceDismiss(true);
                        }
                        updateVersionDialog.show();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog only if closing is allowed, but loads the native banner in either case.
     */
    public void dismissDialogUpdate() {
        if (isCheckForceDismiss()) {
            dismiss();
        }
        showNativeBanner();
    }

    /**
     * On success the dialog is dismissed even for a forced update. If no activity handles the URI,
     * an equal ACTION_VIEW intent is tried once more, and a toast appears if that also fails.
     */
    public void showUpdateApp(Context mContext, String urlAppUpdate) {

        Uri uri = Uri.parse(urlAppUpdate);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mContext.startActivity(goToMarket);
            dismiss();
        } catch (ActivityNotFoundException e) {
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlAppUpdate)));
            } catch (Exception e2) {
                Toast.makeText(mContext, "Unable to find market app",
                        Toast.LENGTH_SHORT).show();
                e2.printStackTrace();
            }
        }


    }
    /**
     * Does nothing when MainActivity.getMainAppActivity() is null. The container is hidden when
     * getIAP returns true, yet the ad init call still runs.
     */
    public void showNativeBanner(){
        // The main activity is only the context for resolving the id. The container is searched
        // for in this dialog's own view tree.
        if(MainActivity.getMainAppActivity()!=null){
            LinearLayout layoutContainer = (LinearLayout)findViewById(FindViewID.findViewId(MainActivity.getMainAppActivity(), "ln_native_ad_back_app_dialog"));
            if(IAPController.getIAP(MainActivity.getMainAppActivity())) {
                layoutContainer.setVisibility(View.GONE);
            }
            ControlAd.initNativeBannerAdMobDialog(MainActivity.getMainAppActivity(),"ln_native_ad_back_app_dialog", "Native@admob", layoutContainer);
        }
    }
}
