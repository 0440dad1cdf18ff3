/*
 * Resolves three subscription product IDs from a CMS price configuration, registers them with the
 * shared BillingManager, and turns billing callbacks into price lists and subscription-state
 * updates for one PriceListener. init stores the Activity and listener and then calls
 * loadPriceConfig, which builds the billing client with a BillingCallback. When setup finishes,
 * queryPurchases runs, and queried SKU details are put into month, half-year, year order before
 * they go to the listener. subscribe only starts a purchase once the billing helper exists, and it
 * sets a flag that gates the "all_sub_statue" report. release disconnects and clears the
 * BillingManager instance, so init has to run again before the billing calls are used.
 */
package com.pelvorix.vbox.main.home.control;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.billing.BillingListener;
import com.pelvorix.vbox.main.billing.BillingManager;
import com.pelvorix.vbox.main.home.models.AppStrings;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.cms.VipConfig;
import com.pelvorix.vbox.main.cms.VipManager;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribePriceControl {
    private String TAG = "SubscibePriceControl";
    /**
     * The three SKU fields stay empty until loadPriceConfig fills them. Both onSkuDetailsQueried
     * and buildPriceList index them in this slot order (month, half-year, year), paired with
     * discount1, discount2 and discount3.
     */
    String skuMonth = "";
    String skuHalfYear = "";
    String skuYear = "";
    private Activity activity;
    private PriceListener priceListener;
    private BillingManager billingHelper;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile SubscribePriceControl instance;

    private VipConfig.ProductInfo cmsPriceConfig;

    public static SubscribePriceControl getInstance() {
        if (instance == null) {
            synchronized (SubscribePriceControl.class) {
                if (instance == null) {
                    instance = new SubscribePriceControl();
                }
            }
        }
        return instance;
    }

    /**
     * Only subscribe sets this and only release clears it, so purchases seen without a subscribe
     * call in this session never trigger the all_sub_statue report.
     */
    private boolean subscribeRequested = false;

    /**
     * The activity must be stored before loadPriceConfig, because that method passes it to
     * setBillingListener and build.
     */
    public void init(Activity act, PriceListener listner) {
        activity = act;
        setPriceListener(listner);
        loadPriceConfig();
    }

    public void subscribe(String skuName) {
        // The call is silently ignored for an empty SKU or before loadPriceConfig has built the
        // helper. The flag is set before the purchase starts so the resulting callbacks see it.
        if (!TextUtils.isEmpty(skuName) && billingHelper != null) {
            subscribeRequested = true;
            billingHelper.subscribe(activity, skuName);
        }
    }

    private class BillingCallback extends BillingListener {

        @Override
        public void onSetupFinished(boolean success) {
            EsLog.d(TAG, "");
            // Passing false refreshes the stored subscription flag and the listener on every setup
            // without showing a toast.
            queryPurchases(false);
        }

        @Override
        public void onSkuDetailsQueried(@NonNull String skuType, @NonNull List<SkuDetails> skuDetails, boolean success) {
            if (!success) return;
            StringBuffer toast = new StringBuffer();
            toast.append("查询商品信息成功" + skuType + ":\n");
            if (skuType == "subs" && skuDetails.size() > 0) {
                List<AppStrings> dataPrice = new ArrayList<>();
                // Discounts are turned into strings here. cmsPriceConfig must already be set by
                // loadPriceConfig.
                String skuvalue[] = new String[]{cmsPriceConfig.discount1 + "", cmsPriceConfig.discount2 + "", cmsPriceConfig.discount3 + ""};
                String[] productsSortIds = new String[]{skuMonth, skuHalfYear, skuYear};
                // The outer loop walks the configured slot order and the inner loop walks the
                // returned details, so the list follows month, half-year, year whatever order the
                // library returns. For example, details [year, month] give [month with discount1,
                // year with discount3]. A configured SKU that is not returned is skipped, so the
                // list can hold fewer than three entries.
                for (int j = 0; j < productsSortIds.length; j++) {
                    for (int i = 0; i < skuDetails.size(); i++) {
                        SkuDetails sDetails = skuDetails.get(i);
                        String desc = sDetails.getDescription();
                        String price = sDetails.getPrice();
                        String sku = sDetails.getSku();
                        if (sku.equals(productsSortIds[j])) {
                            AppStrings tdt = new AppStrings();
                            tdt.setFirstName(desc);
                            tdt.setSecondName(price);
                            tdt.setFourthName(sku);
                            tdt.setThirdName(skuvalue[j]);
                            dataPrice.add(tdt);
                        }

                    }
                }
                // true marks prices that came from the store. onFailure sends the local fallback
                // list with false.
                if (priceListener != null) {
                    priceListener.onPricesLoaded(dataPrice, true);
                }
                EsLog.d(TAG, toast.toString());

            }
        }

        @Override
        public boolean onUnhandledPurchase(@NonNull String type, @NonNull Purchase purchase, boolean result) {
            String name = purchase.getSku();
            StringBuffer toast = new StringBuffer();
            // Only logs the purchase, using purchaseStateName for a readable state.
            toast.append("检测到未处理的订单" + type + ": " + name + purchaseStateName(purchase.getPurchaseState()));
            EsLog.d(TAG, toast.toString());
            return true;
        }

        /**
         * 有一个新的购买
         */
        @Override
        public boolean onNewPurchase(@NonNull Purchase purchase, boolean result) {
            int state = purchase.getPurchaseState();
            // 1 is the library's PURCHASED state. Other states skip the listener and the success
            // report.
            if (state == 1) {
                if (SubscribePriceControl.this.priceListener != null) {
                    SubscribePriceControl.this.priceListener.onSubscribed(true);
                }

                String pInfo = purchase.getSku() + purchase.getPurchaseState();
                EsLog.d(TAG, "SUCCESS", pInfo);
                String email = PreferenceHelper.getInstance().getString("personEmail");
                // all_sub_statue goes out only when an email is saved and this session called
                // subscribe.
                if (!TextUtils.isEmpty(email) && subscribeRequested) {
                    reportAllSubStatus("success", purchase.getSku(), purchase.getPurchaseState() + "");
                }
            } else {
                EsLog.d(TAG, "fasil", purchase.getPurchaseState());
            }
            // theme_sub_result is sent for every new purchase whatever its state, with an empty
            // res. Failures send "fail" and put the response code in msg instead.
            reportSubResult("", purchase.getSku(), purchase.getPurchaseState() + "");
            return true;
        }

        /**
         * 购买的订单信息已确认
         *
         * @param result 结果
         */
        @Override
        public void onAcknowledged(boolean result) {
            EsLog.d(TAG, "确认购买商品成功");

            // loadPriceConfig turns auto-acknowledge on, so no acknowledge call is made here
            // before handing off to HomeControl.
            HomeControl.getInstance().resubscribe(activity);
        }

        /**
         * 操作失败
         *
         * @param e            异常内容
         * @param responseCode 响应码
         */
        @Override
        public void onFailure(@NonNull BillingManager.BillingError e, int responseCode, boolean result) {
            EsLog.d(TAG, "操作失败:tag=" + ",responseCode=" + e.name() + "   " + responseCode);
            // The fallback list is built from local strings with empty prices, so plan names can
            // be shown without store data. Only response code 3 delivers it.
            List<AppStrings> dataList = buildPriceList();
            if (responseCode == 3) {
                if (SubscribePriceControl.this.priceListener != null) {
                    SubscribePriceControl.this.priceListener.onPricesLoaded(dataList, false);
                }
            }
            // Codes 1 and 6 report a failed subscription to the listener.
            if (responseCode == 1
                    || responseCode == 6) {
                SubscribePriceControl.this.priceListener.onSubscribed(false);
            }
            SubscribePriceControl.this.reportSubResult("fail", responseCode + "", "");
            String email = PreferenceHelper.getInstance().getString("personEmail");
            if (!TextUtils.isEmpty(email) && subscribeRequested) {
                reportAllSubStatus("fail", responseCode + "", "");
            }
        }

        @Override
        public void onError(@NonNull BillingManager.BillingError e, boolean result) {
            EsLog.d(TAG, e.name() + "");
        }


    }

    /**
     * A null product ID in the config falls back to the AppConstants default for that slot. The
     * static BillingManager settings are applied before getInstance().build, and each call
     * replaces billingHelper with a newly built client.
     */
    public void loadPriceConfig() {
        String currentCmsPriceTest = VipManager.getTestGroup();
        cmsPriceConfig = VipManager.getPriceConfig(currentCmsPriceTest);
        if (currentCmsPriceTest.equals("")) {
            skuMonth = cmsPriceConfig.productId1 == null ? AppConstants.A1_MONTH_SKU : cmsPriceConfig.productId1;
            skuHalfYear = cmsPriceConfig.productId2 == null ? AppConstants.A6_MONTH_SKU : cmsPriceConfig.productId2;
            skuYear = cmsPriceConfig.productId3 == null ? AppConstants.A1_YEAR_SKU : cmsPriceConfig.productId3;
        } else if (currentCmsPriceTest.equals("")) {
            skuMonth = cmsPriceConfig.productId1 == null ? AppConstants.B1_MONTH_SKU : cmsPriceConfig.productId1;
            skuHalfYear = cmsPriceConfig.productId2 == null ? AppConstants.B3_MONTH_SKU : cmsPriceConfig.productId2;
            skuYear = cmsPriceConfig.productId3 == null ? AppConstants.B1_YEAR_SKU : cmsPriceConfig.productId3;
        } else {
            skuMonth = cmsPriceConfig.productId1 == null ? AppConstants.C1_MONTH_SKU : cmsPriceConfig.productId1;
            skuHalfYear = cmsPriceConfig.productId2 == null ? AppConstants.C6_MONTH_SKU : cmsPriceConfig.productId2;
            skuYear = cmsPriceConfig.productId3 == null ? AppConstants.C1_YEAR_SKU : cmsPriceConfig.productId3;
        }
        EsLog.d(TAG, skuMonth + "   " + skuHalfYear + "  " + skuYear + "currentCmsPriceTest===" + currentCmsPriceTest);
        BillingManager.setShowLog(true);
        // The first argument is null and the three subscription IDs are passed in slot order.
        BillingManager.setProductIds(null, new String[]{skuMonth, skuHalfYear, skuYear});
        BillingManager.setAutoAcknowledge(true);
        billingHelper = BillingManager.getInstance().setBillingListener(activity, new BillingCallback()).build(activity);
    }

    /**
     * Builds a store-independent list in the same slot order and with the same field mapping as
     * onSkuDetailsQueried: first name is a digit prefixed to the localized month or year string,
     * second name is an empty price, third is the discount and fourth is the SKU. It needs
     * loadPriceConfig and init to have run.
     */
    public List<AppStrings> buildPriceList() {
        String currentCmsPriceTest = VipManager.getTestGroup();
        String skuvalue[] = new String[]{cmsPriceConfig.discount1 + "", cmsPriceConfig.discount2 + "", cmsPriceConfig.discount3 + ""};
        String skuName[];
        String pricevalue[];
        String skuvaluePrice[] = new String[]{skuMonth, skuHalfYear, skuYear};
        if (currentCmsPriceTest.equals("")) {
            skuName = new String[]{"1" + activity.getResources().getString(R.string.vpn_vip_month), "6" + activity.getResources().getString(R.string.vpn_vip_month), "1" + activity.getResources().getString(R.string.vpn_vip_year)};
            pricevalue = new String[]{"", "", ""};
        } else if (currentCmsPriceTest.equals("")) {
            skuName = new String[]{"1" + activity.getResources().getString(R.string.vpn_vip_month), "3" + activity.getResources().getString(R.string.vpn_vip_month), "1" + activity.getResources().getString(R.string.vpn_vip_year)};
            pricevalue = new String[]{"", "", ""};
        } else {
            skuName = new String[]{"1" + activity.getResources().getString(R.string.vpn_vip_month), "6" + activity.getResources().getString(R.string.vpn_vip_month), "1" + activity.getResources().getString(R.string.vpn_vip_year)};
            pricevalue = new String[]{"", "", ""};

        }

        List<AppStrings> data = new ArrayList<>();
        for (int i = 0; i < skuvaluePrice.length; i++) {
            AppStrings dt = new AppStrings();
            dt.setThirdName(skuvalue[i]);
            dt.setSecondName(pricevalue[i]);
            dt.setFirstName(skuName[i]);
            dt.setFourthName(skuvaluePrice[i]);
            data.add(dt);
        }
        return data;
    }


    /**
     * Sends res, msg and state as a theme_sub_result event. A JSONException is only printed.
     */
    private void reportSubResult(String res, String msg, String state) {
        JSONObject params = new JSONObject();
        try {
            params.put("res", res);
            params.put("msg", msg);
            params.put("state", state + "");
            ReportService.reportEvent("theme_sub_result", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as reportSubResult plus a source key, sent as all_sub_statue.
     */
    private void reportAllSubStatus(String res, String msg, String state) {
        JSONObject params = new JSONObject();
        try {
            params.put("res", res);
            params.put("msg", msg);
            params.put("state", state + "");
            params.put("source", AppConstants.THEME_KEY);
            ReportService.reportEvent("all_sub_statue", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries subscriptions through the helper, so loadPriceConfig must have run. A null result
     * returns without touching the stored flag. An empty list stores VPNSUBSUCCESS false. Any
     * purchases store true and tell the listener it is subscribed. showResult only controls the
     * toasts.
     */
    public void queryPurchases(boolean showResult) {
        int count = 0;
        List<Purchase> purchaseList = billingHelper.queryPurchasesSubs(activity);
        if (purchaseList == null) {
            return;
        }
        count = purchaseList.size();
        if (count == 0) {
            PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", false);
            if (showResult) {
                Toast.makeText(activity, activity.getResources().getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            EsLog.d(TAG, "有效订阅数:" + count + "(无有效订阅)");
        } else if (count == -1) {
            if (showResult) {
                Toast.makeText(activity, activity.getResources().getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            EsLog.d(TAG, "");
        } else {
            PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", true);
            if (priceListener != null) {
                priceListener.onSubscribed(true);
            }
            if (showResult) {
                Toast.makeText(activity, activity.getResources().getString(R.string.found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            EsLog.d(TAG, count + "(具备有效订阅)");
        }
    }

    /**
     * After this the helper is disconnected, so init must run again before subscribe or
     * queryPurchases.
     */
    public void release() {
        billingHelper.disconnect(activity);
        BillingManager.clearInstance();
        subscribeRequested = false;
    }

    public void setPriceListener(PriceListener priceListener) {
        this.priceListener = priceListener;
    }

    /**
     * onSubscribed(true) comes from queryPurchases and from purchased new purchases, and false
     * from failure codes 1 and 6. onPricesLoaded carries true for store prices and false for the
     * fallback list.
     */
    public interface PriceListener {
        void onSubscribed(boolean isSubscribed);

        void onPricesLoaded(List<AppStrings> prices, boolean isSuccess);
    }

    /**
     * Used only for logging. Any state other than the three listed gives an empty string.
     */
    private String purchaseStateName(int state) {
        String stateName = "";
        if (state == Purchase.PurchaseState.PURCHASED) {
            stateName = "PURCHASED";
        } else if (state == Purchase.PurchaseState.PENDING) {
            stateName = "PENDING";
        } else if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            stateName = "UNSPECIFIED_STATE";
        }
        return stateName;
    }

}
