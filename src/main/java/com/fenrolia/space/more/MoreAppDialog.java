/*
 * Shows a larger promotional dialog for the ConfigFlurry.listMoreAppObject entry chosen by index,
 * adding a banner image and a close button to the fields of the smaller card. onCreate sets the
 * layout, then sizes the window, binds views, wires the close button and finally fills the
 * content, each step using fields set by the one before. Because onCreate runs when the dialog is
 * first shown, index has to be set before show() to take effect.
 */
package com.fenrolia.space.more;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolia.space.init.ConfigFlurry;
import com.fenrolia.space.init.FindViewID;
import com.squareup.picasso.Picasso;

public class MoreAppDialog extends Dialog {
    /**
     * The list entry to show; RemotesMoreApp sets the one it picked.
     */
    int index = 0;
    private TextView tvTitleApp;
    private TextView tvShortDesApp;
    private Button btn_ad_call_to_action;
    private ImageView icon_ads, imv_cover;
    private TextView tvNumberRating, tvTotalDownload;

    private ImageView btnCloseAds;
    /**
     * Kept as the activity so resource names can be resolved through it and so Picasso and the
     * market launch get a context.
     */
    private Activity mContext;

    public MoreAppDialog(Activity activity, int theme) {
        super(activity, theme);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(FindViewID.getIdLayout(mContext, "dialog_more_apps"));

        initWindow();
        initViews();
        initEvents();
        initMoreApp();
    }

    public void initWindow() {
        // Full width and content height, centred, with a transparent window background so only the
        // layout itself is drawn.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initEvents() {
        btnCloseAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoreAppDialog.this.dismiss();
            }
        });
    }

    private void initViews() {
        // Each id comes from a name lookup through the activity. These fields stay null until this
        // method runs, so initEvents and initMoreApp must follow it.
        tvTitleApp = (TextView) findViewById(FindViewID.findViewId(mContext, "txt_title_app"));
        tvShortDesApp = (TextView) findViewById(FindViewID.findViewId(mContext, "txt_shortdes_app"));
        btn_ad_call_to_action = (Button) findViewById(FindViewID.findViewId(mContext, "btn_ad_call_to_action"));

        icon_ads = (ImageView) findViewById(FindViewID.findViewId(mContext, "icon_ads"));
        imv_cover = (ImageView) findViewById(FindViewID.findViewId(mContext, "imv_cover"));
        btnCloseAds = (ImageView) findViewById(FindViewID.findViewId(mContext, "btn_close_ads"));
        tvNumberRating = (TextView) findViewById(FindViewID.findViewId(mContext, "tv_number_rating"));
        tvTotalDownload = (TextView) findViewById(FindViewID.findViewId(mContext, "tv_install_app"));
    }

    private void initMoreApp() {
        // An out-of-range index or a null list throws on the first get, leaving the layout's
        // default texts; the exception is only printed.
        try {
            Log.e(ConfigFlurry.TAG, ConfigFlurry.listMoreAppObject.get(index).getName() + " index: " + index);
            tvTitleApp.setText(ConfigFlurry.listMoreAppObject.get(index).getName());
            tvShortDesApp.setText(ConfigFlurry.listMoreAppObject.get(index).getDes());
            tvNumberRating.setText(ConfigFlurry.listMoreAppObject.get(index).getmNumberRate());
            tvTotalDownload.setText(ConfigFlurry.listMoreAppObject.get(index).getmTotalDownload());

            btn_ad_call_to_action.setText("Install Now");
            // Visibility is forced on before loading, whatever the layout declared; the banner
            // then loads asynchronously into it.
            imv_cover.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(ConfigFlurry.listMoreAppObject.get(index).getLinkBanner()).into(imv_cover);
            Picasso.with(mContext).load(ConfigFlurry.listMoreAppObject.get(index).getLinkIcon()).into(icon_ads);
            btn_ad_call_to_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the entry again at click time, then closes the dialog after handing
                    // off to the market launch.
                    FindViewID.launchToMarketAppPro(mContext, ConfigFlurry.listMoreAppObject.get(index).getPkm());
                    MoreAppDialog.this.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
