/*
 * Shows a full-screen first-run dialog with a two-image banner, a pulsing accept button and a web
 * page whose address comes from AdEventTracker, and reports each step to ReportService. show adds
 * the fragment and runs the transaction at once. onCreateView builds the views through
 * initGrantViews, and onStart then stretches the window over the screen. Accepting stores three
 * preference flags, opens StickerModuleActivity and dismisses the dialog, while the dismiss text
 * goes through onClick. The first page scroll is reported once per instance through the
 * scrollReported flag, and initRecommendViews builds a second layout variant with its own buttons
 * and a back-key listener.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.util.EventLogger;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.client.assistant.banner.BannerResources;
import com.pelvorix.vbox.main.home.models.BannerImageModel;
import com.pelvorix.vbox.main.home.models.EmojiBanner;
import com.pelvorix.vbox.main.home.models.FrameImageBanner;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.widgets.CloneWebView;
import com.pelvorix.vbox.main.widgets.banner.view.BannerView;
import com.pelvorix.vbox.main.widgets.banner.view.PointIndicatorView;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

public class WelcomeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * These four fields are set only by initRecommendViews; the grant layout built in onCreateView
     * leaves them null.
     */
    private TextView experienceButton;
    private TextView dismissButton;
    private BannerView recommendBanner;
    private PointIndicatorView bannerIndicator;
    /**
     * Read and set by onWebScrolled; it starts false in each new instance, so every new dialog
     * reports its first scroll again.
     */
    private boolean scrollReported;

    public WelcomeDialog() {
    }

    /**
     * commitAllowingStateLoss keeps the call from throwing when the activity has already saved its
     * state, and executePendingTransactions runs the add at once, so the fragment is attached
     * before show returns. No tag is given, so the fragment cannot be looked up by tag later.
     */
    public static void show(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        WelcomeDialog dialog = new WelcomeDialog();
        ft.add(dialog, null);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before the window gets its content, which
        // DialogFragment sets from the view returned here. Touches outside do not close the
        // dialog, so it closes through its buttons or the back key.
        Dialog dialog = getDialog();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View v = inflater.inflate(R.layout.view_grant_authorization, container);
        initGrantViews(v);
        return v;
    }

    @SuppressLint("WrongConstant")
    private void initGrantViews(View v) {
        List<Integer> datas = new ArrayList<>();
        datas.add(R.drawable.image_animation_solanum);
        datas.add(R.drawable.image_old_sticker);
        // Two image pages feed the banner, and linking the indicator makes its points follow the
        // page on screen.
        BannerView bannerView = (BannerView) v.findViewById(R.id.grant_banner);
        PointIndicatorView indicatorView = (PointIndicatorView) v.findViewById(R.id.banner_indicator);
        BannerImageModel model = new BannerImageModel(R.drawable.image_animation_solanum);
        BannerImageModel model2 = new BannerImageModel(R.drawable.image_old_sticker);
        List models = new ArrayList<>();
        models.add(model);
        models.add(model2);
        bannerView.setEntries(models);
        bannerView.setIndicatorView(indicatorView);

        TextView dismiss = (TextView) v.findViewById(R.id.recommend_dialog_dismiss);
        dismiss.setVisibility(View.VISIBLE);
        dismiss.setOnClickListener(this);

        TextView agree = (TextView) v.findViewById(R.id.agree_grant);
        // Both axes scale from 1 to 1.1 and back to 1. The set's 1500 ms duration is applied to
        // both children, so one pulse takes 1.5 s, and the infinite repeat count keeps it running.
        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(agree, "scaleX", 1f, 1.1f, 1f);
        transAnimator.setRepeatCount(ValueAnimator.INFINITE);
        transAnimator.setRepeatMode(ValueAnimator.INFINITE);
        ObjectAnimator transAnimatorV = ObjectAnimator.ofFloat(agree, "scaleY", 1f, 1.1f, 1f);
        transAnimatorV.setRepeatCount(ValueAnimator.INFINITE);
        transAnimatorV.setRepeatMode(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.playTogether(transAnimator, transAnimatorV);
        animatorSet.start();
        // The accept text goes to onAgreeClick rather than to onClick.
        agree.setOnClickListener(v1 -> onAgreeClick(v1));

        CloneWebView webView = (CloneWebView) v.findViewById(R.id.webview);
        webView.loadUrl(AdEventTracker.getGrantAuthorizationUrl());
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Returning true after loading the URL in the same WebView keeps followed links inside the
        // dialog instead of passing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        ReportService.reportEvent("whatsnew_show");
        // The new and old scroll offsets are passed on, but onWebScrolled only uses the fact that
        // a scroll happened.
        webView.setScrollChangedListener((l, t, oldl, oldt) -> onWebScrolled(l, t, oldl, oldt));
    }

    private void onAgreeClick(View v) {
        // The three flags are written before the activity starts. The click is reported next, and
        // the dialog is dismissed last.
        EventLogger.mark("sticker_grant_authorization");
        PreferenceHelper.getInstance().putBoolean("floating_sticker_switch", true);
        PreferenceHelper.getInstance().putBoolean("flotview_switch", true);
        PreferenceHelper.getInstance().putBoolean("accept_grant_author", true);
        StickerModuleActivity.start(getActivity(), "com.whatsapp");
        ReportService.reportEvent("whatsnew_btn_click");
        getDialog().dismiss();
    }

    // Reports only the first scroll of the page.
    private void onWebScrolled(int l, int t, int oldl, int oldt) {
        if (!scrollReported) {
            scrollReported = true;
            ReportService.reportEvent("authpage_scroll");
        }
    }

    /**
     * Builds the alternative recommend layout. It hides the title back arrow, fills the four
     * fields and gives the banner a frame-image page and an emoji page. It pulses the experience
     * button the same way as the accept button and routes both buttons to onClick.
     */
    @SuppressLint("WrongConstant")
    private void initRecommendViews(View v) {
        ImageView backView = (ImageView) v.findViewById(R.id.title_back);
        backView.setVisibility(View.GONE);
        TextView tvTitle = (TextView) v.findViewById(R.id.title_content);
        tvTitle.setText(getString(R.string.app_name));

        TextView dialogTitle = (TextView) v.findViewById(R.id.recommend_dialog_title);
        dialogTitle.setText("CloneApp-" + getString(R.string.recomend_page_title));
        experienceButton = (TextView) v.findViewById(R.id.recommend_dialog_experice);
        dismissButton = (TextView) v.findViewById(R.id.recommend_dialog_dismiss);
        recommendBanner = (BannerView) v.findViewById(R.id.recommend_banner);
        bannerIndicator = (PointIndicatorView) v.findViewById(R.id.recommend_banner_indicator);

        FrameImageBanner infoModel = new FrameImageBanner(BannerResources.frameImages);
        EmojiBanner emjoiModel = new EmojiBanner(R.drawable.image_love);

        List models = new ArrayList<>();
        models.add(infoModel);
        models.add(emjoiModel);
        recommendBanner.setEntries(models);
        recommendBanner.setIndicatorView(bannerIndicator);

        ObjectAnimator transAnimator = ObjectAnimator.ofFloat(experienceButton, "scaleX", 1f, 1.1f, 1f);
        transAnimator.setRepeatCount(ValueAnimator.INFINITE);
        transAnimator.setRepeatMode(ValueAnimator.INFINITE);
        ObjectAnimator transAnimatorV = ObjectAnimator.ofFloat(experienceButton, "scaleY", 1f, 1.1f, 1f);
        transAnimatorV.setRepeatCount(ValueAnimator.INFINITE);
        transAnimatorV.setRepeatMode(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.playTogether(transAnimator, transAnimatorV);
        animatorSet.start();

        experienceButton.setOnClickListener(this);
        dismissButton.setOnClickListener(this);
        ReportService.reportEvent("whatsnew_show");
        // This key listener only reports and never consumes the key.
        getDialog().setOnKeyListener((dialogInterface, keyCode, keyEvent) -> onDialogKey(dialogInterface, keyCode, keyEvent));
    }

    /**
     * Back presses are reported on ACTION_DOWN only, so one press gives one event even though both
     * the down and up events arrive. Returning false leaves the key to the dialog's normal
     * handling, so back still cancels it.
     */
    private static boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                ReportService.reportEvent("whatsnew_back");
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs after super.onStart, when the dialog window exists. MATCH_PARENT in both
        // directions makes the window fill the screen, so the bottom gravity matters only if the
        // window ends up smaller.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_f7f7f7)));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // The dismiss id exists in both layouts, and the experience id only in the recommend
        // layout. Dismiss closes the dialog and then reports. Experience starts the activity,
        // reports, and then closes.
        switch (v.getId()) {
            case R.id.recommend_dialog_dismiss:
                getDialog().dismiss();
                ReportService.reportEvent("whatsnew_skip_click");
                break;
            case R.id.recommend_dialog_experice:
                Intent intent = new Intent(getActivity(), StickerModuleActivity.class);
                startActivity(intent);
                ReportService.reportEvent("whatsnew_btn_click");
                getDialog().dismiss();
                break;
            default:
                break;
        }
    }
}
