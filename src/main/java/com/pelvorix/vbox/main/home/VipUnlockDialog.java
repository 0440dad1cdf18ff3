/*
 * Presents a full-screen subscription offer as a DialogFragment: a banner of four feature images,
 * three price slots and a subscribe button. The price slots are inflated once, filled first from a
 * locally built list and again when SubscribePriceControl reports loaded prices, and slot 1 is
 * selected after each fill. The subscribe button needs a stored account email; without one it
 * starts Google sign-in, and the sign-in result stores the email, binds the account and starts the
 * purchase. The purchase callback either records success and closes the dialog or may offer a
 * retain dialog. SubscribePriceControl is released when the fragment is destroyed.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.HomeControl;
import com.pelvorix.vbox.main.home.control.SubscribePriceControl;
import com.pelvorix.vbox.main.home.placeholder.AppsChangedEvent;
import com.pelvorix.vbox.main.home.models.AppStrings;
import com.pelvorix.vbox.main.home.models.BannerImageModel;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.widgets.banner.BannerEntry;
import com.pelvorix.vbox.main.widgets.banner.view.BannerView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VipUnlockDialog extends DialogFragment {

    /**
     * Request code that links signIn to onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private TextView freeButton;
    private ArrayList<View> priceViews = new ArrayList<>();
    private ArrayList<AppStrings> priceList = new ArrayList<>();
    private String TAG = "SubscribeDialogFragment";
    /**
     * Index of the highlighted price slot; because it starts at 0, the first fill's
     * selectPriceItem(1) moves the highlight from slot 0 to slot 1.
     */
    private int selectedPosition = 0;
    /**
     * Assumed true until the price callback reports otherwise; when false, the subscribe button
     * only shows a toast.
     */
    private boolean gpSupported = true;
    /**
     * Set once a purchase has been started; until then showEnjoyAllThemeDialog does nothing.
     */
    private boolean waitingForPurchase = false;
    private GoogleSignInClient signInClient;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Both dimensions set to MATCH_PARENT, together with the zero decor padding and the
        // transparent background, make the dialog fill the screen.
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        getDialog().setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_subscribe_guide, null);
        TextView titleTv = (TextView) view.findViewById(R.id.title_content);
        ImageView titleBack = (ImageView) view.findViewById(R.id.title_back);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleTv.setText(getResources().getString(R.string.vpn_vip_subscription));
        TextView restroyTv = (TextView) view.findViewById(R.id.restory_gpsub);
        restroyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscribePriceControl.getInstance().queryPurchases(true);
            }
        });
        BannerView bannerView = (BannerView) view.findViewById(R.id.dialog_subscribe_banner);

        // The banner gets four fixed entries, each an image resource with a caption string.
        List<BannerEntry> bannerItemList = new ArrayList<>();

        BannerImageModel bitem2 = new BannerImageModel(R.drawable.image_whatsapp_theme);
        bitem2.setTitle(getActivity().getResources().getString(R.string.vip_sub_banner2));
        bannerItemList.add(bitem2);

        BannerImageModel bitem3 = new BannerImageModel(R.drawable.image_vip_vpn_protecct);
        bitem3.setTitle(getActivity().getResources().getString(R.string.vip_sub_banner3));
        bannerItemList.add(bitem3);

        BannerImageModel bitem4 = new BannerImageModel(R.drawable.image_vip_fast_vpn);
        bitem4.setTitle(getActivity().getResources().getString(R.string.vip_sub_banner4));
        bannerItemList.add(bitem4);
        BannerImageModel vipintent = new BannerImageModel(R.drawable.image_vip_indentity);
        vipintent.setTitle(getActivity().getResources().getString(R.string.info_vip_indentity));
        bannerItemList.add(vipintent);
        bannerView.setEntries(bannerItemList);
        bannerView.start();
        LinearLayout priceLayout = (LinearLayout) view.findViewById(R.id.dialog_subscribe_price);
        // The listener is called when prices load and when purchase state is known; it captures
        // priceLayout so it refills the same slots.
        SubscribePriceControl.getInstance().init(getActivity(), new SubscribePriceControl.PriceListener() {
            @Override
            public void onPricesLoaded(List<AppStrings> priceList, boolean gpSupported) {
                bindPriceItems(priceLayout, priceList);
                VipUnlockDialog.this.gpSupported = gpSupported;
            }

            @Override
            public void onSubscribed(boolean hasSubed) {
                // A false result goes to the retain dialog, which is itself suppressed unless a
                // purchase was started.
                if (hasSubed) {
                    onSubscribeSuccess();
                } else {
                    showEnjoyAllThemeDialog();
                }
            }

        });
        // The slots must exist before any bindPriceItems call, since binding only fills views
        // already held in priceViews.
        addPriceItems(priceLayout);
        // Builds signInClient before the buttons can call signIn.
        setupSignIn(getActivity());
        freeButton = (TextView) view.findViewById(R.id.dialog_subscribe_free_btn);
        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportService.reportEvent("themevip_sub_dialog_btn_click");
                // An empty stored email means no account is bound yet, so sign-in comes first and
                // onSignedIn carries on to the purchase.
                if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString("personEmail"))) {
                    signIn();
                } else {
                    if (!gpSupported) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startGpSubscribe();
                }
            }
        });
        // Fills the slots from a locally built list so prices appear before the loaded ones
        // arrive.
        bindPriceItems(priceLayout, SubscribePriceControl.getInstance().buildPriceList());
        return view;
    }

    /**
     * Time the retain dialog was last shown; used for a 1.5-second guard.
     */
    private long lastClickTime = 0;

    private void showEnjoyAllThemeDialog() {
        // Repeat calls are dropped. If the dialog was shown at 10000 ms, a call at 11200 ms is
        // 1200 ms later, within 1500, and returns; lastClickTime only moves when the dialog is
        // actually shown.
        if (System.currentTimeMillis() - lastClickTime <= 1500) {
            return;
        }
        if (!waitingForPurchase) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // Confirming repeats the subscribe button's checks, while the retain dialog's onSubscribe
        // choice closes this one.
        DialogUtils.getInstance().showRetainDialog(getActivity(), getActivity().getResources().getString(R.string.enjoy_all_theme), new DialogUtils.EmptyDialogListener() {
            @Override
            public void onConfirm() {
                if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString("personEmail"))) {
                    signIn();
                } else {
                    if (!gpSupported) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startGpSubscribe();
                }
            }

            @Override
            public void onSubscribe() {
                dismiss();
            }
        });
    }


    /**
     * Stores the success flag before dismissing, then posts AppsChangedEvent to event bus
     * subscribers.
     */
    private void onSubscribeSuccess() {
        PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", true);
        dismiss();
        EventBusUtils.post2(new AppsChangedEvent());
    }

    private void addPriceItems(LinearLayout layout) {
        priceViews.clear();
        // Always inflates three slots with layout weight 1; priceViews is cleared first so it
        // holds only these.
        for (int i = 0; i < 3; i++) {
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_vip_price, null);
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(item);
            priceViews.add(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ReportService.reportEvent("themevip_sub_dialog_show");
    }

    private void bindPriceItems(LinearLayout layout, List<AppStrings> priceList) {
        // An empty list leaves the cached priceList as it was, so startGpSubscribe keeps using the
        // earlier product ids.
        if (priceList.size() > 0) {
            this.priceList.clear();
            this.priceList.addAll(priceList);
        }
        for (int i = 0; i < priceList.size(); i++) {
            final AppStrings bean = priceList.get(i);
            // Entries beyond the inflated slots are skipped; with three slots, a fourth price is
            // never shown.
            if (priceViews.size() > 0 && priceViews.size() > i) {
                final View item = priceViews.get(i);
                TextView ItemDiscount = (TextView) item.findViewById(R.id.item_discount);
                TextView text1 = (TextView) item.findViewById(R.id.name);
                TextView text2 = (TextView) item.findViewById(R.id.money);
                TextView offTv = (TextView) item.findViewById(R.id.off);
                item.findViewById(R.id.item_privice_off).setVisibility(View.GONE);
                String ThirdName = bean.getThirdName();
                String[] split = ThirdName.split("%");
                // The discount badge shows only when the text before the first '%' is non-empty
                // and not "0": "30%" gives "30" and shows it, while "0%" gives "0" and hides it.
                if (!TextUtils.isEmpty(ThirdName) && !TextUtils.isEmpty(split[0]) && !split[0].equals("0")) {
                    ItemDiscount.setVisibility(View.VISIBLE);
                    ItemDiscount.setText(bean.getThirdName());
                    offTv.setText(bean.getThirdName());
                    item.findViewById(R.id.item_privice_off).setVisibility(View.VISIBLE);
                }
                text1.setText(bean.getFirstName());
                text2.setText(bean.getSecondName());
                // Copied to a final local so each click listener keeps its own slot index.
                final int finalI = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPriceItem(finalI);
                    }
                });
            }
        }
        // Slot 1 is selected after every fill; once an earlier fill has already selected slot 1,
        // later fills take selectPriceItem's early-return path.
        selectPriceItem(1);
    }

    private void selectPriceItem(int position) {
        // Reselecting the current slot only hides its discount badge, and with no slots nothing
        // happens; background, scale and free-days text stay as they were.
        if (selectedPosition == position || priceViews.size() <= 0) {
            if (priceViews.size() > 0) {
                View view = priceViews.get(position);
                view.findViewById(R.id.item_privice_off).setVisibility(View.GONE);
            }

            return;
        }
        View item = priceViews.get(position);
        // The new slot gets the selected background, its off label when that label has text, no
        // discount badge, and a 1.1x scale animation.
        item.findViewById(R.id.item).setBackground(getActivity().getResources().getDrawable(R.drawable.bg_privice_item_select));
        TextView off = (TextView) item.findViewById(R.id.off);
        if (!TextUtils.isEmpty(off.getText())) {
            off.setVisibility(View.VISIBLE);
        }
        item.findViewById(R.id.item_privice_off).setVisibility(View.GONE);
        ViewCompat.animate(item).scaleX(1.1f).scaleY(1.1f).start();

        // The previous slot reverts: plain background, off label made invisible while keeping its
        // space, the badge restored if it has discount text, and scale back to 1.0.
        View last = priceViews.get(selectedPosition);
        last.findViewById(R.id.item).setBackground(getActivity().getResources().getDrawable(R.drawable.bg_privice_item));
        last.findViewById(R.id.off).setVisibility(View.INVISIBLE);
        TextView ItemDiscount = (TextView) last.findViewById(R.id.item_discount);
        if (!TextUtils.isEmpty(ItemDiscount.getText())) {
            last.findViewById(R.id.item_privice_off).setVisibility(View.VISIBLE);
        }
        ViewCompat.animate(last).scaleX(1.0f).scaleY(1.0f).start();

        selectedPosition = position;
        // The free-days text follows the selected product only when priceList has an entry at that
        // index.
        if (selectedPosition < priceList.size()) {
            updateFreeDaysText(getActivity().getString(R.string.vpn_vip_free_7_day), priceList.get(selectedPosition).getFourthName());
        }
    }

    /**
     * Reports the outcome of binding a Google account, with a result word and a message such as a
     * status code.
     */
    private void reportBindResult(String result, String message) {
        JSONObject object = new JSONObject();
        try {
            object.put("res", result);
            object.put("msg", message);
            ReportService.reportEvent("theme_bind_gp_result", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Replaces the first digit of the free-days text with the last digit of the product id.
    private void updateFreeDaysText(String freeDaysText, String ProductName) {
        if (TextUtils.isEmpty(ProductName)) {
            return;
        }
        // Takes only the last character, so isNumeric passes only when that character is a digit.
        String s = ProductName.substring(ProductName.length() - 1);
        if (!isNumeric(s)) {
            return;
        }

        Pattern pattern = Pattern.compile("\\D");
        Matcher matcher = pattern.matcher(freeDaysText);
        // Example: for a text like 'Try 7 days free' and the product id 'sub_3', stripping
        // non-digits leaves '7', so every '7' in the text becomes '3', giving 'Try 3 days free'.
        String replacement = matcher.replaceAll("").trim().charAt(0) + "";
        String replace = freeDaysText.replace(replacement, s);
        freeButton.setText(replace);
    }

    private boolean isNumeric(String str) {
        // The pattern also matches an empty string, but for the one-character input above it is
        // true only for a digit.
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request is handled; the result intent is turned into an account task.
        if (requestCode == RC_SIGN_IN) {
            onSignInTask(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void signIn() {
        // Started from the fragment so the result comes back to this fragment's onActivityResult.
        startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    private void startGpSubscribe() {
        // Starts the purchase for the selected slot's product id only when prices are cached, then
        // sets waitingForPurchase so the retain dialog can appear.
        if (selectedPosition != -1) {
            if (priceList.size() > 0) {
                String proID = priceList.get(selectedPosition).getFourthName();
                EsLog.d(TAG, "gp sub proID = " + proID);
                SubscribePriceControl.getInstance().subscribe(proID);
                waitingForPurchase = true;
            }
        }
    }

    private void showNoBindDialog(String item) {
        try {
            JSONObject object = new JSONObject();
            object.put("source", "theme");
            ReportService.reportEvent("allsub_no_bindgp_dialog", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogUtils.getInstance().showBdGpDialog(getActivity(), item, new DialogUtils.EmptyDialogListener() {
            @Override
            public void onConfirm() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("source", "theme");
                    ReportService.reportEvent("allsub_no_bindgp_dialog_click", object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                signIn();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases SubscribePriceControl, whose init was called in onCreateView with this dialog's
        // listener.
        SubscribePriceControl.getInstance().release();
    }

    private void onSignInTask(Task<GoogleSignInAccount> result) {
        try {
            // getResult throws ApiException when sign-in failed; its status code is reported as
            // the message.
            onSignedIn(result.getResult(ApiException.class));
        } catch (ApiException e) {
            reportBindResult("fail", e.getStatusCode() + "");
        }
    }

    private void onSignedIn(GoogleSignInAccount account) {
        String personEmail = account.getEmail();
        // Stores the email so later taps skip sign-in, binds it through HomeControl, reports
        // success and goes straight on to the purchase.
        PreferenceHelper.getInstance().putString("personEmail", personEmail);
        HomeControl.getInstance().bindGoogleAccount(getActivity(), personEmail);
        reportBindResult("success", "");
        startGpSubscribe();
    }

    private void setupSignIn(final Activity activity){
        // Email is requested because onSignedIn stores account.getEmail().
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        signInClient = GoogleSignIn.getClient(activity, options);
    }
}
