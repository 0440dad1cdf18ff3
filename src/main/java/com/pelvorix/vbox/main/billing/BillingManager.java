/*
 * Wraps one shared BillingClient and sends every result to the listeners registered per activity.
 * The static settings (product ids, auto-acknowledge, logging) are read later, so they should be
 * set before build. build creates the client once and connects. On connection, onConnected reports
 * setup, queries details for the listed products and looks for unacknowledged subscriptions.
 * subscribe starts a purchase whose outcome arrives in onPurchasesUpdated, which may acknowledge
 * it. Every failure goes through fail to all listeners, not only to the calling activity's.
 */
package com.pelvorix.vbox.main.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's wrapper over Play billing: one connection shared by the subscription screens, each of
 * which registers its listener with its activity.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";

    public enum BillingError {
        SETUP, QUERY, PURCHASE, ACKNOWLEDGE
    }

    private static boolean showLog;
    /**
     * Empty by default, so queryListed skips a product type until setProductIds supplies ids for
     * it.
     */
    private static String[] inAppSkus = new String[0];
    private static String[] subsSkus = new String[0];
    /**
     * While false, this class never acknowledges a purchase, whatever the listeners return.
     */
    private static boolean autoAcknowledge;
    private static BillingManager instance;

    /**
     * Insertion-ordered, one listener per activity. Registering again with the same activity
     * replaces its listener but keeps its place in callback order. Each entry keeps its activity
     * referenced until disconnect removes it.
     */
    private final Map<Activity, BillingListener> listeners = new LinkedHashMap<>();
    private BillingClient billingClient;

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void setProductIds(String[] inApp, String[] subs) {
        // Null becomes an empty array, so later code can read length without a null check.
        inAppSkus = inApp == null ? new String[0] : inApp;
        subsSkus = subs == null ? new String[0] : subs;
    }

    public static void setAutoAcknowledge(boolean auto) {
        autoAcknowledge = auto;
    }

    /** Ends the connection and drops the shared instance. */
    public static synchronized void clearInstance() {
        // The connection is ended before the reference is dropped. The next getInstance starts
        // with no client and no listeners, so build must be called again.
        if (instance != null && instance.billingClient != null) {
            instance.billingClient.endConnection();
        }
        instance = null;
    }

    public BillingManager setBillingListener(Activity activity, BillingListener listener) {
        listeners.put(activity, listener);
        return this;
    }

    public BillingManager build(Activity activity) {
        if (billingClient == null) {
            // Built from the application context, so the client does not hold the first activity.
            // Later build calls reuse it and only reconnect when it is not ready.
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this::onPurchasesUpdated)
                    .enablePendingPurchases()
                    .build();
        }
        if (billingClient.isReady()) {
            // as on a fresh connection, the listeners hear of it on a later turn of the main looper
            new Handler(Looper.getMainLooper()).post(this::onConnected);
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    // Only OK counts as connected. Any other code is reported to every listener as
                    // a SETUP failure with success false, and nothing retries here.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onConnected();
                    } else {
                        log("setup failed " + result.getResponseCode());
                        for (BillingListener l : copyListeners()) {
                            l.onFailure(BillingError.SETUP, result.getResponseCode(), false);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only logged. isReady then reports false, so the next build call starts the
                    // connection again.
                    log("disconnected");
                }
            });
        }
        return this;
    }

    /** The activity's listener gets no further callbacks. */
    public void disconnect(Activity activity) {
        listeners.remove(activity);
    }

    public void subscribe(Activity activity, String sku) {
        // Without a ready connection, every registered listener gets onError and no store request
        // is made.
        if (billingClient == null || !billingClient.isReady()) {
            for (BillingListener l : copyListeners()) {
                l.onError(BillingError.PURCHASE, false);
            }
            return;
        }
        // Details are fetched first because the purchase flow needs a SkuDetails object, not just
        // the id.
        querySkuDetails(BillingClient.SkuType.SUBS, new String[]{sku}, details -> {
            if (details.isEmpty()) {
                // An empty list means the store returned nothing for this subscription id; it is
                // reported as ITEM_UNAVAILABLE.
                fail(BillingError.PURCHASE, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                return;
            }
            BillingResult result = billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
            // Only the launch result is checked here; the purchase itself is reported later
            // through onPurchasesUpdated.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                fail(BillingError.PURCHASE, result.getResponseCode());
            }
        });
    }

    /** The purchased subscriptions that the store reports; empty when not connected. */
    public List<Purchase> queryPurchasesSubs(Activity activity) {
        List<Purchase> owned = new ArrayList<>();
        if (billingClient == null || !billingClient.isReady()) {
            return owned;
        }
        // This library call returns its result directly, unlike the asynchronous queries elsewhere
        // in this class.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
            for (Purchase purchase : result.getPurchasesList()) {
                // Only PURCHASED entries are kept, so a PENDING subscription is left out until it
                // completes.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    owned.add(purchase);
                }
            }
        }
        return owned;
    }

    private void onConnected() {
        log("connected");
        // Listeners learn of the connection first. The detail queries below run asynchronously and
        // report afterwards.
        for (BillingListener l : copyListeners()) {
            l.onSetupFinished(true);
        }
        queryListed(BillingClient.SkuType.INAPP, inAppSkus);
        queryListed(BillingClient.SkuType.SUBS, subsSkus);
        for (Purchase purchase : queryPurchasesSubs(null)) {
            // Subscriptions that are already acknowledged are skipped; each of the rest is offered
            // to all listeners.
            if (purchase.isAcknowledged()) {
                continue;
            }
            boolean handle = false;
            for (BillingListener l : copyListeners()) {
                // The |= operator calls every listener even after one returns true, so all of them
                // are told. With two listeners returning false and then true, handle ends up true.
                handle |= l.onUnhandledPurchase(BillingClient.SkuType.SUBS, purchase, true);
            }
            // Acknowledging needs both a listener's consent and autoAcknowledge. This also covers
            // purchases that were still pending, or not yet acknowledged, when onPurchasesUpdated
            // saw them.
            if (handle && autoAcknowledge) {
                acknowledge(purchase);
            }
        }
    }

    private void queryListed(String type, String[] skus) {
        // No ids of this type means no query and no onSkuDetailsQueried call for it.
        if (skus.length == 0) {
            return;
        }
        querySkuDetails(type, skus, details -> {
            for (BillingListener l : copyListeners()) {
                l.onSkuDetailsQueried(type, details, true);
            }
        });
    }

    private interface DetailsCallback {
        void onDetails(List<SkuDetails> details);
    }

    private void querySkuDetails(String type, String[] skus, DetailsCallback callback) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(type).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            // An OK result with a null list is still reported as a QUERY failure, carrying the OK
            // code.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                callback.onDetails(list);
            } else {
                fail(BillingError.QUERY, result.getResponseCode());
            }
        });
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Any code other than OK, including a user cancel, becomes a PURCHASE failure for all
        // listeners.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            log("purchase failed " + result.getResponseCode() + " " + result.getDebugMessage());
            fail(BillingError.PURCHASE, result.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            for (BillingListener l : copyListeners()) {
                l.onNewPurchase(purchase, true);
            }
            // Purchases that are pending or already acknowledged are left alone here. A pending
            // one can be acknowledged by onConnected on a later connection, once it is purchased.
            if (autoAcknowledge && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                acknowledge(purchase);
            }
        }
    }

    private void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, result -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (BillingListener l : copyListeners()) {
                    // Success is reported without saying which purchase was acknowledged.
                    l.onAcknowledged(true);
                }
            } else {
                fail(BillingError.ACKNOWLEDGE, result.getResponseCode());
            }
        });
    }

    private void fail(BillingError error, int responseCode) {
        for (BillingListener l : copyListeners()) {
            // success is always false on this path.
            l.onFailure(error, responseCode, false);
        }
    }

    private List<BillingListener> copyListeners() {
        // Callbacks loop over a copy, so a listener that calls disconnect or setBillingListener
        // during a callback does not change the map while it is being iterated.
        return new ArrayList<>(listeners.values());
    }

    private void log(String msg) {
        // Nothing is logged unless setShowLog(true) was called.
        if (showLog) {
            Log.d(TAG, msg);
        }
    }
}
