/*
 * Shows a subscription purchase page with three plan rows, talks to Play Billing through
 * BillingManager, and requires a Google account email in preferences before a purchase can start.
 * onCreate picks three SKU ids from VipManager's price config, falling back to AppConstants ids,
 * then builds the views, sets up billing and fills placeholder plan labels. onResume and the
 * billing callback later overwrite the rows with cached or queried SKU details. The SKU a purchase
 * uses is read back from each row's product-id TextView, so setPriceRow and initPrices decide what
 * startPurchase buys. The "VPNSUBSUCCESS" preference flag is shared state: onSubscribeSuccess sets
 * it, queryPurchases clears it when no subscription is found, and onResume and the back button
 * read it.
 */
package com.pelvorix.vbox.main.home;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.billing.BillingListener;
import com.pelvorix.vbox.main.billing.BillingManager;
import com.pelvorix.vbox.main.home.control.HomeControl;
import com.pelvorix.vbox.main.home.models.BannerImageModel;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.StatusBarUtil;
import com.pelvorix.vbox.main.cms.VipConfig;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.widgets.banner.BannerEntry;
import com.pelvorix.vbox.main.widgets.banner.view.BannerView;
import com.pelvorix.vbox.main.widgets.banner.view.PointIndicatorView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick dispatches on view id for the back arrow, buy button,
 * the three plan rows, restore and rules.
 */
public class VipMember1Activity extends EsActivity implements View.OnClickListener {
    /**
     * Request code passed with the sign-in intent and matched in onActivityResult to route the
     * sign-in result to handleGoogleTask.
     */
    private static final int RC_SIGN_IN = 9001;
    private static String TAG = "VipMember1Activity";
    /**
     * Built in initBilling from the shared BillingManager instance with BillingCallback as
     * listener; onDestroy disconnects it and clears the shared instance.
     */
    private BillingManager billingManager;
    /**
     * Created only in signInWithActivity, which initViews calls only when no email is stored;
     * onSignInRequired launches its sign-in intent.
     */
    private GoogleSignInClient signInClient;
    /**
     * Price configuration for the current test group; its discount strings drive the badges and
     * labels, and its product ids, when present, override the AppConstants SKUs.
     */
    private VipConfig.ProductInfo subscriptionConfig;
    /**
     * Started in initViews and again in onResume, cancelled in onPause, so the button only pulses
     * while the page is in the foreground.
     */
    private ValueAnimator pulseAnimator;
    
    private ImageView titleBackIv;

    /**
     * The prodId views hold the SKU id each row buys; startPurchase reads the selected one back as
     * the id passed to subscribe.
     */
    private TextView titleTv, discountTv1, discountTv2, discountTv3, restoryRuleTv, name1Tv, name2Tv, name3Tv, money1Tv,
            money2Tv, money3Tv, title1Tv, title2Tv, title3Tv, prodId1Tv, prodId2Tv, prodId3Tv, gpNoSupportTv,
            restoreGpSubTv;
    private ImageView statusIv1, statusIv2, statusIv3;

    private LinearLayout package1Ly, package2Ly, package3Ly, packageLy, subsSuccessLy, discountLy3, discountLy2,
            discountLy1;
    private Button subsBtn;
    /**
     * Fixed in onCreate; used to match incoming SKU details to rows and as preference keys for
     * cached detail JSON in onResume.
     */
    private String sku1, sku2, sku3;
    /**
     * Holds a row index, 0, 1 or 2 for package1, package2 and package3, set by onClick and read by
     * refreshPackageSelection and startPurchase.
     */
    private int selectedPackage = 1;// 用户选择的年或者月
    /**
     * Set false only when onFailure sees response code 3 and true on any other failure code; both
     * buy paths check it before startPurchase.
     */
    private boolean gpSupported = true;// 判断google的订阅模块是否可用
    /**
     * Set by startPurchase and cleared only when onFailure sees a user cancel, so the purchase
     * reports in the callbacks are sent only after a buy attempt.
     */
    private boolean subscribing = false;// 是否在订阅中

    /**
     * Set by the back arrow so the retain dialog's exit button closes the page only when the
     * dialog came from back, not from a cancelled purchase.
     */
    private boolean exitRequested;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_member1);
        StatusBarUtil.setStatusBar(this, false, R.drawable.shape_gradient_title);

        // The test group string is the key for both the price config and the choice of
        // AppConstants fallback SKUs.
        String currency = VipManager.getTestGroup();
        subscriptionConfig = VipManager.getPriceConfig(currency);
        if (currency.equals("")) {
            // For each of the three rows, a product id from the config is used when present; a
            // null id falls back to the AppConstants SKU of that group and position.
            sku1 = subscriptionConfig.productId1 == null ? AppConstants.A1_MONTH_SKU :subscriptionConfig.productId1;
            sku2 = subscriptionConfig.productId2 == null ? AppConstants.A6_MONTH_SKU :subscriptionConfig.productId2;
            sku3 = subscriptionConfig.productId3 == null ? AppConstants.A1_YEAR_SKU :subscriptionConfig.productId3;
        } else if (currency.equals("")) {
            sku1 = subscriptionConfig.productId1 == null ? AppConstants.B1_MONTH_SKU :subscriptionConfig.productId1;
            sku2 = subscriptionConfig.productId2 == null ? AppConstants.B3_MONTH_SKU :subscriptionConfig.productId2;
            sku3 = subscriptionConfig.productId3 == null ? AppConstants.B1_YEAR_SKU :subscriptionConfig.productId3;
        } else {
            sku1 = subscriptionConfig.productId1 == null ? AppConstants.C1_MONTH_SKU :subscriptionConfig.productId1;
            sku2 = subscriptionConfig.productId2 == null ? AppConstants.C6_MONTH_SKU :subscriptionConfig.productId2;
            sku3 = subscriptionConfig.productId3 == null ? AppConstants.C1_YEAR_SKU :subscriptionConfig.productId3;
        }

        // Order matters: initViews needs subscriptionConfig for the badges, and initPrices writes
        // into views that initViews has just looked up.
        initViews();
        initBilling();
        initPrices();
    }

    /**
     * Looks up every view, wires click listeners, creates the sign-in client if no email is
     * stored, starts the button pulse, sets up the banner with captions and applies the default
     * row selection.
     */
    private void initViews() {
        titleBackIv = findViewById(R.id.title_back);
        titleBackIv.setOnClickListener(this);
        titleTv = findViewById(R.id.title_content);
        titleTv.setText(getResources().getString(R.string.vip_titile));
        restoryRuleTv = findViewById(R.id.restory_rule);

        
        package1Ly = findViewById(R.id.package1);
        package2Ly = findViewById(R.id.package2);
        package3Ly = findViewById(R.id.package3);
        name1Tv = findViewById(R.id.name1);
        name2Tv = findViewById(R.id.name2);
        name3Tv = findViewById(R.id.name3);
        money1Tv = findViewById(R.id.money1);
        money2Tv = findViewById(R.id.money2);
        money3Tv = findViewById(R.id.money3);
        title1Tv = findViewById(R.id.title1);
        title2Tv = findViewById(R.id.title2);
        title3Tv = findViewById(R.id.title3);

        discountLy1 = findViewById(R.id.discountLy1);
        discountLy2 = findViewById(R.id.discountLy2);
        discountLy3 = findViewById(R.id.discountLy3);
        discountTv1 = findViewById(R.id.discountTv1);
        discountTv2 = findViewById(R.id.discountTv2);
        discountTv3 = findViewById(R.id.discountTv3);
        // A discount string such as "30" becomes "30%\nOFF" on the row's title badge and plain
        // "30" in its side discount label.
        if (subscriptionConfig != null) {
            title1Tv.setText(subscriptionConfig.discount1 + "%\nOFF");
            title2Tv.setText(subscriptionConfig.discount2 + "%\nOFF");
            title3Tv.setText(subscriptionConfig.discount3 + "%\nOFF");
            discountTv1.setText(subscriptionConfig.discount1 + "");
            discountTv2.setText(subscriptionConfig.discount2+ "");
            discountTv3.setText(subscriptionConfig.discount3+ "");

        }
        prodId1Tv = findViewById(R.id.prodId1);
        prodId2Tv = findViewById(R.id.prodId2);
        prodId3Tv = findViewById(R.id.prodId3);
        statusIv1 = findViewById(R.id.image_status1);
        statusIv2 = findViewById(R.id.image_status2);
        statusIv3 = findViewById(R.id.image_status3);
        subsBtn = findViewById(R.id.btn_subs);
        packageLy = findViewById(R.id.package_ly);
        subsSuccessLy = findViewById(R.id.subs_success);
        gpNoSupportTv = findViewById(R.id.gp_nosupport);
        restoreGpSubTv = findViewById(R.id.restory_gpsub);
        
        package1Ly.setOnClickListener(this);
        package2Ly.setOnClickListener(this);
        package3Ly.setOnClickListener(this);
        subsBtn.setOnClickListener(this);
        restoreGpSubTv.setOnClickListener(this);
        restoryRuleTv.setOnClickListener(this);

        // Sign-in is prepared here but not launched; the sign-in screen opens only when the user
        // tries to buy without a stored email.
        String personEmail = PreferenceHelper.getInstance().getString("personEmail");
        if (TextUtils.isEmpty(personEmail)) {
            signInWithActivity(VipMember1Activity.this);
        }

        //按钮带点动画
        pulseAnimator = ValueAnimator.ofFloat(1, 1.2f, 1, 1.1f, 1).setDuration(1500);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                subsBtn.setScaleX(value);
                subsBtn.setScaleY(value);
            }
        });
        pulseAnimator.start();

        final TextView tipTv = findViewById(R.id.tipTv);
        // Captions are index-aligned with the four banner images; onPageSelected indexes this list
        // by page position, so each image added needs a caption at the same index.
        final List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.vip_sub_banner1));
        list.add(getResources().getString(R.string.vip_sub_banner2));
        list.add(getResources().getString(R.string.vip_sub_banner3));
        list.add(getResources().getString(R.string.vip_sub_banner4));

        BannerView bannerView = findViewById(R.id.sticker_banner);
        PointIndicatorView indicatorView =
                findViewById(R.id.sticker_banner_indicator);

        BannerImageModel bannerImageModel1
                = new BannerImageModel(R.mipmap.vip_b1);
        BannerImageModel bannerImageModel2
                = new BannerImageModel(R.mipmap.vip_b2);
        BannerImageModel bannerImageModel3
                = new BannerImageModel(R.mipmap.vip_b3);
        BannerImageModel bannerImageModel4
                = new BannerImageModel(R.mipmap.vip_b4);

        List<BannerEntry> entryList = new ArrayList<>();
        entryList.add(bannerImageModel1);
        entryList.add(bannerImageModel2);
        entryList.add(bannerImageModel3);
        entryList.add(bannerImageModel4);


        bannerView.setEntries(entryList);
        bannerView.setIndicatorView(indicatorView);
        // The first caption is set directly so the text shows before any page-change callback has
        // run.
        tipTv.setText(list.get(0));
        bannerView.setOnPageChangedListener(new BannerView.OnPageChangedListener() {
            @Override
            public void onPageSelected(BannerEntry image, int position) {
                tipTv.setText(list.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int transformer) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });


        // Starts with the middle row selected, and refreshPackageSelection applies its highlight
        // and badges.
        selectedPackage = 1;
        refreshPackageSelection();

        // An optional "notify" intent extra is forwarded as the abtest value of a
        // notification-click event; reportNotification repeats the empty check.
        String notify = getIntent().getStringExtra("notify");
        if (!TextUtils.isEmpty(notify)) {
            reportNotification(notify);
        }

    }

    /**
     * Sends "scene_notification_click" with {"abtest": ab}; a JSON error is only printed and no
     * event is sent.
     */
    private void reportNotification(String ab) {
        if (!TextUtils.isEmpty(ab)) {
            JSONObject object = new JSONObject();
            try {
                object.put("abtest", ab);
                ReportService.reportEvent("scene_notification_click", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reports the page view, then shows either the subscribed panel or cached prices, and restarts
     * the pulse that onPause cancelled.
     */
    @Override
    public void onResume() {
        super.onResume();
        ReportService.reportEvent("vip_page_withstub_show");

        // The stored flag decides the layout without waiting for billing; queryPurchases, run once
        // billing setup finishes, later updates the flag from the store.
        boolean subscribed = PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false);
        if (subscribed) {
            onSubscribeSuccess();
        } else {
            // Cached detail JSON is keyed by the SKU id string; bindSkuPrice ignores empty values,
            // so rows without a cache keep the initPrices placeholders.
            String skuDetails1 = PreferenceHelper.getInstance().getString(sku1);
            String skuDetails2 = PreferenceHelper.getInstance().getString(sku2);
            String skuDetails3 = PreferenceHelper.getInstance().getString(sku3);
            bindSkuPrice(skuDetails1, sku1);
            bindSkuPrice(skuDetails2, sku2);
            bindSkuPrice(skuDetails3, sku3);
        }


        if (pulseAnimator != null) {
            pulseAnimator.start();
        }

        try {
            updateSelectedPrice(getActivity().getResources().getString(R.string.vpn_vip_free_7_day));
        } catch (Exception e) {

        }

    }


    /**
     * Handles every click wired in initViews; the plan rows only change the selection, and nothing
     * is bought until the buy button or the dialog's continue action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // Must be set before the dialog opens, because the dialog's exit callback checks
                // it to decide whether to finish.
                exitRequested = true;
                boolean subscribed = PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false);
                if (!subscribed) {
                    showExitDialog();
                } else {
                    finish();
                }
                break;
            case R.id.btn_subs:
                ReportService.reportEvent("vip_page_sub_btn_click");
                // Buy order is report the click, require a stored email, require billing support,
                // then purchase; without an email the sign-in result later continues into
                // startPurchase through handleGoogleAccount.
                String personEmail = PreferenceHelper.getInstance().getString("personEmail");
                if (TextUtils.isEmpty(personEmail)) {
                    onSignInRequired();
                    return;
                }

                if (!gpSupported) {
                    Toast.makeText(getActivity(), getActivity().getResources()
                            .getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                    return;
                }

                startPurchase();
                break;
            case R.id.package1:
                // Row views map to indexes 0, 1 and 2, the same indexes startPurchase uses to pick
                // a product-id view.
                selectedPackage = 0;
                refreshPackageSelection();
                break;
            case R.id.package2:
                selectedPackage = 1;
                refreshPackageSelection();
                break;
            case R.id.package3:
                selectedPackage = 2;
                refreshPackageSelection();
                break;
            case R.id.restory_gpsub:
                // Passes true so the user gets a found or not-found toast, unlike the silent query
                // after billing setup.
                queryPurchases(true);
                ReportService.reportEvent("vip_page_retain_click");
                break;
            case R.id.restory_rule:
                showRuleDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Marks a purchase in progress, then buys the SKU shown in the selected row's product-id view,
     * which holds sku1 to sku3 from initPrices or the productId last bound by setPriceRow.
     */
    private void startPurchase() {
        subscribing = true;
        String skuId = "";
        if (selectedPackage == 0) {
            skuId = prodId1Tv.getText().toString();
        } else if (selectedPackage == 1) {
            skuId = prodId2Tv.getText().toString();
        } else if (selectedPackage == 2) {
            skuId = prodId3Tv.getText().toString();

        }

        billingManager.subscribe(getActivity(), skuId);

    }

    /**
     * The selected row gets a gray background, the selected icon, its side discount label hidden
     * and its title badge shown when the discount is not "0"; the other rows get white
     * backgrounds, the unselected icon, hidden badges and their side label shown when their
     * discount is not "0". For example, with discounts "0", "20" and "40" and index 1, row 2 shows
     * "20%\nOFF", row 1's label is gone and row 3's label is visible.
     */
    private void refreshPackageSelection() {
        if (subscriptionConfig != null) {
            if (!TextUtils.isEmpty(subscriptionConfig.discount1)) {
                title1Tv.setText(subscriptionConfig.discount1 + "%\nOFF");
            }

            if (!TextUtils.isEmpty(subscriptionConfig.discount2)) {
                title2Tv.setText(subscriptionConfig.discount2 + "%\nOFF");
            }

            if (!TextUtils.isEmpty(subscriptionConfig.discount3)) {
                title3Tv.setText(subscriptionConfig.discount3 + "%\nOFF");
            }
            
        }


        // Each branch sets all three rows in full, so switching selection never leaves a previous
        // highlight behind.
        if (selectedPackage == 0) {
            package1Ly.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_gray));
            statusIv1.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtselect));
            discountLy1.setVisibility(View.GONE);
            if (!subscriptionConfig.discount1.equals("0") && !TextUtils.isEmpty(subscriptionConfig.discount1)) {
                title1Tv.setVisibility(View.VISIBLE);
            } else {
                title1Tv.setVisibility(View.GONE);
            }
            package2Ly.setBackgroundColor(getActivity().getResources().getColor(R.color.color_white));
            title2Tv.setVisibility(View.INVISIBLE);
            statusIv2.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            if (!subscriptionConfig.discount2.equals("0") && !TextUtils.isEmpty(subscriptionConfig.discount2)) {
                discountLy2.setVisibility(View.VISIBLE);
            } else {
                discountLy2.setVisibility(View.GONE);
            }
            package3Ly.setBackgroundColor(getActivity().getResources().getColor(R.color.color_white));
            title3Tv.setVisibility(View.INVISIBLE);
            statusIv3.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            if (!subscriptionConfig.discount3.equals("0") && !TextUtils.isEmpty(subscriptionConfig.discount3)){
                discountLy3.setVisibility(View.VISIBLE);
            }else {
                discountLy3.setVisibility(View.GONE);
            }
        } else if (selectedPackage == 1) {
            package2Ly.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_gray));
            discountLy2.setVisibility(View.GONE);
            if (!subscriptionConfig.discount2.equals("0") && !TextUtils.isEmpty(subscriptionConfig.discount2)) {
                title2Tv.setVisibility(View.VISIBLE);
            } else {
                title2Tv.setVisibility(View.INVISIBLE);
            }
            statusIv2.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtselect));
            package1Ly.setBackgroundColor(getActivity().getResources().getColor(R.color.color_white));
            title1Tv.setVisibility(View.INVISIBLE);
            statusIv1.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            if (!subscriptionConfig.discount1.equals("0") &&!TextUtils.isEmpty(subscriptionConfig.discount1)) {
                discountLy1.setVisibility(View.VISIBLE);
            }else {
                discountLy1.setVisibility(View.GONE);
            }
            package3Ly.setBackgroundColor(getActivity().getResources().getColor(R.color.color_white));
            title3Tv.setVisibility(View.INVISIBLE);
            statusIv3.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            if (!subscriptionConfig.discount3.equals("0") &&!TextUtils.isEmpty(subscriptionConfig.discount3)) {
                discountLy3.setVisibility(View.VISIBLE);
            }else {
                discountLy3.setVisibility(View.GONE);
            }
        } else {
            package3Ly.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_gray));
            discountLy3.setVisibility(View.GONE);
            if (!subscriptionConfig.discount3.equals("0") &&!TextUtils.isEmpty(subscriptionConfig.discount3)) {
                title3Tv.setVisibility(View.VISIBLE);
            } else {
                title3Tv.setVisibility(View.INVISIBLE);

            }
            statusIv3.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtselect));
            package2Ly.setBackgroundColor(getActivity().getResources().getColor(R.color.color_white));
            title2Tv.setVisibility(View.INVISIBLE);
            statusIv2.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            if (!subscriptionConfig.discount2.equals("0") &&!TextUtils.isEmpty(subscriptionConfig.discount2)) {
                discountLy2.setVisibility(View.VISIBLE);
            }else {
                discountLy2.setVisibility(View.GONE);
            }
            package1Ly.setBackgroundColor(getActivity().getResources().getColor(R.color.color_white));
            title1Tv.setVisibility(View.INVISIBLE);
            statusIv1.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            if (!subscriptionConfig.discount1.equals("0") && !TextUtils.isEmpty(subscriptionConfig.discount1)) {
                discountLy1.setVisibility(View.VISIBLE);
            }else {
                discountLy1.setVisibility(View.GONE);
            }
        }

        try {
            updateSelectedPrice(getActivity().getResources().getString(R.string.vpn_vip_free_7_day));
        } catch (Exception e) {

        }

    }

    /**
     * Writes a description, price and product id into one row; the description gets a two-space
     * colon suffix, so "Monthly" becomes "Monthly:  ".
     */
    private void setPriceRow(TextView name, TextView price, TextView productId, String subs,
                             String money, String proid) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(subs);
        stringBuilder.append(":  ");

        name.setText(stringBuilder.toString());
        price.setText(money);
        productId.setText(proid);
    }

    /**
     * Parses a cached SKU detail JSON and fills one row with its description, price and productId;
     * the prodId argument, the cache key, chooses the row, while the productId from the JSON
     * becomes the id the row buys. Malformed JSON is printed and leaves the row unchanged.
     */
    private void bindSkuPrice(String skuDetailStr, String prodId) {
        if (TextUtils.isEmpty(skuDetailStr)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(skuDetailStr);
            String productId = object.optString("productId");
            String type = object.optString("type");
            String price = object.optString("price");
            String title = object.optString("description");

            if (prodId.equals(sku1)) {
                setPriceRow(name1Tv, money1Tv, prodId1Tv, title, price, productId);
            } else if (prodId.equals(sku2)) {
                setPriceRow(name2Tv, money2Tv, prodId2Tv, title, price, productId);
            } else if (prodId.equals(sku3)) {
                setPriceRow(name3Tv, money3Tv, prodId3Tv, title, price, productId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns a Purchase state constant into its name for the unhandled-order log; any other value
     * gives an empty string.
     */
    private String purchaseStateName(int state) {
        if (state == Purchase.PurchaseState.PURCHASED) {
            return "PURCHASED";
        } else if (state == Purchase.PurchaseState.PENDING) {
            return "PENDING";

        } else if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            return "UNSPECIFIED_STATE";
        }
        return "";
    }

    /**
     * Logging, product ids and auto-acknowledge are set on the static BillingManager before the
     * instance is built and given BillingCallback as its listener.
     */
    private void initBilling() {
        BillingManager.setShowLog(true);
        BillingManager.setProductIds((String[]) null, new String[]{});
        BillingManager.setAutoAcknowledge(true);

        billingManager = BillingManager.getInstance().setBillingListener(getActivity(), new BillingCallback()).build(getActivity());
    }

    /**
     * Resets the rows to placeholder labels with empty prices and puts sku1 to sku3 back as the
     * ids to buy; called at startup and again when billing is unavailable. The middle label is the
     * month string prefixed by "6" or "3" depending on the branch, for example "6" + month + ":
     * ".
     */
    private void initPrices() {
        String currency = VipManager.getTestGroup();
        prodId1Tv.setText(sku1);
        prodId2Tv.setText(sku2);
        prodId3Tv.setText(sku3);

        if (currency.equals("")) {
            name1Tv.setText("1" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            name2Tv.setText("6" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            name3Tv.setText("1" + getResources().getString(R.string.vpn_vip_year) + ":  ");
            money1Tv.setText("");
            money2Tv.setText("");
            money3Tv.setText("");

        } else if (currency.equals("")) {
            name1Tv.setText("1" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            name2Tv.setText("3" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            name3Tv.setText("1" + getResources().getString(R.string.vpn_vip_year) + ":  ");
            money1Tv.setText("");
            money2Tv.setText("");
            money3Tv.setText("");

        } else {
            name1Tv.setText("1" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            name2Tv.setText("6" + getResources().getString(R.string.vpn_vip_month) + ":  ");
            name3Tv.setText("1" + getResources().getString(R.string.vpn_vip_year) + ":  ");
            money1Tv.setText("");
            money2Tv.setText("");
            money3Tv.setText("");
        }

    }

    private void updateSelectedPrice(String billCurrency) {
        if (selectedPackage == 0) {
            prodId1Tv.getText().toString();
        } else if (selectedPackage == 1) {
            prodId2Tv.getText().toString();
        } else if (selectedPackage == 2) {
            prodId3Tv.getText().toString();
        }
    }

    /**
     * Fills a row for each queried detail whose SKU equals sku1, sku2 or sku3 and ignores any
     * other SKU; entries appended to the buffer are separated by newlines, with none after the
     * last.
     */
    private void buildSkuInfo(List<SkuDetails> skuList, StringBuffer stringBuffer) {
        for (int i = 0; i < skuList.size(); i++) {
            SkuDetails details = skuList.get(i);
            String title = details.getDescription();
            String price = details.getPrice();
            String prodId = details.getSku();
            if (!TextUtils.isEmpty(prodId)) {
                if (prodId.equals(sku1)) {
                    setPriceRow(name1Tv, money1Tv, prodId1Tv, title, price, prodId);
                } else if (prodId.equals(sku2)) {
                    setPriceRow(name2Tv, money2Tv, prodId2Tv, title, price, prodId);
                } else if (prodId.equals(sku3)) {
                    setPriceRow(name3Tv, money3Tv, prodId3Tv, title, price, prodId);
                }
            }

            stringBuffer.append(String.format(Locale.getDefault(), "",
                    details.getSku(), details.getPrice(), details.getDescription()));
            if (i != skuList.size() - 1) {
                stringBuffer.append("\n");
            }
        }
    }

    private boolean isNumeric(String str) {
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    /**
     * Receives BillingManager events and turns them into UI updates, preference changes, logs and
     * report events for this page.
     */
    private class BillingCallback extends BillingListener {
        @Override
        public void onSetupFinished(boolean responseCode) {
            logGoogle("");

            queryPurchases(false);

        }

        @Override
        public boolean onNewPurchase(@NonNull Purchase purchase, boolean isBroadcast) {
            int state = purchase.getPurchaseState();
            if (state == Purchase.PurchaseState.PURCHASED) {

                onSubscribeSuccess();

                EsLog.d(TAG, "SUCCESS", purchase.getSku() + purchase.getPurchaseState());

                String personEmail = PreferenceHelper.getInstance().getString("personEmail");


                if (!TextUtils.isEmpty(personEmail) && subscribing) {
                    reportAllSubStatus("success", purchase.getSku(), purchase.getPurchaseState() + "");
                }

            } else {
                EsLog.d(TAG, "fasil", purchase.getPurchaseState());
            }
            return true;
        }

        @Override
        public boolean onUnhandledPurchase(@NonNull String type, @NonNull Purchase purchase, boolean isBroadcast) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("检测到未处理的订单" + type + ": " + purchase.getSku()
                    + purchaseStateName(purchase.getPurchaseState()));
            logGoogle(stringBuffer.toString());
            return true;
        }

        @Override
        public void onSkuDetailsQueried(@NonNull String type, @NonNull List<SkuDetails> skuList, boolean isBroadcast) {
            if (!isBroadcast) {
                return;
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("查询商品信息成功" + type + ":\n");
            if (type == "subs" && skuList.size() > 0) {
                buildSkuInfo(skuList, stringBuffer);
                logGoogle(stringBuffer.toString());
            }


        }

        @Override
        public void onAcknowledged(boolean acknowledgeCode) {
            logGoogle("确认购买商品成功");

            HomeControl.getInstance().resubscribe(getActivity());
        }

        @Override
        public void onFailure(@NonNull BillingManager.BillingError tag, int responseCode, boolean isBroadcast) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("操作失败:tag=" + "" + ",responseCode=" + tag.name() + "   " +
                    responseCode);
            logGoogle(stringBuffer.toString());

            // billing unavailable
            if (responseCode == 3) {
                // Rows are reset to placeholders before buying is blocked, so prices from an
                // unavailable store are not kept on screen.
                initPrices();
                gpSupported = false;
            } else {
                gpSupported = true;
            }

            String personEmail = PreferenceHelper.getInstance().getString("personEmail");


            // Sent only after a buy attempt; since subscribing is cleared only on a cancel, it
            // stays true for any other failure code.
            if (!TextUtils.isEmpty(personEmail) && subscribing) {
                reportAllSubStatus("fail", responseCode + "", "");

            }

            // user canceled
            if (subscribing && responseCode == 1) {
                showExitDialog();
                subscribing = false;
            }

            reportSubResult("fail", responseCode + "", "");
        }

        @Override
        public void onError(@NonNull BillingManager.BillingError tag, boolean isBroadcast) {
            logGoogle(tag.name());
        }

    }

    /**
     * Sends "vip_page_sub_result" with res, msg and state; a JSON error is printed and the event
     * dropped.
     */
    private void reportSubResult(String res, String msg, String state) {
        JSONObject object = new JSONObject();
        try {
            object.put("res", res);
            object.put("msg", msg);
            object.put("state", state + "");
            ReportService.reportEvent("vip_page_sub_result", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as reportSubResult plus AppConstants.VPN_VIP_KEY as source, sent as
     * "all_sub_statue".
     */
    private void reportAllSubStatus(String res, String msg, String state) {
        JSONObject object = new JSONObject();
        try {
            object.put("res", res);
            object.put("msg", msg);
            object.put("state", state + "");
            object.put("source", AppConstants.VPN_VIP_KEY);
            ReportService.reportEvent("all_sub_statue", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All billing diagnostics go through this one debug tag.
     */
    private void logGoogle(String msg) {
        EsLog.d("googlebingggg", msg);
    }

    /**
     * Counts active subscriptions from queryPurchasesSubs, treating a null list as zero. Zero
     * clears the stored flag but does not hide a subscribed panel already shown; a positive count
     * shows the subscribed state. Toasts appear only when toast is true, as for the restore link.
     */
    private void queryPurchases(boolean toast) {
        List<Purchase> purchases = billingManager.queryPurchasesSubs(getActivity());
        int purchaseSize = purchases != null ? purchases.size() : 0;
        if (purchaseSize == 0) {
            PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", false);
            if (toast) {
                Toast.makeText(getActivity(), getActivity().getResources()
                        .getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            logGoogle("有效订阅数:0(无有效订阅)");
        } else if (purchaseSize == -1) {
            if (toast) {
                Toast.makeText(getActivity(), getActivity().getResources()
                        .getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            logGoogle("");
        } else {
            onSubscribeSuccess();
            if (toast) {
                Toast.makeText(getActivity(), getActivity().getResources()
                        .getString(R.string.found_vipmsg), Toast.LENGTH_SHORT).show();

            }
            logGoogle("" + purchaseSize + "(具备有效订阅)");
        }
    }


    /**
     * Cancels the pulse while the page is hidden; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }

    }

    /**
     * Disconnects billing and clears the shared BillingManager instance this page built, then
     * drops the animator reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        billingManager.disconnect(getActivity());
        BillingManager.clearInstance();
        if (pulseAnimator != null) {
            pulseAnimator = null;
        }
    }

    /**
     * Persists the subscribed flag and swaps the plan list and buy button for the success panel,
     * then reports that it was shown.
     */
    private void onSubscribeSuccess() {
        PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", true);
        subsSuccessLy.setVisibility(View.VISIBLE);
        subsBtn.setVisibility(View.GONE);
        packageLy.setVisibility(View.GONE);
        ReportService.reportEvent("vip_page_sub_sucess_show");

    }

    /**
     * Launches the Google sign-in screen; its result comes back through onActivityResult with
     * RC_SIGN_IN.
     */
    private void onSignInRequired() {
        startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            handleGoogleTask(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }


    /**
     * Sends "vip_page_bind_gp_result" with res and msg; a JSON error is printed and the event
     * dropped.
     */
    private void reportBindGpResult(String res, String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("res", res);
            object.put("msg", msg);
            ReportService.reportEvent("vip_page_bind_gp_result", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the dialog being shown, then on confirm reports the click and launches Google
     * sign-in.
     */
    private void showBindGpDialog(String tips) {
        try {
            JSONObject object = new JSONObject();
            object.put("source", "settingvip");
            ReportService.reportEvent("allsub_no_bindgp_dialog", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogUtils.getInstance().showBdGpDialog(getActivity(), tips, new DialogUtils.EmptyDialogListener() {
            @Override
            public void onConfirm() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("source", "settingvip");
                    ReportService.reportEvent("allsub_no_bindgp_dialog_click", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onSignInRequired();

            }
        });
    }

    /**
     * Builds a sign-in client with default options that also request the account email, which
     * handleGoogleAccount stores.
     */
    private void signInWithActivity(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        signInClient = GoogleSignIn.getClient(activity, options);
    }

    /**
     * Stores the signed-in email, binds it through HomeControl, reports success and continues
     * straight into the purchase the user was trying to make.
     */
    private void handleGoogleAccount(GoogleSignInAccount account) {
        String personEmail = account.getEmail();
        PreferenceHelper.getInstance().putString("personEmail", personEmail);
        HomeControl.getInstance().bindGoogleAccount(getActivity(), personEmail);
        reportBindGpResult("success", "");
        startPurchase();
    }

    //ask google account
    private void handleGoogleTask(Task<GoogleSignInAccount> task) {
        try {
            handleGoogleAccount(task.getResult(ApiException.class));
        } catch (ApiException e) {
            reportBindGpResult("fail", e.getStatusCode() + "");
        }
    }

    /**
     * Retain dialog shared by the back arrow and a cancelled purchase: its exit callback finishes
     * only if back set exitRequested, and continue repeats the buy button's email and billing
     * checks before purchasing.
     */
    private void showExitDialog() {
        DialogUtils.getInstance().showRetainDialog(getActivity(), getResources().getString(R.string.enjoy_vip_fun), new DialogUtils.EmptyDialogListener() {
            @Override
            public void onSubscribe() {

                //退出
                if (exitRequested) {
                    exitRequested = false;
                    finish();
                }

            }

            @Override
            public void onConfirm() {

                //继续订阅
                String personEmail = PreferenceHelper.getInstance().getString("personEmail");
                //没有邮箱就绑定邮箱
                if (TextUtils.isEmpty(personEmail)) {
                    onSignInRequired();
                    return;
                }

                if (!gpSupported) {
                    Toast.makeText(getActivity(), getActivity().getResources()
                            .getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                    return;
                }

                startPurchase();

            }
        });

    }

    /**
     * Reports the rules click and shows the rules dialog; both of its callbacks do nothing.
     */
    private void showRuleDialog() {
        ReportService.reportEvent("vip_page_rule_click");
        DialogUtils.getInstance().showRuleInstructionsDialog(this, new DialogUtils.EmptyDialogListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onSubscribe() {

            }
        });
    }

}
