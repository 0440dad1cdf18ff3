/*
 * Base listener whose callbacks do nothing and return false, so a subclass overrides only the
 * events it needs. BillingManager passes success true with results and false with onFailure and
 * onError.
 */
package com.pelvorix.vbox.main.billing;

import android.support.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Callbacks of {@link BillingManager}; a screen overrides the events it uses.
 */
public abstract class BillingListener {

    public void onSetupFinished(boolean success) {
    }

    public void onSkuDetailsQueried(@NonNull String skuType, @NonNull List<SkuDetails> skuDetails, boolean success) {
    }

    /** A purchase found unacknowledged; returning true lets the manager acknowledge it. */
    public boolean onUnhandledPurchase(@NonNull String skuType, @NonNull Purchase purchase, boolean success) {
        return false;
    }

    public boolean onNewPurchase(@NonNull Purchase purchase, boolean success) {
        return false;
    }

    public void onAcknowledged(boolean success) {
    }

    /**
     * responseCode is the billing response code, or ITEM_UNAVAILABLE when a requested subscription
     * id returned no details.
     */
    public void onFailure(@NonNull BillingManager.BillingError error, int responseCode, boolean success) {
    }

    public void onError(@NonNull BillingManager.BillingError error, boolean success) {
    }
}
