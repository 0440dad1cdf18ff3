/*
 * Keeps stored subscription product details and a subscription flag in step with Google Play
 * Billing. onCreate picks four product ids from the price-test group and the default price config,
 * loads their stored JSON, and opens the billing connection; a successful setup runs one product
 * query and one purchase check. onStartCommand then starts a background loop that repeats both
 * every 30 seconds until onDestroy stops it. Results go to PreferenceHelper under each product id
 * and under "VPNSUBSUCCESS".
 */
package com.pelvorix.vbox.main.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.cms.VipConfig;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Periodically refreshes subscription SKU details and the subscription state from Google Play Billing.
 */
public class GoogleBillingService extends Service implements PurchasesUpdatedListener {
    protected static final String TAG = "GoogleBillingService";
    private BillingClient billingClient;
    private String skuOne;
    private String skuTwo;
    private String skuThree;
    private String skuFour;
    /**
     * Snapshots of each product's stored JSON, read once in onCreate; querySkuDetails compares
     * fresh responses against them so unchanged details are not written again.
     */
    private String cachedJsonOne;
    private String cachedJsonTwo;
    private String cachedJsonThree;
    private String cachedJsonFour;
    /**
     * Non-null only between startLoop and stopLoop, which is how startLoop avoids running a second
     * poller.
     */
    private InterceptLoop loop;

    public GoogleBillingService() {
    }

    private VipConfig.ProductInfo cmsConfig;

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind when a client binds again after all clients
        // have unbound.
        return true;
    }


    /**
     * Only clears the loop's flag, so the thread ends after its current sleep and one more query
     * pass, up to 30 seconds later. Dropping the reference lets a later startLoop build a new
     * loop, since a Thread cannot be started twice.
     */
    public void stopLoop() {
        if (loop != null) {
            loop.stop();
            loop = null;
        }
    }

    public void startLoop() {
        if (loop != null) {
            return;
        }
        loop = new InterceptLoop();
        loop.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int apiVersion = Build.VERSION.SDK_INT;
        String currentCmsPriceTest = VipManager.getTestGroup();
        cmsConfig = VipManager.getPriceConfig(currentCmsPriceTest);
        // Groups "A" and "B" have their own fallback ids and any other group uses the C set; each
        // fallback applies only where the CMS config leaves that product id null.
        if (currentCmsPriceTest.equals("A")) {
            skuOne = cmsConfig.productId1 == null ? AppConstants.A1_MONTH_SKU : cmsConfig.productId1;
            skuTwo = cmsConfig.productId2 == null ? AppConstants.A6_MONTH_SKU : cmsConfig.productId2;
            skuThree = cmsConfig.productId3 == null ? AppConstants.A1_YEAR_SKU : cmsConfig.productId3;
        } else if (currentCmsPriceTest.equals("B")) {
            skuOne = cmsConfig.productId1 == null ? AppConstants.B1_MONTH_SKU : cmsConfig.productId1;
            skuTwo = cmsConfig.productId2 == null ? AppConstants.B3_MONTH_SKU : cmsConfig.productId2;
            skuThree = cmsConfig.productId3 == null ? AppConstants.B1_YEAR_SKU : cmsConfig.productId3;
        } else {
            skuOne = cmsConfig.productId1 == null ? AppConstants.C1_MONTH_SKU : cmsConfig.productId1;
            skuTwo = cmsConfig.productId2 == null ? AppConstants.C6_MONTH_SKU : cmsConfig.productId2;
            skuThree = cmsConfig.productId3 == null ? AppConstants.C1_YEAR_SKU : cmsConfig.productId3;
        }
        VipConfig.ProductInfo cmsDefaultPriceConfig = VipManager.getDefaultPriceConfig();
        // The fourth product always comes from the default price config, whatever the test group.
        skuFour = cmsDefaultPriceConfig.productId1 == null ? AppConstants.ACTIVITY_PRICE1_1_MONTH : cmsDefaultPriceConfig.productId1;
        // Preferences are keyed by the product id itself, the same key querySkuDetails later
        // writes to.
        cachedJsonOne = PreferenceHelper.getInstance().getString(skuOne);
        cachedJsonTwo = PreferenceHelper.getInstance().getString(skuTwo);
        cachedJsonThree = PreferenceHelper.getInstance().getString(skuThree);
        cachedJsonFour = PreferenceHelper.getInstance().getString(skuFour);
        EsLog.d("GoogleBillingService", skuOne + "   " + skuTwo + "  " + skuThree + "currentCmsPriceTest===" + currentCmsPriceTest);
        // Connecting last means the sku fields are already set when the setup callback queries
        // them.
        connectBillingClient();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startLoop();
        // START_STICKY has the system recreate a killed service and call this again, possibly with
        // a null intent; startLoop's guard keeps repeated calls from adding loops.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoop();
    }

    /**
     * Builds the client only once and reuses it on every reconnect; pending purchases are enabled,
     * so purchases can report a PENDING state.
     */
    private void connectBillingClient() {
        if (billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(GoogleBillingService.this)
                    .setListener(GoogleBillingService.this)
                    .enablePendingPurchases()
                    .build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup triggers the first query and check; after a failure
                // nothing runs until the loop's next tick, which reconnects because the client is
                // not ready.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    EsLog.d(TAG, "Connection success===");
                    querySkuDetails();
                    checkPurchases();
                } else {
                    EsLog.d(TAG, " Connection fail===" + billingResult.getResponseCode() + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects right away on every disconnect, with no delay or retry limit.
                connectBillingClient();
            }
        });
    }

    /**
     * Called from the setup callback and from the loop thread. When the client is missing or not
     * ready it reconnects instead, and the successful setup callback then issues the query.
     */
    private void querySkuDetails() {
        if (billingClient == null) {
            connectBillingClient();
        } else if (billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(skuOne);
            skuList.add(skuTwo);
            skuList.add(skuThree);
            skuList.add(skuFour);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // All four ids go out in one subscription query; if two fields hold the same id, both
            // resolve to the same preference key.
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // A failed response or a null list leaves every stored detail as it
                            // was.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                for (int i = 0; i < skuDetailsList.size(); i++) {
                                    SkuDetails skuDetails = skuDetailsList.get(i);
                                    String originalJson = skuDetails.getOriginalJson();
                                    String sku = skuDetails.getSku();
                                    // A returned sku matching none of the four ids is only logged.
                                    if (sku.equals(skuOne)) {
                                        // equals returns false for a null snapshot, so a product
                                        // with no stored JSON always gets its first response
                                        // written.
                                        if (!originalJson.equals(cachedJsonOne)) {
                                            PreferenceHelper.getInstance().putString(skuOne, originalJson);
                                        }
                                    } else if (sku.equals(skuTwo)) {
                                        if (!originalJson.equals(cachedJsonTwo)) {
                                            PreferenceHelper.getInstance().putString(skuTwo, originalJson);
                                        }
                                    } else if (sku.equals(skuThree)) {
                                        if (!originalJson.equals(cachedJsonThree)) {
                                            PreferenceHelper.getInstance().putString(skuThree, originalJson);
                                        }
                                    } else if (sku.equals(skuFour)) {
                                        if (!originalJson.equals(cachedJsonFour)) {
                                            PreferenceHelper.getInstance().putString(skuFour, originalJson);
                                        }
                                    }
                                    EsLog.d(TAG, "sku===" + sku + "  OriginalJson==" + skuDetails.getOriginalJson());
                                }
                            } else {
                                EsLog.d(TAG, "查询失败");
                            }

                        }
                    });
        } else {
            connectBillingClient();
        }
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {

    }

    /**
     * Relies on billingClient having been built by onCreate. queryPurchases answers synchronously
     * on the calling thread, and a null or non-OK result leaves the stored flag unchanged.
     */
    private void checkPurchases() {
        if (!billingClient.isReady()) {
            connectBillingClient();
        } else {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (purchasesResult != null && (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK)) {
                List<Purchase> list = purchasesResult.getPurchasesList();
                // A null or empty list means no subscriptions, so the flag is cleared.
                if (list == null || list.isEmpty() || list.size() <= 0) {
                    EsLog.d(TAG, "purchase===无订阅");
                    PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", false);
                } else {
                    // Becomes true if any entry is PURCHASED, and pending ones don't count: states
                    // [PENDING, PURCHASED] give true, [PENDING] alone gives false.
                    boolean subscribed = false;
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            subscribed = true;
                        }
                        EsLog.d(TAG, "purchase===" + (purchase == null ? null : purchase.getSku()));
                    }
                    PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", subscribed);
                }
            }
        }
    }

    /**
     * 30 * 1000 = 30,000 ms between polls.
     */
    public static final int POLL_INTERVAL_MS = 30 * 1000;

    private class InterceptLoop {
        /**
         * Volatile so the loop thread sees the value stop() writes from the service's thread.
         */
        private volatile boolean running = false;
        /**
         * Created together with its loop object and started at most once, by start().
         */
        private Thread loopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // The sleep comes first, so the first poll runs 30 seconds after start;
                        // the initial query comes from the setup callback instead. An interrupt
                        // skips only that tick's work, and the loop continues while running stays
                        // true.
                        Thread.sleep(POLL_INTERVAL_MS);
                        querySkuDetails();
                        checkPurchases();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "InterceptServiceLoop");

        void start() {
            // Repeated start calls on the same loop do nothing.
            if (running) {
                return;
            }
            running = true;
            loopThread.start();
        }

        void stop() {
            running = false;
        }
    }

}
