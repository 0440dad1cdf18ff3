package com.pelvorix.vbox.main.billing;

import android.support.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Callbacks of {@link BillingManager}. The screens name the same events in two vocabularies; each
 * first name hands on to its other names, so a screen overrides the one it uses.
 */
public abstract class BillingListener {

    public void onSetupFinished(boolean success) {
        onConnectionRestored(success);
        onSetupSuccess(success);
    }

    public void onConnectionRestored(boolean success) {
    }

    public void onSetupSuccess(boolean success) {
    }

    public void onSkuDetailsQueried(@NonNull String skuType, @NonNull List<SkuDetails> skuDetails, boolean success) {
        onQuerySuccess(skuType, skuDetails, success);
    }

    public void onQuerySuccess(@NonNull String skuType, @NonNull List<SkuDetails> skuDetails, boolean success) {
    }

    /** A purchase found unacknowledged; returning true lets the manager acknowledge it. */
    public boolean onUnhandledPurchase(@NonNull String skuType, @NonNull Purchase purchase, boolean success) {
        return onRecheck(skuType, purchase, success);
    }

    public boolean onRecheck(@NonNull String skuType, @NonNull Purchase purchase, boolean success) {
        return false;
    }

    public boolean onNewPurchase(@NonNull Purchase purchase, boolean success) {
        return onPurchaseUpdated(purchase, success);
    }

    public boolean onPurchaseUpdated(@NonNull Purchase purchase, boolean success) {
        return onPurchaseSuccess(purchase, success);
    }

    public boolean onPurchaseSuccess(@NonNull Purchase purchase, boolean success) {
        return false;
    }

    public void onAcknowledged(boolean success) {
        onAcknowledgeSuccess(success);
        onAcknowledgePurchaseSuccess(success);
    }

    public void onAcknowledgeSuccess(boolean success) {
    }

    public void onAcknowledgePurchaseSuccess(boolean success) {
    }

    public void onFailure(@NonNull BillingManager.BillingError error, int responseCode, boolean success) {
        onFail(error, responseCode, success);
    }

    public void onFail(@NonNull BillingManager.BillingError error, int responseCode, boolean success) {
    }

    public void onError(@NonNull BillingManager.BillingError error, boolean success) {
    }
}
