/*
 * Shows a subscription offer for one product, with a discount badge, Play prices and, during the
 * first day, a countdown that closes the page when it runs out. onCreate finds the views first,
 * then initData picks the product id, discount and countdown and builds the BillingManager. The
 * BillingManager's BillingCallback reports back later: setup triggers a purchase check, SKU
 * details fill the price views, and a current or completed purchase stores VPNSUBSUCCESS and
 * finishes the page. Subscribing needs a stored Google account email; without one, the button
 * opens a bind dialog that launches Google sign-in, and a successful sign-in stores the email and
 * starts the subscription.
 */
package com.pelvorix.vbox.main.vpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.billing.BillingListener;
import com.pelvorix.vbox.main.billing.BillingManager;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.cms.VipConfig;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.home.control.HomeControl;
import com.pelvorix.vbox.main.runtime.ServerClock;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bellevo.ui.statistics.ReportService;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : VPN 引导订阅页面
 */
public class VpnGudieSubActivity extends EsActivity implements View.OnClickListener {


    /**
     * Built in initBilling and disconnected in onDestroy.
     */
    private BillingManager billingClient;
    /**
     * Created by requestSignIn only when no email is stored at creation; onBindGpConfirmed builds
     * the sign-in intent from it.
     */
    private GoogleSignInClient signInClient;

    private TextView nowPriceView;
    private TextView orgPriceView;
    private TextView discountView;
    private TextView discountNameView;
    private Button subscribeButton;
    private TextView remainingTimeView;

    private LinearLayout closeLayout;

    /**
     * The one subscription SKU, used for both the SKU query and subscribe; it is set once in
     * initData and falls back to AppConstants.ACTIVITY_PRICE1_1_MONTH.
     */
    private String productId;
    private VipConfig.ProductInfo vipInfo;
    /**
     * Discount as text from the config; showSkuDetails parses it with Integer.parseInt.
     */
    private String discountPercent;
    private TextView gpNotSupportView;


    private long currentTime;
    /**
     * Length of the offer window: 24*60*60*1000 = 86,400,000 ms.
     */
    private long oneDayMillis = 24 * 60 * 60 * 1000;
    /**
     * Time since the stored first-visit moment; the countdown runs for oneDayMillis minus this.
     */
    private long elapsedTime;
    private CountDownTimer countDownTimer;

    /**
     * Set false when a billing failure reports response code 3; onClick then shows a toast instead
     * of subscribing.
     */
    private boolean gpSupported = true; //设备是否支持 gp



    /**
     * Request code that onActivityResult matches to route the sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;//谷歌登录的 request Code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gubscriptionguide_ly);
        // Views must be found before initData, which writes into them and builds billing from the
        // chosen product id.
        initViews();
        initData();
        // No stored email means no Google account is bound yet, so a sign-in client is prepared
        // for the bind dialog.
        String email = PreferenceHelper.getInstance().getString("personEmail");
        if (TextUtils.isEmpty(email)) {
            requestSignIn(this);
        }
        ReportService.reportEvent("subscription_active_show");

    }

    private void initViews() {

        remainingTimeView = findViewById(R.id.remaining_time);

        subscribeButton = findViewById(R.id.btn_subs);

        subscribeButton.setOnClickListener(this);

        discountView = findViewById(R.id.discount);
        discountNameView = findViewById(R.id.discount_name);
        orgPriceView = findViewById(R.id.org_price);
        nowPriceView = findViewById(R.id.now_price);

        closeLayout = findViewById(R.id.close_ly);
        closeLayout.setOnClickListener(this);

        gpNotSupportView = findViewById(R.id.gp_nosupport);

    }

    /**
     * Set only right before subscribe is called, so onNewPurchase and onFailure report status only
     * after the user started a purchase on this page.
     */
    private boolean purchaseRequested = false;//标记订阅动作的产生
    private void initData() {
        // A null config and a null productId1 both fall back to the constant product.
        vipInfo = VipManager.getDefaultPriceConfig();
        if (vipInfo!=null) {
            productId = vipInfo.productId1 == null ? AppConstants.ACTIVITY_PRICE1_1_MONTH : vipInfo.productId1;
        }else {
            productId = AppConstants.ACTIVITY_PRICE1_1_MONTH;
        }


        // Example: discount1 "40" shows "40%" in the badge; empty or missing shows "30%", the same
        // default e=30 used in showSkuDetails.
        discountPercent = vipInfo != null ? vipInfo.discount1 : null;

        if (!TextUtils.isEmpty(discountPercent)) {
            discountView.setText(getResources().getString(R.string.vpn_vip_discount, discountPercent + "%"));
        } else {
            discountView.setText(getResources().getString(R.string.vpn_vip_discount,  "30" + "%"));
        }

        EsLog.d("googlebingggg","productId===="+productId);

        // Example: a first visit stored 10 h ago gives elapsedTime 36,000,000 and a 50,400,000 ms
        // countdown; at one day or more the timer view is hidden.
        currentTime = ServerClock.getInstance().getCurrentTime();
        long firstcome = PreferenceHelper.getInstance().getLong("VPN_SUB_GUIDE_FIRST_TIME", 0L);

        elapsedTime = currentTime - firstcome;

        if (elapsedTime < oneDayMillis) {
            startCountDown();
        } else {
            remainingTimeView.setVisibility(View.GONE);
        }

        // Runs last because the SKU list is built from productId.
        initBilling();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ly:
                finish();
                break;

            case R.id.btn_subs:
                ReportService.reportEvent("subscription_active_show_bottom_click");
                // A bound account is required: with no email the bind dialog is shown, and the
                // sign-in path later calls subscribe itself.
                String email = PreferenceHelper.getInstance().getString("personEmail");
                if (TextUtils.isEmpty(email)) {
                    showBindGpDialog(getResources().getString(R.string.bind_gp_tip));
                }else {
                    // gpSupported is false only after onFailure saw response code 3.
                    if (!gpSupported) {
                        EsLog.d("googlebingggg","isSupportGp===="+gpSupported);

                        Toast.makeText(this,getResources().getString(R.string.device_not_support_gp_subscription),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!TextUtils.isEmpty(productId)) {
                        purchaseRequested = true;
                        billingClient.subscribe(getActivity(), productId);
                    }
                }
                break;
        }

    }

    private void initBilling() {


        // Only subscription SKUs are registered, and the in-app list is null; onAcknowledged only
        // logs.
        BillingManager.setShowLog(true);
        String[] mInAppSkus = null;
        final String[] mSubSkus = new String[]{productId};
        BillingManager.setProductIds(mInAppSkus, mSubSkus);
        BillingManager.setAutoAcknowledge(true);

        // The setup outcome arrives later in BillingCallback.onSetupFinished.
        billingClient = BillingManager.getInstance().setBillingListener(this, new BillingCallback()).build(this);
    }


    private void logDebug(String msg) {
        EsLog.d("googlebingggg", msg);
    }

    /**
     * No active subscriptions clears VPNSUBSUCCESS; a non-empty list sets it and closes the page.
     */
    private void checkPurchases() {
        List<Purchase> purchases = billingClient.queryPurchasesSubs(getActivity());
        int result = purchases.size();
        if (result == 0) {

            PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", false);
        } else if (result != -1) {
            markSubscribed();
        }
    }

    /**
     * Receives BillingManager results for this page and writes the activity's views and flags
     * directly.
     */
    private class BillingCallback extends BillingListener {
        @Override
        public void onSetupFinished(boolean success) {
            // The success flag is not checked; the purchase query runs either way.
            checkPurchases();
        }

        @Override
        public void onSkuDetailsQueried(final @NonNull String itemType, final @NonNull List<SkuDetails> skuDetailsList, boolean sucess) {
            // A failed query leaves the price views as laid out; for subscriptions, an empty list
            // hides the subscribe button because there is nothing to buy.
            if (!sucess) {
                return;
            }
            if (itemType == "subs") {
                if (skuDetailsList.size() > 0) {
                    showSkuDetails(skuDetailsList);
                } else {
                    subscribeButton.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public boolean onNewPurchase(final @NonNull Purchase purchase, boolean flag) {
            // State 1 is PURCHASED in Play Billing's PurchaseState; markSubscribed stores the flag
            // and calls finish before the report is sent.
            if (purchase.getPurchaseState() == 1) {
                markSubscribed();
                String email = PreferenceHelper.getInstance().getString("personEmail");
                if (!TextUtils.isEmpty(email) && purchaseRequested) {
                    reportSubStatus("success", purchase.getSku(), "" + purchase.getPurchaseState());
                }
            }
            return true;
        }

        @Override
        public void onAcknowledged(boolean success) {
            logDebug("确认购买商品成功");
        }

        @Override
        public void onError(@NonNull BillingManager.BillingError error, boolean isQueskuSku) {
            logDebug("" + error.name());
        }

        @Override
        public void onFailure(@NonNull BillingManager.BillingError error, int responseCode, boolean isQueskuSku) {
            logDebug("操作失败:tag=,responseCode=" + error.name() + "   " + responseCode);
            // Code 3 is Play Billing's BILLING_UNAVAILABLE: it marks the device unsupported and
            // replaces the prices with bare labels and a one-month member title; any other code
            // sets gpSupported back to true.
            if (responseCode == 3) {
                gpSupported = false;

                nowPriceView.setText(getResources().getString(R.string.vpn_vip_current_price) + "");
                orgPriceView.setText(getResources().getString(R.string.vpn_vip_original_price) + "");
                discountNameView.setText(getResources().getString(R.string.vpn_vip_member,"1"+getResources().getString(R.string.vpn_vip_month)));
            } else {
                gpSupported = true;
            }

            // A failure is reported only when an account is bound and the user requested a
            // purchase, with the response code as the message.
            String email = PreferenceHelper.getInstance().getString("personEmail");
            if (!TextUtils.isEmpty(email)&&purchaseRequested) {
                reportSubStatus( "fail", "" + responseCode,"");
            }

        }
    }


    private void showSkuDetails(List<SkuDetails> list) {

        if (list.size() < 0) return;
        // Only the first SKU is shown; the query asks only for productId.
        SkuDetails skuDetails = list.get(0);

        String title = skuDetails.getDescription();

        String currentPrice = skuDetails.getPrice();


        String currencyCode = skuDetails.getPriceCurrencyCode();

        long priceAmountMicros = skuDetails.getPriceAmountMicros();

        // The discount defaults to 30, the same value the badge shows when none is configured.
        int e = 30;
        if (!TextUtils.isEmpty(discountPercent)) {
            e = Integer.parseInt(discountPercent);
        }
        // original price derived from the micros amount and the discount value
        double v = Double.valueOf("" + priceAmountMicros);

        // Example: priceAmountMicros 4,990,000 with e=30 gives 4,990,000 / 300,000 = 16.633…,
        // shown as currencyCode followed by "16.63".
        double sy = v / (e * 10000);

        // The pattern ".##" allows no integer digit, so 0.5 prints as ".5".
        DecimalFormat df = new DecimalFormat(".##");

        discountNameView.setText(getResources().getString(R.string.vpn_vip_member, title));
        // Both price lines are updated only when Play returned a formatted price.
        if (!TextUtils.isEmpty(currentPrice)) {
            nowPriceView.setText(getResources().getString(R.string.vpn_vip_current_price) + currentPrice);
            orgPriceView.setText(getResources().getString(R.string.vpn_vip_original_price) + currencyCode + df.format(sy));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The singleton is cleared before the manager held in the field is disconnected; the timer
        // is cancelled so its onFinish cannot call finish after destruction.
        if (billingClient != null) {

            BillingManager.clearInstance();

            billingClient.disconnect(this);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    /**
     * VpnMainActivity reads VPNSUBSUCCESS to decide whether back on its VIP page closes or posts
     * the remain prompt.
     */
    private void markSubscribed() {
        PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", true);
        finish();
    }


    private void startCountDown() {
        // Runs for the rest of the one-day window and ticks every second.
        countDownTimer = new CountDownTimer(oneDayMillis - elapsedTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 50,400,000 ms left gives 0 days, 14 h, 0 min and 0 s, shown as
                // "14:0:0"; parts are not zero-padded, and the day count is computed but not
                // shown.
                long l = millisUntilFinished / (1000 * 60 * 60 * 24);
                long overdays = millisUntilFinished - ((l * (1000 * 60 * 60 * 24)));
                long h = overdays / (1000 * 60 * 60);
                long overhours = overdays - ((h) * (1000 * 60 * 60));
                long m = overhours / (1000 * 60);
                long overmins = overhours - ((m) * (1000 * 60));
                long s = overmins / 1000;
                remainingTimeView.setText(getResources().getString(R.string.vpn_vip_discount_end_time) + ": " + h + ":" + m + ":" + s);
            }

            @Override
            public void onFinish() {
                // The end of the offer window closes the page.
                countDownTimer.cancel();
                finish();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request is handled here.
        if (requestCode == RC_SIGN_IN) {
            handleSignInTask(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void handleSignInTask(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, and its status
            // code is reported as the bind failure.
            handleSignInAccount(completedTask.getResult(ApiException.class));
        } catch (ApiException e) {
            reportBindResult("fail", e.getStatusCode() + "");
        }
    }

    private void handleSignInAccount(GoogleSignInAccount acct) {
        // A successful sign-in stores the email, binds it through HomeControl, reports success and
        // goes straight on to the subscription the user asked for.
        String email = acct.getEmail();
        PreferenceHelper.getInstance().putString("personEmail", email);
        HomeControl.getInstance().bindGoogleAccount(this, email);
        reportBindResult("success", "");
        purchaseRequested = true;
        billingClient.subscribe(getActivity(), productId);
    }

    private void requestSignIn(Activity activity) {
        // Only builds a client that requests the email; the sign-in screen is launched later from
        // onBindGpConfirmed.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        signInClient = GoogleSignIn.getClient(activity, options);
    }

    private void reportBindResult(String result,String reason) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("res",result);
            ext.put("msg",reason);
            ReportService.reportEvent( "vpn_get_vpngudie_gp_bind_res", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onBindGpConfirmed() {
        // The result comes back to onActivityResult with RC_SIGN_IN.
        startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    private void showBindGpDialog(String msg) {
        //alert dialog for bind gp account

        try {
            // Both the showing of the dialog and its confirm click are reported with source
            // "guide".
            JSONObject en = new JSONObject();
            en.put("source","guide");
            ReportService.reportEvent( "allsub_no_bindgp_dialog", en);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Confirming leads into Google sign-in through onBindGpConfirmed.
        DialogUtils.getInstance().showBdGpDialog(this,msg,new DialogUtils.EmptyDialogListener(){
            @Override
            public void onConfirm() {
                try {
                    JSONObject ext = new JSONObject();
                    ext.put("source","guide");
                    ReportService.reportEvent( "allsub_no_bindgp_dialog_click", ext);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                onBindGpConfirmed();
            }
        });

    }

    /**
     * res is success or fail; msg carries the SKU on success or the response code on failure;
     * state carries the purchase state; source is the guide key.
     */
    private void reportSubStatus(String result, String month, String pruchaseState) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("res",result);
            ext.put("msg",month);
            ext.put("state",""+pruchaseState);
            ext.put("source", AppConstants.GUIDE_KEY);
            ReportService.reportEvent( "all_sub_statue", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
