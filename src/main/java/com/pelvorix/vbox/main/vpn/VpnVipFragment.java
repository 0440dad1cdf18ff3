/*
 * Presents three subscription packages, lets the user pick one and buys it through BillingManager,
 * with a Google sign-in first when no email is stored in PreferenceHelper. onCreateView resolves
 * the three SKUs from VipManager's test group and price config, falling back to AppConstants
 * defaults. It then binds the views and sets up billing. SKU details from the billing callback, or
 * JSON cached in preferences under each SKU, fill each package's name, price and product-id views,
 * and those id views are read back to decide what to buy and to rewrite the button and rule text.
 * A stored "VPNSUBSUCCESS" flag, set whenever a purchase is found or made, replaces the package
 * list with a success layout, while an EventBus "showremain" string opens a retain dialog that can
 * finish the host activity.
 */
package com.pelvorix.vbox.main.vpn;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelvorix.vbox.main.billing.BillingListener;
import com.pelvorix.vbox.main.billing.BillingManager;
import com.pelvorix.vbox.main.cms.VipConfig;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.home.control.HomeControl;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bellevo.ui.statistics.ReportService;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnVipFragment extends Fragment implements View.OnClickListener {
    private String mParam1;
    private String mParam2;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private LinearLayout package1Layout;
    private LinearLayout package2Layout;
    private LinearLayout package3Layout;
    private TextView name1Text;
    private TextView name2Text;
    private TextView name3Text;
    private TextView money1Text;
    private TextView money2Text;
    private TextView money3Text;
    /**
     * Hold each package's product id as shown; subscribe, setSubscribeButtonText and setRuleText
     * read the SKU back from these views rather than from sku1..sku3, so whatever is written here
     * is what gets bought.
     */
    private TextView prodId1Text;
    private TextView prodId2Text;
    private TextView prodId3Text;
    private TextView title1Text;
    private TextView title2Text;
    private TextView title3Text;
    /**
     * Resolved once in onCreateView; they route SKU details and cached JSON to the matching
     * package views and are the product ids handed to BillingManager.
     */
    private String sku1;
    private String sku2;
    private String sku3;
    /**
     * Price config for the current test group; its non-null product ids override the AppConstants
     * defaults and its discounts fill the title views.
     */
    private VipConfig.ProductInfo vipData;
    /**
     * 0, 1 or 2 for the first, second or third package; starting at 1 makes the middle package the
     * one bought if the user never taps a package, while the layout's own styling stays until
     * updatePackageSelection runs.
     */
    private int selectedIndex = 1;
    private LinearLayout subsSuccessLayout;
    private ImageView statusImage1;
    private ImageView statusImage2;
    private ImageView statusImage3;
    private Button subscribeButton;
    private LinearLayout packageLayout;
    private TextView restoreGpSubText;
    private TextView gpNoSupportText;
    private TextView ruleText;
    /**
     * Armed by a "showremain" event; the retain dialog's onSubscribe callback then finishes the
     * host activity once and clears it.
     */
    private boolean pendingFinish;
    private ValueAnimator pulseAnimator;
    // Whether Google Play supports subscriptions on this device
    private boolean isGpSupported = true;
    /**
     * Matched in onActivityResult to recognise the result of the Google sign-in screen.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;
    private static String TAG = "VpnVipFragment";
    /**
     * Set by subscribe; gates the order-status reports in onFailure and onNewPurchase, and is
     * cleared after a code-1 failure opens the retain dialog.
     */
    private boolean isPurchasing = false;
    /**
     * Once the subscribe button has been clicked, each later onResume reports a subscription-show
     * event.
     */
    private boolean hasClickedSubscribe = false;
    private BillingManager billingManager;
    /**
     * Created in initViews only when no email is stored at that time; startSignIn uses it.
     */
    private GoogleSignInClient signInClient;
    /**
     * Packs both parameters into the argument bundle so they survive fragment re-creation;
     * onCreate reads them back.
     */
    public static VpnVipFragment newInstance(String param1, String param2) {
        VpnVipFragment fragment = new VpnVipFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was constructed without newInstance, and both
        // parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Resolves the three SKUs before initViews and initBilling because both depend on them:
     * setPackageLabels writes them into the id views and the billing manager is configured with
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vpn_vip, container, false);
        String currentCmsPriceTest = VipManager.getTestGroup();
        vipData = VipManager.getPriceConfig(currentCmsPriceTest);
        // Paired with the unregister in onDestroy; it lets onRemainEvent receive posted String
        // events.
        EventBus.getDefault().register(this);

        // Each SKU takes the config's product id when it is non-null, or else the group's
        // AppConstants default; for example a null productId2 in the last branch gives
        // C6_MONTH_SKU.
        if (currentCmsPriceTest.equals("")) {
            sku1 = vipData.productId1 == null ? AppConstants.A1_MONTH_SKU : vipData.productId1;
            sku2 = vipData.productId2 == null ? AppConstants.A6_MONTH_SKU : vipData.productId2;
            sku3 = vipData.productId3 == null ? AppConstants.A1_YEAR_SKU : vipData.productId3;
        } else if (currentCmsPriceTest.equals("")) {
            sku1 = vipData.productId1 == null ? AppConstants.B1_MONTH_SKU : vipData.productId1;
            sku2 = vipData.productId2 == null ? AppConstants.B3_MONTH_SKU : vipData.productId2;
            sku3 = vipData.productId3 == null ? AppConstants.B1_YEAR_SKU : vipData.productId3;
        } else {
            sku1 = vipData.productId1 == null ? AppConstants.C1_MONTH_SKU : vipData.productId1;
            sku2 = vipData.productId2 == null ? AppConstants.C6_MONTH_SKU : vipData.productId2;
            sku3 = vipData.productId3 == null ? AppConstants.C1_YEAR_SKU : vipData.productId3;
        }

        EsLog.d(TAG, sku1 + "   " + sku2 + "  " + sku3 + "currentCmsPriceTest===" + currentCmsPriceTest);

        // initViews runs before initBilling, so every text view is bound before any billing
        // callback writes into it.
        initViews(view);
        initBilling();
        return view;
    }

    /**
     * Binds the views and wires clicks to onClick, prepares Google sign-in when no email is
     * stored, starts the button pulse and writes the default package labels.
     */
    private void initViews(View view) {
        package1Layout = view.findViewById(R.id.package1);
        package2Layout = view.findViewById(R.id.package2);
        package3Layout = view.findViewById(R.id.package3);

        name1Text = view.findViewById(R.id.name1);
        name2Text = view.findViewById(R.id.name2);
        name3Text = view.findViewById(R.id.name3);

        money1Text = view.findViewById(R.id.money1);
        money2Text = view.findViewById(R.id.money2);
        money3Text = view.findViewById(R.id.money3);

        title1Text = view.findViewById(R.id.title1);
        title2Text = view.findViewById(R.id.title2);
        title3Text = view.findViewById(R.id.title3);

        // Each discount is appended to an empty string so it is shown as text; without a config
        // the layout's own title text stays.
        if (vipData != null) {
            title1Text.setText(vipData.discount1 + "");
            title2Text.setText(vipData.discount2 + "");
            title3Text.setText(vipData.discount3 + "");
        }

        prodId1Text = view.findViewById(R.id.prodId1);
        prodId2Text = view.findViewById(R.id.prodId2);
        prodId3Text = view.findViewById(R.id.prodId3);

        statusImage1 = view.findViewById(R.id.image_status1);
        statusImage2 = view.findViewById(R.id.image_status2);
        statusImage3 = view.findViewById(R.id.image_status3);

        subscribeButton = view.findViewById(R.id.btn_subs);
        packageLayout = view.findViewById(R.id.package_ly);
        subsSuccessLayout = view.findViewById(R.id.subs_success);
        gpNoSupportText = view.findViewById(R.id.gp_nosupport);
        restoreGpSubText = view.findViewById(R.id.restory_gpsub);
        ruleText = view.findViewById(R.id.rule2);

        package1Layout.setOnClickListener(this);
        package2Layout.setOnClickListener(this);
        package3Layout.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        restoreGpSubText.setOnClickListener(this);

        // The sign-in client is only needed while no email is stored; once an email exists the
        // subscribe click goes straight to billing.
        if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString("personEmail"))) {
            onActivityBound(getActivity());
        }

        // Keyframes 1, 1.2, 1, 1.1, 1 over 1500 ms, repeated without end; each frame sets both
        // scale axes of the subscribe button so it pulses in place, and onPause cancels it while
        // onResume starts it again.
        pulseAnimator = ValueAnimator.ofFloat(1f, 1.2f, 1f, 1.1f, 1f).setDuration(1500);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                subscribeButton.setScaleX(scale);
                subscribeButton.setScaleY(scale);
            }
        });
        pulseAnimator.start();

        // Runs last so the id views already hold the SKUs when onResume builds the button and rule
        // text from them.
        setPackageLabels();
    }


    /**
     * On every return to the fragment it shows the success state if one is stored, or else
     * re-applies cached SKU JSON so that prices appear before the billing query answers. It then
     * restarts the pulse and rebuilds the button and rule text for the selected package.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (hasClickedSubscribe) {
            ReportService.reportEvent("vpn_subscription_show");
        }

        // The flag is written by markSubscribeSuccess and cleared by checkSubscriptionStatus when
        // no purchase is found.
        if (PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false)) {
            markSubscribeSuccess();
        } else {
            // Cached SKU details are kept under the SKU string itself as the preference key;
            // parseSkuJson skips an empty value.
            String jsonString1 = PreferenceHelper.getInstance().getString(sku1);
            String jsonString2 = PreferenceHelper.getInstance().getString(sku2);
            String jsonString3 = PreferenceHelper.getInstance().getString(sku3);
            parseSkuJson(jsonString1, sku1);
            parseSkuJson(jsonString2, sku2);
            parseSkuJson(jsonString3, sku3);
        }
        if (pulseAnimator != null) {
            pulseAnimator.start();
        }

        // Both texts depend on the SKU in the selected package's id view, so they are rebuilt from
        // their templates each time rather than kept.
        try {
            setSubscribeButtonText(getActivity().getResources().getString(R.string.vpn_vip_free_7_day));
            setRuleText(getActivity().getResources().getString(R.string.rule3));
        } catch (Exception e) {
            // 避免取字符串报错
        }


    }

    /**
     * Tapping a package row only changes selectedIndex and restyles the rows. The subscribe button
     * reports a click, then buys when an email is stored and subscriptions are supported, toasts
     * when they are not, or signs in first when no email is stored. The restore link queries
     * existing purchases and shows a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.package1:
                selectedIndex = 0;
                updatePackageSelection();
                break;
            case R.id.package2:
                selectedIndex = 1;
                updatePackageSelection();
                break;
            case R.id.package3:
                selectedIndex = 2;
                updatePackageSelection();
                break;
            case R.id.btn_subs:
                hasClickedSubscribe = true;
                ReportService.reportEvent("vpn_free_click");

                // A stored email stands for a bound Google account; without one the sign-in flow
                // runs, and onSignInAccount calls subscribe when it succeeds.
                if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getString("personEmail"))) {
                    if (!isGpSupported) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 点击发起订阅
                    subscribe();
                } else {
                    startSignIn();
                }
                break;
            case R.id.restory_gpsub:
                checkSubscriptionStatus(true);
                ReportService.reportEvent("VPNVIP_RESTOR_SUB");
                break;
            default:
                break;
        }
    }


    /**
     * Buys the product id shown in the selected package's id view. That is the resolved SKU unless
     * SKU details or cached JSON replaced it. isPurchasing is set before the call so the billing
     * callbacks treat the result as this order.
     */
    private void subscribe() {
        String selectedProductId = "";
        isPurchasing = true;
        // With an index outside 0..2 the id passed to billing stays empty.
        if (selectedIndex == 0) {
            selectedProductId = prodId1Text.getText().toString();
        } else if (selectedIndex == 1) {
            selectedProductId = prodId2Text.getText().toString();
        } else if (selectedIndex == 2) {
            selectedProductId = prodId3Text.getText().toString();
        }

        billingManager.subscribe(getActivity(), selectedProductId);
    }

    /**
     * Restyles all three packages every time: the selected one gets the gold background, the
     * highlighted price colour and the selected badges, and the other two get the plain
     * background, black price and unselected badges, so no highlight from an earlier choice
     * remains. The button and rule text are then rebuilt for the newly selected SKU.
     */
    private void updatePackageSelection() {
        if (selectedIndex == 0) {
            // 切换到 package1 的背景
            package1Layout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip_glod));
            money1Text.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price));
            title1Text.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            title1Text.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipselect));
            statusImage1.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtselect));
            // 恢复其他布局的背景
            package2Layout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            money2Text.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            title2Text.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            title2Text.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            statusImage2.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            package3Layout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            money3Text.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            title3Text.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            title3Text.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            statusImage3.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
        } else if (selectedIndex == 1) {
            // 切换到 package2 的背景
            package2Layout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip_glod));
            money2Text.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price));
            title2Text.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            title2Text.setBackground(getResources().getDrawable(R.mipmap.vipselect));
            statusImage2.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtselect));
            // 恢复其他布局的背景
            package1Layout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            money1Text.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            title1Text.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            title1Text.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            statusImage1.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
            package3Layout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            money3Text.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            title3Text.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            title3Text.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            statusImage3.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
        } else {
            // 切换到 package3 的背景
            package3Layout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip_glod));
            money3Text.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price));
            title3Text.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            title3Text.setBackground(getResources().getDrawable(R.mipmap.vipselect));
            statusImage3.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtselect));

            // 恢复其他布局的背景
            package2Layout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            money2Text.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            title2Text.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            title2Text.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            statusImage2.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));

            package1Layout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_vip));
            money1Text.setTextColor(getActivity().getResources().getColor(R.color.vip_buy_price_black));
            title1Text.setTextColor(getActivity().getResources().getColor(R.color.color_white));
            title1Text.setBackground(getResources().getDrawable(R.mipmap.vipunselect));
            statusImage1.setBackground(getActivity().getResources().getDrawable(R.mipmap.vipbtunselect));
        }
        try {
            setSubscribeButtonText(getActivity().getResources().getString(R.string.vpn_vip_free_7_day));
            setRuleText(getActivity().getResources().getString(R.string.rule3));
        } catch (Exception e) {
            // 避免取字符串报错
        }
    }

    /**
     * Matches each returned SKU against sku1..sku3 and writes its description, price and id into
     * that package's views; an entry with an empty id or one that matches none changes no view. It
     * also appends one formatted entry per item to sb, separated by newlines with none after the
     * last, and the caller logs the result.
     */
    private void appendSkuDetails(List<SkuDetails> skuDetailsList, StringBuffer sb) {
        for (int i = 0; i < skuDetailsList.size(); i++) {
            SkuDetails skuDetails = skuDetailsList.get(i);
            String title = skuDetails.getDescription();
            String price = skuDetails.getPrice();
            String productId = skuDetails.getSku();

            if (!TextUtils.isEmpty(productId)) {
                if (productId.equals(sku1)) {
                    setPackageTexts(name1Text, money1Text, prodId1Text, title, price, productId);
                } else if (productId.equals(sku2)) {
                    setPackageTexts(name2Text, money2Text, prodId2Text, title, price, productId);
                } else if (productId.equals(sku3)) {
                    setPackageTexts(name3Text, money3Text, prodId3Text, title, price, productId);
                }
            }

            sb.append(String.format(Locale.getDefault(), "",
                    skuDetails.getSku(), skuDetails.getPrice(), skuDetails.getDescription()));
            if (i != skuDetailsList.size() - 1) {
                sb.append("\n");
            }
        }
    }

    /**
     * Fills one package's three views; the name view receives whatever the caller passes as the
     * title, which both callers take from the SKU description.
     */
    private void setPackageTexts(TextView nameTextView, TextView priceTextView, TextView productIdTextView, String title, String price, String productId) {
        nameTextView.setText(title);
        priceTextView.setText(price);
        productIdTextView.setText(productId);
    }

    /**
     * Reads cached SKU details with productId, price and description keys. The productId argument
     * picks the package, while the id view gets the productId found inside the JSON. Missing keys
     * yield empty strings through optString, and malformed JSON is only printed, leaving the views
     * unchanged.
     */
    private void parseSkuJson(String json, String productId) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject reader = new JSONObject(json);
            String productIdA = reader.optString("productId");
            reader.optString("type");
            String price = reader.optString("price");
            String title = reader.optString("description");

            if (productId.equals(sku1)) {
                setPackageTexts(name1Text, money1Text, prodId1Text, title, price, productIdA);
            } else if (productId.equals(sku2)) {
                setPackageTexts(name2Text, money2Text, prodId2Text, title, price, productIdA);
            } else if (productId.equals(sku3)) {
                setPackageTexts(name3Text, money3Text, prodId3Text, title, price, productIdA);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the shared BillingManager statics (logging on, the three SKUs as the second product-id
     * array with the first left null, auto-acknowledge) before build, then attaches a
     * BillingCallback for the host activity. onDestroy disconnects it and clears the instance.
     */
    private void initBilling() {
        BillingManager.setShowLog(true);
        BillingManager.setProductIds(null, new String[]{sku1, sku2, sku3});
        BillingManager.setAutoAcknowledge(true);
        billingManager = BillingManager.getInstance().setBillingListener(getActivity(), new BillingCallback()).build(getActivity());
    }

    /**
     * Writes the resolved SKUs into the id views and default names built from a count plus the
     * month or year string, for example "6" plus vpn_vip_month for the middle package, and empties
     * the prices until SKU details arrive. It also runs after a code-3 billing failure, which
     * resets any names and prices that billing had filled in.
     */
    private void setPackageLabels() {

        String currentCmsPriceTest = VipManager.getTestGroup();

        prodId1Text.setText(sku1);
        prodId2Text.setText(sku2);
        prodId3Text.setText(sku3);

        if (currentCmsPriceTest.equals("")) {
            name1Text.setText("1" + getResources().getString(R.string.vpn_vip_month));
            name2Text.setText("6" + getResources().getString(R.string.vpn_vip_month));
            name3Text.setText("1" + getResources().getString(R.string.vpn_vip_year));
            money1Text.setText("");
            money2Text.setText("");
            money3Text.setText("");
        } else if (currentCmsPriceTest.equals("")) {
            name1Text.setText("1" + getResources().getString(R.string.vpn_vip_month));
            name2Text.setText("3" + getResources().getString(R.string.vpn_vip_month));
            name3Text.setText("1" + getResources().getString(R.string.vpn_vip_year));
            money1Text.setText("");
            money2Text.setText("");
            money3Text.setText("");
        } else {
            name1Text.setText("1" + getResources().getString(R.string.vpn_vip_month));
            name2Text.setText("6" + getResources().getString(R.string.vpn_vip_month));
            name3Text.setText("1" + getResources().getString(R.string.vpn_vip_year));
            money1Text.setText("");
            money2Text.setText("");
            money3Text.setText("");
        }
    }

    /**
     * 上报订阅结果&下单状态
     */
    private void reportSubscriptionResult(String res, String msg, String state) {

        // Sends res, msg and state as one event; the string concatenation turns a null state into
        // the text "null" instead of dropping the key.
        JSONObject e = new JSONObject();
        try {
            e.put("res", res);
            e.put("msg", msg);
            e.put("state", state + "");
            ReportService.reportEvent("vpn_subscription_res", e);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 上报下单状态（含来源）
     */
    private void reportAllSubStatus(String res, String msg, String state) {
        // Same payload as reportSubscriptionResult plus the VPN VIP source key, sent under its own
        // event name.
        JSONObject e = new JSONObject();
        try {
            e.put("res", res);
            e.put("msg", msg);
            e.put("state", state + "");
            e.put("source", AppConstants.VPN_VIP_KEY);
            ReportService.reportEvent("all_sub_statue", e);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every billing and sign-in trace goes through this one debug tag.
     */
    private void logGoogle(String log) {
        EsLog.d("googlebingggg", log);
    }


    /**
     * Reads the count of current subscription purchases that billingManager returns. A count of 0
     * clears the stored success flag, -1 leaves the flag as it was, and any other count marks
     * success. showToast is true only for the restore link, while the setup callback passes false
     * so that check stays silent.
     */
    private void checkSubscriptionStatus(boolean showToast) {
        int purchaseSize = billingManager.queryPurchasesSubs(getActivity()).size();
        if (purchaseSize == 0) {
            //无可用google下单
            PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", false);
            if (showToast) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            logGoogle("有效订阅数:0(无有效订阅)");
        } else if (purchaseSize == -1) {
            //查询失败
            if (showToast) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_found_vipmsg), Toast.LENGTH_SHORT).show();
            }

            logGoogle("");
        } else {
            //已经有google订阅情况，不需要进行重复下单。
            markSubscribeSuccess();

            if (showToast) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.found_vipmsg), Toast.LENGTH_SHORT).show();
            }
            logGoogle("" + purchaseSize + "(具备有效订阅)");
        }
    }

    /**
     * Receives BillingManager events for this fragment; each handler reads or changes fragment
     * fields, which is why it is an inner class.
     */
    private class BillingCallback extends BillingListener {
        public BillingCallback() {
        }

        /**
         * After a purchase is acknowledged, HomeControl is asked to resubscribe for the host
         * activity.
         */
        @Override
        public void onAcknowledged(boolean single) {
            logGoogle("确认购买商品成功");
            HomeControl.getInstance().resubscribe(getActivity());
        }

        /**
         * Only logs the unhandled order with the name of its state, and returns true for every
         * purchase.
         */
        @Override
        public boolean onUnhandledPurchase(@NonNull String tag, @NonNull Purchase purchase, boolean success) {
            StringBuffer sb = new StringBuffer();
            sb.append("检测到未处理的订单" + tag + ": " + purchase.getSku() + purchaseStateName(purchase.getPurchaseState()));
            logGoogle(sb.toString());
            return true;
        }

        /**
         * Once billing setup finishes, existing purchases are checked silently so a user who
         * already paid sees the success layout without tapping restore.
         */
        @Override
        public void onSetupFinished(boolean ret) {
            logGoogle("");

            checkSubscriptionStatus(false);
        }

        /**
         * Code 3 marks Google Play subscriptions as unsupported and resets the package labels, and
         * any other code marks them supported again. The order failure carrying a source is
         * reported only when an email is stored and a purchase is in progress, while the plain
         * result event is sent for every failure. A code-1 failure during a purchase opens the
         * retain dialog and ends the purchase state.
         */
        @Override
        public void onFailure(@NonNull BillingManager.BillingError error, int responseCode, boolean success) {
            logGoogle("操作失败:tag=" + "" + ",responseCode=" + error.name() + "   " + responseCode);
            if (responseCode == 3) {
                // 不支持gp订阅
                setPackageLabels();
                isGpSupported = false;
            } else {
                isGpSupported = true;
            }

            //下单结果上报

            if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getString("personEmail")) && isPurchasing) {
                reportAllSubStatus("fail", responseCode + "", "");
            }
            if (isPurchasing && responseCode == 1) {
                showBannerDialog();
                isPurchasing = false;
            }

            reportSubscriptionResult("fail", responseCode + "", "");
        }

        /**
         * Only successful queries tagged "subs" that return at least one entry update the package
         * views and get logged.
         */
        @Override
        public void onSkuDetailsQueried(@NonNull String tag, @NonNull List<SkuDetails> skuDetailsList, boolean success) {
            if (!success) {
                return;
            }

            StringBuffer sb = new StringBuffer();
            sb.append("查询商品信息成功" + tag + ":\n");
            if (tag == "subs") {
                if (skuDetailsList.size() > 0) {
                    appendSkuDetails(skuDetailsList, sb);
                    logGoogle(sb.toString());
                }
            }
        }

        /**
         * Errors are only logged by name; no view or flag changes.
         */
        @Override
        public void onError(@NonNull BillingManager.BillingError error, boolean success) {
            logGoogle(error.name() + "");
        }

        /**
         * A PURCHASED state shows the success layout and, when an email is stored and the purchase
         * began here, reports the order as a success. Any other state, such as pending, opens the
         * retain dialog. The method returns true for every purchase.
         */
        @Override
        public boolean onNewPurchase(@NonNull Purchase purchase, boolean success) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                markSubscribeSuccess();

                EsLog.d(TAG, "SUCCESS", purchase.getSku() + purchase.getPurchaseState());
                if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getString("personEmail")) && isPurchasing) {
                    reportAllSubStatus("success", purchase.getSku(), "" + purchase.getPurchaseState());
                }
            } else {
                EsLog.d(TAG, "fasil", purchase.getPurchaseState());
                showBannerDialog();
            }
            return true;
        }
    }

    /**
     * Stops the pulse while the fragment is not in the foreground; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    /**
     * Stores the flag first so later onResume calls restore this state, then shows the success
     * layout and hides both the button and the package list.
     */
    private void markSubscribeSuccess() {
        PreferenceHelper.getInstance().putBoolean("VPNSUBSUCCESS", true);
        subsSuccessLayout.setVisibility(View.VISIBLE);
        subscribeButton.setVisibility(View.GONE);
        packageLayout.setVisibility(View.GONE);
    }

    /**
     * Disconnects billing from the activity and clears the shared BillingManager instance, so the
     * next build gets this fragment's SKUs and listener afresh, then unregisters from EventBus.
     * The pulse was already cancelled in onPause, so here only the reference is dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        billingManager.disconnect(getActivity());
        BillingManager.clearInstance();
        EventBus.getDefault().unregister(this);
        if (pulseAnimator != null) {
            pulseAnimator = null;
        }
    }

    /**
     * Builds a Google sign-in client that also requests the account email, which onSignInAccount
     * then stores.
     */
    private void onActivityBound(Activity context) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        signInClient = GoogleSignIn.getClient(context, options);
    }

    /**
     * getResult throws ApiException when sign-in failed; its status code is reported and no
     * purchase starts.
     */
    private void onSignInTask(Task<GoogleSignInAccount> task) {
        try {
            onSignInAccount(task.getResult(ApiException.class));
        } catch (ApiException e) {
            reportGpBindResult("fail", e.getStatusCode() + "");
        }
    }

    /**
     * Started from the fragment, so the result returns to this fragment's onActivityResult with
     * the sign-in request code.
     */
    private void startSignIn() {
        startActivityForResult(signInClient.getSignInIntent(), GOOGLE_SIGN_IN_REQUEST_CODE);
    }

    /**
     * Turns a Purchase state constant into its name for the log; unknown values give an empty
     * string.
     */
    private String purchaseStateName(int purchaseState) {
        switch (purchaseState) {
            case Purchase.PurchaseState.PENDING:
                return "PENDING";
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                return "UNSPECIFIED_STATE";
            case Purchase.PurchaseState.PURCHASED:
                return "PURCHASED";

            default:
                return "";
        }
    }


    /**
     * Stores the email under the key that every subscribe path checks, binds it through
     * HomeControl, reports success and then starts the purchase the user asked for.
     */
    private void onSignInAccount(GoogleSignInAccount account) {
        String personEmail = account.getEmail();
        PreferenceHelper.getInstance().putString("personEmail", personEmail);
        HomeControl.getInstance().bindGoogleAccount(getActivity(), personEmail);
        reportGpBindResult("success", "");
        subscribe();
    }


    /**
     * Only the sign-in request code is handled here; every result still reaches the super call
     * first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            onSignInTask(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    /**
     * Reports the sign-in outcome; msg holds the ApiException status code on failure and is empty
     * on success.
     */
    private void reportGpBindResult(String res, String msg) {
        JSONObject e = new JSONObject();
        try {
            e.put("res", res);
            e.put("msg", msg);
            ReportService.reportEvent("vpn_get_vipsub_gp_bind_res", e);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 用户没有绑定账号，则主动提醒绑定
     */
    private void showNoBindDialog(String entry) {
        // Reports that the dialog was shown, and again on confirm just before sign-in starts; a
        // failure to report is printed and does not stop the dialog.
        try {
            JSONObject os = new JSONObject();
            os.put("source", "");
            ReportService.reportEvent("allsub_no_bindgp_dialog", os);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DialogUtils.getInstance().showBdGpDialog(getActivity(), entry, new DialogUtils.EmptyDialogListener() {
            @Override
            public void onConfirm() {
                try {
                    JSONObject os = new JSONObject();
                    os.put("source", "");
                    ReportService.reportEvent("allsub_no_bindgp_dialog_click", os);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                startSignIn();
            }
        });

    }

    /**
     * Confirm repeats the subscribe-button logic: sign in when no email is stored, toast when
     * subscriptions are unsupported, or otherwise subscribe. onSubscribe finishes the host
     * activity only when the dialog was opened by a "showremain" event.
     */
    private void showBannerDialog() {
        DialogUtils.getInstance().showRetainDialog(getActivity(), getResources().getString(R.string.vip_sub_banner3), new DialogUtils.EmptyDialogListener() {
            @Override
            public void onConfirm() {
                if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString("personEmail"))) {
                    startSignIn();
                } else {
                    if (!isGpSupported) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.device_not_support_gp_subscription), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    subscribe();
                }

            }

            @Override
            public void onSubscribe() {
                if (pendingFinish) {
                    pendingFinish = false;
                    getActivity().finish();
                }
            }
        });

    }

    /**
     * 订阅按钮显示免费试用
     *
     * @param content
     */
    private void setSubscribeButtonText(String content) {
        // Uses the last character of the selected SKU as a day count. When it is a digit, every
        // occurrence of the first digit found in the template is replaced by it. For example, a
        // SKU ending in "3" with a template whose first digit is 7 turns each 7 into 3.
        String productId = "";
        if (selectedIndex == 0) {
            productId = prodId1Text.getText().toString();
        } else if (selectedIndex == 1) {
            productId = prodId2Text.getText().toString();
        } else if (selectedIndex == 2) {
            productId = prodId3Text.getText().toString();
        }
        // With no id the button keeps its current text.
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        // 取skuid末位字符
        productId = productId.substring(productId.length() - 1);
        if (isDigits(productId)) {
            String string = content;
            String string2 = Pattern.compile("[^0-9]").matcher(string).replaceAll("").trim();
            String result = Character.valueOf(string2.charAt(0)).toString();
            subscribeButton.setText(content.replace(result, productId));
        }

    }

    /**
     * 免费试用天数
     *
     * @param content
     */
    private void setRuleText(String content) {

        // Same last-character rule as setSubscribeButtonText, but the digit replaced is the second
        // digit of the template; for example, if stripping non-digits leaves "15" and the SKU ends
        // in "3", each "5" becomes "3". An empty id or a last character that is not a digit
        // formats rule3 with "7" instead.
        String productId = "";
        if (selectedIndex == 0) {
            productId = prodId1Text.getText().toString();
        } else if (selectedIndex == 1) {
            productId = prodId2Text.getText().toString();
        } else if (selectedIndex == 2) {
            productId = prodId3Text.getText().toString();
        }

        if (TextUtils.isEmpty(productId)) {
            ruleText.setText(String.format(getString(R.string.rule3), "7"));
            return;
        }
        // 取skuid末位字符
        productId = productId.substring(productId.length() - 1);

        if (isDigits(productId)) {
            String string = content;
            String string2 = Pattern.compile("[^0-9]").matcher(string).replaceAll("").trim();
            String result = Character.valueOf(string2.charAt(1)).toString();
            ruleText.setText(content.replace(result, productId));
        } else {
            ruleText.setText(String.format(getString(R.string.rule3), "7"));
        }
    }

    /**
     * Matches zero or more ASCII digits against the whole string, so an empty string also passes;
     * both callers pass a single character.
     */
    private boolean isDigits(String str) {
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    /**
     * Receives String events on the main thread; "showremain" opens the retain dialog and arms
     * pendingFinish so that its onSubscribe action closes the activity, and any other string is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemainEvent(String event) {
        if (event.equals("showremain")) {
            showBannerDialog();
            pendingFinish = true;
        }
    }
}
