/*
 * Offers the ad-removal purchase and keeps the stored purchased flag in step with the billing
 * library. onCreate logs the showing, inflates the layout and creates a static BillingProcessor.
 * Its handler writes the purchase state to IAPController, and restarts the app through
 * DualSplashActivity after a successful buy. Because the processor is static, it outlives the
 * dialog. funcHandleBilling forwards activity results to it, onDestroyBp releases it and
 * CountShowIAP.removeIAP consumes through it. All work uses MainActivity.getMainAppActivity()
 * rather than the dialog's context, so the main activity must exist when the dialog is shown.
 */
package com.fenrolia.space.removead;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.fenrolia.space.activities.DualSplashActivity;
import com.pelvorix.vbox.main.home.MainActivity;
import com.fenrolia.space.init.AdsController;
import com.fenrolia.space.init.ConfigFlurry;
import com.fenrolia.space.init.FindViewID;
import com.fenrolia.space.utilss.FBTracking;

public class RemoveAdsDialog extends Dialog {

    private static Context mContext;
    private Button btnIapApp;
    private ImageView ivCloseDialog;
    /**
     * Replaced on every onCreate, so the static methods act on the processor from the most
     * recently shown dialog. Constructing a dialog without showing it leaves this unchanged.
     */
    public static BillingProcessor mBillingProcessor;

    public RemoveAdsDialog(Context context) {
        super(context);
        mContext = context;
    }

    public RemoveAdsDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    private onEventDialog onEventDialog;

    public void setOnEventDialog(RemoveAdsDialog.onEventDialog onEventDialog) {
        this.onEventDialog = onEventDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A color of 0 is fully transparent, so only the layout's own drawing is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "show", "iap");
        FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "show", "iap");
        setContentView(FindViewID.getIdLayout(MainActivity.getMainAppActivity(), "dialog_remove_ads"));
        // The handler callbacks can arrive after the dialog is dismissed, which is why they use
        // the main activity rather than the dialog.
        mBillingProcessor = new BillingProcessor(MainActivity.getMainAppActivity(), UtilRemove.getLicenseKey(), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                // Re-queries ownership of the configured product instead of trusting the productId
                // argument, and stores the result in both IAPController and AdsController.
                boolean isPurchased = mBillingProcessor.isPurchased(UtilRemove.getProductID());
                IAPController.setIAP(MainActivity.getMainAppActivity(), isPurchased);
                AdsController.setBilling(MainActivity.getMainAppActivity(), isPurchased);
                Log.e("onProductPurchased", "AAAAAAAAAAA: " + isPurchased);
                // Restarts only when ownership is confirmed; the analytics events below are still
                // logged either way.
                if (isPurchased) {
                    refreshApp();
                }
                FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "onProductPurchased_" + isPurchased, "iap");
                FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "onProductPurchased_" + isPurchased, "iap");
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Log.e("AAAAAAAAAAA", "onPurchaseHistoryRestored: ");
                FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "onPurchaseHistoryRestored", "iap");
                FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "onPurchaseHistoryRestored", "iap");

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // The switch only chooses a log message, and every code then falls through to the
                // same state refresh below.
                switch (errorCode) {
                    case 0:
                        Log.e("onBillingError", "> Success - BILLING_RESPONSE_RESULT_OK");
                        break;
                    case 1:
                        Log.e("onBillingError", "> User pressed back or canceled a dialog");
                        break;
                    case 2:
                        Log.e("onBillingError", "> Network connection is down");
                        break;
                    case 5:
                        Log.e("onBillingError", "> Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest");
                        break;
                    case 6:
                        Log.e("onBillingError", "> Fatal error during the API action");
                        break;
                    case 7:
                        Log.e("onBillingError", "> Failure to purchase since item is already owned");
                        break;
                    case 8:
                        Log.e("onBillingError", "> Failure to consume since item is not owned");
                        break;
                    case 4:
                        Log.e("onBillingError", "> Requested product is not available for purchase");
                        break;
                    case 3:
                        Log.e("onBillingError", "> Billing API version is not supported for the type requested");
                        break;
                    default:
                        Log.e("onBillingError", "not error");
                        break;
                }
                // After any error, the stored flag is overwritten with the processor's view of
                // ownership, so an owned product stays marked as purchased.
                boolean isPurchased = mBillingProcessor.isPurchased(UtilRemove.getProductID());
                IAPController.setIAP(MainActivity.getMainAppActivity(), isPurchased);
                FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "onBillingError", "iap");
                FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "onBillingError", "iap");
            }

            @Override
            public void onBillingInitialized() {
                Log.e("onBillingInitialized", "AAAAAAAAAAA: " + mBillingProcessor.isPurchased(UtilRemove.getProductID()));
                // Exceptions are printed and swallowed, leaving the stored flag as it was.
                try {
                    if (BillingProcessor.isIabServiceAvailable(MainActivity.getMainAppActivity())) {
                        // The flag is written only when the billing service is available and
                        // one-time purchases are supported; otherwise it keeps its previous value.
                        if (mBillingProcessor != null && mBillingProcessor.isOneTimePurchaseSupported()) {
                            boolean isPurchased = mBillingProcessor.isPurchased(UtilRemove.getProductID());
                            IAPController.setIAP(MainActivity.getMainAppActivity(), isPurchased);

                            Log.e("onBillingInitialized", "AAAAAAAAAAA: " + BillingProcessor.isIabServiceAvailable(MainActivity.getMainAppActivity()) + "_______" + isPurchased);
                            FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "onBillingInitialized_" + isPurchased, "iap");
                            FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "onBillingInitialized_" + isPurchased, "iap");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts the connection to the billing service; onBillingInitialized runs once it is
        // ready.
        mBillingProcessor.initialize();
        btnIapApp = (Button) findViewById(FindViewID.findViewId(MainActivity.getMainAppActivity(), "btn_iap_app"));
        btnIapApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FBTracking.LogEventFireBase(MainActivity.getMainAppActivity(), "iap_dialog", "click_purchase", "iap");
                FBTracking.LogEventFlurry(MainActivity.getMainAppActivity(), "iap_dialog", "click_purchase", "iap");
                // Launches the purchase flow from the main activity; the result comes back through
                // handleActivityResult, which funcHandleBilling forwards.
                mBillingProcessor.purchase(MainActivity.getMainAppActivity(), UtilRemove.getProductID());
                // The dialog closes at once, but the static processor and its handler stay alive
                // to receive onProductPurchased.
                dismiss();
            }
        });

        ivCloseDialog = (ImageView) findViewById(FindViewID.findViewId(MainActivity.getMainAppActivity(), "btn_close_remove_ads"));
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Does nothing when no dialog has yet created a processor; exceptions from the library are
     * printed and swallowed.
     */
    public static void funcHandleBilling(int requestCode, int resultCode, Intent data) {
        try {
            if (getmBillingProcessor() != null) {
                getmBillingProcessor().handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshApp(){
        // Starting the splash screen first and then calling finishAffinity closes the main
        // activity and every activity below it in the task. The app then resumes from
        // DualSplashActivity with the new purchase state.
        MainActivity.getMainAppActivity().startActivity(new Intent(MainActivity.getMainAppActivity(), DualSplashActivity.class));
        MainActivity.getMainAppActivity().finishAffinity();
        dismiss();
    }

    public interface onEventDialog {
        void onRemoveAds();

        void onDismissDialog();
    }

    /**
     * Shows no dialog. When nothing is purchased, it only records numberBack through ConfigFlurry.
     */
    public static void showDialogRemoveAds(final Activity activity, int numberBack, boolean isCheckShowActivity) {
        if (!IAPController.getIAP(activity)){
            ConfigFlurry.setNumberBackFile(activity, numberBack);
        }

    }

    public static BillingProcessor getmBillingProcessor() {
        return mBillingProcessor;
    }

    /**
     * Safe to call when no processor exists; exceptions raised by release are printed and
     * swallowed.
     */
    public static void onDestroyBp() {
        try {
            if (mBillingProcessor != null) {
                mBillingProcessor.release();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
}
