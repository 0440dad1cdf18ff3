/*
 * Shows the VPN settings screen: a list of proxies with a header holding the connect button, the
 * auto-start switch, an invite row and a guide link. Connect, disconnect and data requests go out
 * as ProxyEntry objects posted on the event bus with a title naming the command, and onVpnEvent
 * receives VpnInviteInfo updates that set connectState and redraw the header. The list comes from
 * a getdata reply or, when that reply is empty, from loadCountries, which orders SDK proxies by
 * distance on a worker thread and measures delays in showProxies. Worker results reach the
 * ListView only through MSG_REFRESH_LIST on the main-looper handler. connectState,
 * reconnectPending and selectedIndex are shared between the click handlers and the event handler.
 */
package com.pelvorix.vbox.main.vpn;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.PreferenceStore;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.GeoDistance;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.priority.PriorityTask;
import com.bellevo.ui.task.TaskExecutor;
import com.pelvorix.vbox.main.util.task.TaskPriority;
import com.pelvorix.vbox.main.util.task.ThreadType;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;
import com.bellevo.ui.statistics.ReportService;
import com.caltavik.auro.vsdk.AuroVSDK;
import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.vpn.Country;
import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each header control and the retry button use this fragment as their click listener, so onClick
 * dispatches on the view id.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    // fields for holding arguments
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String argParam1Value;
    private String argParam2Value;

    // ui components
    private View rootView;
    private ListView listView;
    private CommonLoadingView loadingView;

    // header ui
    private LinearLayout inviteLayout;
    private Button connectButton;
    private ImageView connectTypeIcon;
    private TextView connectText;
    private ImageView switchImage;
    private CircleGearView2 gearView;
    private ImageView closeImage;
    private TextView descriptionView;

    // no network fallback
    private View noNetView;
    private TextView retryButton;

    // data adapter
    private CountryAdapter adapter;
    private List<ProxyEntry> countryItems = new ArrayList<>();

    // state tracking
    private int connectState = -1;
    /**
     * Set by a list click while connected (state 2), consumed once by state 4 in
     * updateConnectState, and cleared by the header buttons so that an explicit disconnect does
     * not reconnect.
     */
    private boolean reconnectPending = false;
    /**
     * Becomes true once the list holds data from either path; onDestroyView reports an event only
     * when it is still false.
     */
    private boolean dataLoaded = false;
    /**
     * Mirrors the VPN_AUTO_LINK preference; every change also redraws switchImage and writes the
     * preference back.
     */
    private boolean autoLinkEnabled;
    private boolean switchBusy;

    // vpn data
    private Context savedContext;
    private AuroVSDK vpnSdk;
    private Proxy selectedProxy;
    private List<Proxy> proxyCache;
    /**
     * Filled by the loadCountries worker in country-distance order and cleared at the start of
     * each load.
     */
    private List<Proxy> sortedProxies = new ArrayList<>();
    /**
     * Countries paired with their distance from the stored location; rebuilt on each load and
     * sorted nearest first.
     */
    private List<CountryDistance> countryList = new ArrayList<>();

    // shared preferences
    private PreferenceStore privatePrefs;

    // animation
    private ValueAnimator guideAnimator;

    // request codes
    private static int REQUEST_PREPARE_VPN = 1;
    /**
     * The two request codes tell onActivityResult whether the permission screen was opened by a
     * connect attempt or by the auto-start switch.
     */
    private static int REQUEST_AUTO_START = 2;

    // log tag
    private static final String TAG = "VpnSettingFragment";

    // list loading
    private long loadStartTime;
    /**
     * Balance threshold used only by startConnect; the same preference is compared with 0 in
     * onActivityResult and in the list click.
     */
    private long minFlowBytes = 52428800L;
    /**
     * Running count per country code, shared by both loops in showProxies and cleared on each load.
     */
    private HashMap<String, Integer> countryCounts = new HashMap<>();
    /**
     * The only message what-code the handler acts on; other messages pass straight to the
     * superclass.
     */
    private static final int MSG_REFRESH_LIST = 20;
    /**
     * Index into countryItems, not a ListView position; the header offset is removed before it is
     * stored.
     */
    private int selectedIndex = 0;
    /**
     * How many leading proxies in showProxies get a measured delay; 10 unless the GUIDE_NOTIFY
     * preference holds country_size.
     */
    private int countrySize = 10;

    /**
     * Bound to the main looper so that the worker in loadCountries can hand results over and have
     * the adapter and loading view touched only on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_LIST) {
                hideLoading();
                EsLog.d("xxxxxxxxxxx", System.currentTimeMillis() - loadStartTime + " oo");
                // The adapter gets the shared countryItems list and is set on the ListView again
                // on every refresh.
                adapter.setItems(countryItems);
                listView.setAdapter(adapter);
            }
            super.handleMessage(msg);
        }
    };

    public SettingFragment() {
    }

    /**
     * Stores both strings in the argument bundle so onCreate can read them back after the fragment
     * is recreated.
     */
    public static SettingFragment newInstance(String param1, String param2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        savedContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam1Value = getArguments().getString(ARG_PARAM1);
            argParam2Value = getArguments().getString(ARG_PARAM2);
        }
        // The SDK instance is obtained from the Application, so it does not depend on this
        // fragment's lifetime.
        vpnSdk = AuroVSDK.getInstance(getActivity().getApplication());
        // Registration here is paired with unregister2 in onDestroy; onVpnEvent receives events
        // only between the two.
        EventBusUtils.register2(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vpn_setting, container, false);
        listView = rootView.findViewById(R.id.lv_setting);
        noNetView = rootView.findViewById(R.id.no_netview);
        retryButton = rootView.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);
        loadingView = rootView.findViewById(R.id.fragment_list_app_progressbar);

        // Only decides whether the no-network view is shown at start; the list request below is
        // made either way.
        boolean networkAvailable = AdEventTracker.isNetworkAvailable(currentContext());
        if (!networkAvailable) {
            noNetView.setVisibility(View.VISIBLE);
        } else {
            noNetView.setVisibility(View.GONE);
        }

        // Inflated against listView with attachToRoot false so it gets list layout params; as a
        // header it takes position 0 and shifts every item by one.
        View headerView = LayoutInflater.from(currentContext()).inflate(R.layout.setting_header, listView, false);
        listView.addHeaderView(headerView);
        initHeader(headerView);
        // Must follow initHeader because setupList draws the switchImage background.
        setupList();
        return rootView;
    }

    private void initHeader(View headerView) {
        inviteLayout = headerView.findViewById(R.id.invite_ly);
        inviteLayout.setOnClickListener(this);
        connectButton = headerView.findViewById(R.id.open_connect);
        connectTypeIcon = headerView.findViewById(R.id.connect_type);
        connectButton.setOnClickListener(this);
        connectText = headerView.findViewById(R.id.connect_tv);
        switchImage = headerView.findViewById(R.id.open_switch);
        switchImage.setOnClickListener(this);
        gearView = headerView.findViewById(R.id.test_circle);
        closeImage = headerView.findViewById(R.id.close_img);
        closeImage.setOnClickListener(this);
        descriptionView = headerView.findViewById(R.id.vpn_description);
        descriptionView.setOnClickListener(this);
        descriptionView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        descriptionView.getPaint().setAntiAlias(true);
        // The guide dialog opens on every view creation until its onSubscribe path stores the flag
        // as true.
        boolean guideShown = PreferenceHelper.getInstance()
                .getBoolean("vpn_setting_connect_guide_show", false);
        if (!guideShown) {
            showGuide();
        }
    }

    private void setupList() {
        autoLinkEnabled = PreferenceHelper.getInstance().getBoolean("VPN_AUTO_LINK", false);
        if (autoLinkEnabled) {
            switchImage.setBackground(currentContext().getResources().getDrawable(R.mipmap.open_btn));
        } else {
            switchImage.setBackground(currentContext().getResources().getDrawable(R.mipmap.close_btn));
        }
        adapter = new CountryAdapter(currentContext());
        // Asks for the list over the event bus; the answer is handled in onVpnEvent under the
        // getdata title.
        requestData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so it is ignored and the rest is shifted down by
                // one.
                if (position == 0) {
                    return;
                }
                int adjustedPosition = position - 1;
                long remainingTraffic = PreferenceHelper.getInstance()
                        .getLong("VPN_REMAIN_LONG", 0L);
                // A stored balance of zero or less opens the top-up dialog instead of changing the
                // selection.
                if (remainingTraffic <= 0) {
                    showBalanceDialog();
                    return;
                }
                if (countryItems == null || countryItems.size() <= 0) {
                    return;
                }
                // selectedIndex and selectedProxy change before the state check, so they hold the
                // tapped entry even when the click then returns.
                selectedIndex = adjustedPosition;
                selectedProxy = countryItems.get(selectedIndex).getProxy();
                // Connected: queue a reconnect, so that when state 4 arrives startConnect connects
                // to the newly chosen proxy. In state 3 startConnect returns at once, yet the
                // report and the selection mark still happen. States 0 and 1 return here without
                // marking.
                if (connectState == 2) {
                    reconnectPending = true;
                    disconnect();
                    reportCountryChange(false);
                } else if (connectState >= 2 || connectState == -1) {
                    startConnect();
                    reportCountryChange(true);
                } else {
                    return;
                }

                // mark selected item
                for (ProxyEntry item : countryItems) {
                    item.setSelected(false);
                }
                countryItems.get(adjustedPosition).setSelected(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The payload comes from selectedProxy, so the caller must set it first, as the click handler
     * does.
     */
    private void reportCountryChange(boolean shouldConnect) {
        JSONObject json = new JSONObject();
        try {
            json.put("country_id", selectedProxy.countryCode);
            json.put("ip", selectedProxy.ip);
            json.put("connect", shouldConnect);
            ReportService.reportEvent("vpn_setting_change_country_click", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_ly:
                ReportService.reportEvent("vpn_setting_invite_friend_click");
                sendJumpBroadcast(1);
                break;
            case R.id.open_switch:
                ReportService.reportEvent("vpn_autostart_click");
                // A non-null intent is launched and the toggle waits for onActivityResult with
                // REQUEST_AUTO_START; with null the switch flips at once.
                Intent prepareIntent = com.caltavik.auro.vsdk.bg.VpnService.prepare(getActivity().getApplication());
                if (prepareIntent != null) {
                    startActivityForResult(prepareIntent, REQUEST_AUTO_START);
                } else {
                    autoLinkEnabled = !autoLinkEnabled;
                    if (autoLinkEnabled) {
                        switchImage.setBackground(currentContext().getResources().getDrawable(R.mipmap.open_btn));
                    } else {
                        switchImage.setBackground(currentContext().getResources().getDrawable(R.mipmap.close_btn));
                    }
                    PreferenceHelper.getInstance().putValue("VPN_AUTO_LINK", autoLinkEnabled);
                }
                break;
            case R.id.open_connect:
                // Shares its logic with close_img: connected means disconnect with no queued
                // reconnect, any other state asks startConnect.
                if (connectState == 2) {
                    reconnectPending = false;
                    ReportService.reportEvent("vpn_switch_click", "2");
                    disconnect();
                } else {
                    ReportService.reportEvent("vpn_switch_click", "1");
                    startConnect();
                }
                break;
            case R.id.vpn_description:
                showGuide();
                break;
            case R.id.close_img:
                if (connectState == 2) {
                    ReportService.reportEvent("vpn_switch_click", "2");
                    reconnectPending = false;
                    disconnect();
                } else {
                    ReportService.reportEvent("vpn_switch_click", "1");
                    startConnect();
                }
                break;
            // A reload runs only when the network is back and the list is still empty; empty
            // stored coordinates make loadCountries shuffle instead of sort by distance.
            case R.id.btn_retry:
                boolean networkUp = AdEventTracker.isNetworkAvailable(currentContext());
                if (!networkUp) {
                    noNetView.setVisibility(View.VISIBLE);
                } else {
                    noNetView.setVisibility(View.GONE);
                    if (countryItems == null || countryItems.size() <= 0) {
                        privatePrefs = new PreferenceStore(getActivity(), "vpn_magic_private");
                        String lat = (String) privatePrefs.getValue("KEY_LOCAL_COUNTRY_NET_LAT", "");
                        String lng = (String) privatePrefs.getValue("KEY_LOCAL_COUNTRY_NET_LON", "");
                        countrySize = getActivity().getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE).getInt("country_size", 10);
                        loadCountries(lat, lng);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only in states -1, 0, and 4 and above, so a tap in states 1, 2 or 3 does nothing, and
     * only once the list holds an entry.
     */
    private void startConnect() {
        if ((connectState <= 0 || connectState >= 4)) {
            boolean hasNet = AdEventTracker.isNetworkAvailable(currentContext());
            if (!hasNet) {
                EsLog.d(TAG, "net fail");
                Toast.makeText(currentContext(), getResources().getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                return;
            }
            // A subscribed user skips the balance test; otherwise a balance at or below
            // minFlowBytes opens the top-up dialog.
            long flowBalance = PreferenceHelper.getInstance().getLong("VPN_REMAIN_LONG", 0L);
            boolean isSubscribed = PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false);
            if (flowBalance <= minFlowBytes && !isSubscribed) {
                EsLog.d(TAG, "net fail");
                showBalanceDialog();
                return;
            }
            // Nothing to connect to while the list is empty or still loading.
            if (countryItems.isEmpty()) {
                return;
            }
            // With a non-null intent the connect resumes in onActivityResult under
            // REQUEST_PREPARE_VPN; with null it connects now.
            Intent prepareIntent = com.caltavik.auro.vsdk.bg.VpnService.prepare(getActivity().getApplication());
            if (prepareIntent != null) {
                startActivityForResult(prepareIntent, REQUEST_PREPARE_VPN);
            } else {
                selectedProxy = countryItems.get(selectedIndex).getProxy();
                requestConnect(selectedProxy);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer acts; a refusal leaves the connection state and the switch
        // unchanged.
        if (requestCode == REQUEST_PREPARE_VPN && resultCode == Activity.RESULT_OK) {
            long flowBalance = PreferenceHelper.getInstance().getLong("VPN_REMAIN_LONG", 0);
            boolean isSubscribed = PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false);
            // Here the balance is compared with 0, not with minFlowBytes as startConnect does
            // before opening the permission screen.
            if (flowBalance <= 0 && !isSubscribed) {
                showBalanceDialog();
                return;
            }
            // After the permission dialog the chosen entry is connected.
            selectedProxy = countryItems.get(selectedIndex).getProxy();
            requestConnect(selectedProxy);
        } else if (requestCode == REQUEST_AUTO_START && resultCode == Activity.RESULT_OK) {
            autoLinkEnabled = !autoLinkEnabled;
            if (autoLinkEnabled) {
                switchImage.setBackground(currentContext().getResources().getDrawable(R.mipmap.open_btn));
            } else {
                switchImage.setBackground(currentContext().getResources().getDrawable(R.mipmap.close_btn));
            }
            PreferenceHelper.getInstance().putValue("VPN_AUTO_LINK", autoLinkEnabled);
        }
    }

    /**
     * Confirm sends jump target 1 and subscribe sends jump target 2; the invite row also uses
     * target 1.
     */
    private void showBalanceDialog() {
        ReportService.reportEvent("vpn_flow_balance_show");
        DialogUtils.getInstance().showInsufficientTrafficDialog(currentContext(), new DialogUtils.EmptyDialogListener() {
            @Override
            public void onConfirm() {
                sendJumpBroadcast(1);
                ReportService.reportEvent("vpn_flow_balance_get_click");
            }

            @Override
            public void onSubscribe() {
                sendJumpBroadcast(2);
                ReportService.reportEvent("vpn_flow_balance_subscription_click");
            }
        });
    }

    /**
     * Broadcasts the action with an int extra named jump; this fragment only sends it.
     */
    private void sendJumpBroadcast(int target) {
        Intent intent = new Intent();
        intent.setAction("com.fragment.postion");
        intent.putExtra("jump", target);
        currentContext().sendBroadcast(intent);
    }

    /**
     * States 0 and 1 show the connecting text with a spinning icon, 2 shows the connected look,
     * and any other value, including -1, falls back to the idle look. The message argument is not
     * read.
     */
    private void updateConnectState(int state, String message) {
        switch (state) {
            case 0:
                connectButton.setText(currentContext().getResources().getString(R.string.vpn_vip_connecting));
                connectTypeIcon.setBackground(currentContext().getResources().getDrawable(R.mipmap.vpning));
                startRotation(connectTypeIcon);
                break;
            case 1:
                connectButton.setText(currentContext().getResources().getString(R.string.vpn_vip_connecting));
                connectTypeIcon.setBackground(currentContext().getResources().getDrawable(R.mipmap.vpning));
                startRotation(connectTypeIcon);
                break;
            case 2:
                connectButton.setText(currentContext().getResources().getString(R.string.vpn_link_disconnect));
                connectTypeIcon.setBackground(currentContext().getResources().getDrawable(R.mipmap.vpnlinksuc));
                connectTypeIcon.clearAnimation();
                break;
            case 3:
                resetConnectButton();
                break;
            // State 4 resumes, once, a reconnect queued by a list click. startConnect runs first,
            // then the button shows the idle look until the next state event arrives.
            case 4:
                if (reconnectPending) {
                    reconnectPending = false;
                    startConnect();
                }
                resetConnectButton();
                break;
            case 5:
                resetConnectButton();
                break;
            case 6:
                resetConnectButton();
                break;
            default:
                resetConnectButton();
                break;
        }
    }

    /**
     * Clears the spin started by startRotation so the idle icon stands still.
     */
    private void resetConnectButton() {
        connectButton.setVisibility(View.VISIBLE);
        connectText.setVisibility(View.GONE);
        connectTypeIcon.clearAnimation();
        connectButton.setText(currentContext().getResources().getString(R.string.vpn_vip_click_open));
        connectTypeIcon.setBackground(currentContext().getResources().getDrawable(R.mipmap.vpnopen));
    }

    /**
     * The title string is the command; disconnect sends selectedProxy, whereas requestConnect
     * takes its proxy as an argument.
     */
    private void disconnect() {
        ProxyEntry entry = new ProxyEntry();
        entry.setTitle("disconnect");
        entry.setProxy(selectedProxy);
        EventBusUtils.post2(entry);
    }

    private void requestConnect(Proxy proxy) {
        ProxyEntry entry = new ProxyEntry();
        entry.setTitle("connect");
        entry.setProxy(proxy);
        EventBusUtils.post2(entry);
    }

    private void requestData() {
        ProxyEntry entry = new ProxyEntry();
        entry.setTitle("getdata");
        EventBusUtils.post2(entry);
    }

    /**
     * Delivered on the main thread. Any event with a non-empty title updates connectState and the
     * header, whatever its type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnEvent(VpnInviteInfo info) {
        EsLog.d(TAG, info.getState() + "getType===" + info.getTitle());
        String type = info.getTitle();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        connectState = info.getState();
        String country = info.getLabel();
        updateConnectState(connectState, country);
        if (type.equals("getdata")) {
            List<ProxyEntry> dataList = info.getItems();
            EsLog.d(TAG, "dataList size==" + (dataList == null ? 0 : dataList.size()));
            // A non-empty getdata list replaces the items in place; an empty or null list starts
            // the local load from stored coordinates and country_size.
            if (dataList != null && dataList.size() > 0) {
                dataLoaded = true;
                // Cleared and refilled in place, so countryItems stays the same list instance.
                countryItems.clear();
                countryItems.addAll(dataList);
                messageHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            } else {
                EsLog.d(TAG, "dataList==null");
                privatePrefs = new PreferenceStore(getActivity(), "vpn_magic_private");
                String lat = (String) privatePrefs.getValue("KEY_LOCAL_COUNTRY_NET_LAT", "");
                String lng = (String) privatePrefs.getValue("KEY_LOCAL_COUNTRY_NET_LON", "");
                countrySize = getActivity().getSharedPreferences("GUIDE_NOTIFY", Context.MODE_PRIVATE)
                        .getInt("country_size", 10);
                loadCountries(lat, lng);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reports when the view goes away before any list data arrived.
        if (!dataLoaded) {
            ReportService.reportEvent("vpn_setting_show", "getdataunfinish");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister2(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        savedContext = null;
    }

    /**
     * Prefers the attached activity and otherwise uses the context kept from onAttach, which is
     * null after onDetach.
     */
    private Context currentContext() {
        if (getActivity() == null) {
            return savedContext;
        }
        return getActivity();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
    }

    /**
     * One turn per 1000 ms around the view centre with linear speed, repeated until clearAnimation
     * runs in state 2 or in resetConnectButton.
     */
    public void startRotation(View view) {
        RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        view.setAnimation(anim);
        LinearInterpolator interpolator = new LinearInterpolator();
        anim.setInterpolator(interpolator);
        anim.setDuration(1000);
        anim.setRepeatCount(android.view.animation.Animation.INFINITE);
        view.startAnimation(anim);
    }

    /**
     * The subscribe action of the dialog pulses the connect button once and stores the flag, so
     * later calls only show the dialog.
     */
    private void showGuide() {
        ReportService.reportEvent("vpn_instructions_click");
        DialogUtils.getInstance().showVpnInstructionsDialog(currentContext(), new DialogUtils.EmptyDialogListener() {
            @Override
            public void onSubscribe() {
                boolean guideShown = PreferenceHelper.getInstance()
                .getBoolean("vpn_setting_connect_guide_show", false);
                if (!guideShown) {
                    // Scale goes 1.0, 1.2, 1.0, 1.1, 1.0 over 1500 ms; repeatCount 1 plays it
                    // twice, 3000 ms in all.
                    guideAnimator = ValueAnimator.ofFloat(1.0f, 1.2f, 1.0f, 1.1f, 1.0f).setDuration(1500);
                    guideAnimator.setRepeatCount(1);
                    guideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            connectButton.setScaleX(value);
                            connectButton.setScaleY(value);
                        }
                    });
                    guideAnimator.start();
                    PreferenceHelper.getInstance().putValue("vpn_setting_connect_guide_show", true);
                }
            }

            @Override
            public void onConfirm() {
            }
        });
    }

    /**
     * Runs on a worker thread. It orders the SDK countries nearest first from the given location,
     * expands them into proxies and hands them to showProxies. An SDK error is logged, leaves the
     * list unchanged and replaces the loading view with the retry view.
     */
    private void loadCountries(final String latitude, final String longitude) {
        // Start time for the duration log in the handler; showLoading runs here on the caller's
        // thread before the worker starts.
        loadStartTime = System.currentTimeMillis();
        showLoading();
        TaskExecutor.getInstance().execute(new PriorityTask(TaskPriority.NORMAL) {
            private double latValue;
            private double lonValue;
            private double distance;
            int counter = 0;

            @Override
            public void run() {
                try {
                    // The shared lists and counts are emptied before each load so a retry does not
                    // append to an earlier result.
                    countryList.clear();
                    sortedProxies.clear();
                    countryCounts.clear();
                    List<Country> countries = vpnSdk.getCountryList();
                    // Without a location the country order is random and every distance below is
                    // 0.
                    if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                        Collections.shuffle(countries);
                    } else {
                        latValue = Double.valueOf(latitude);
                        lonValue = Double.valueOf(longitude);
                        EsLog.d(TAG, latValue + "pp" + lonValue);
                    }
                    for (int i = 0; i < countries.size(); i++) {
                        Country country = countries.get(i);
                        EsLog.d("vvvvvvv", country.toString());
                        CountryDistance cd = new CountryDistance();
                        cd.setCountry(country);
                        // A country missing either coordinate, or a missing local location, gets
                        // distance 0.
                        if (TextUtils.isEmpty(country.lat) || TextUtils.isEmpty(country.lng) || TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                            distance = 0;
                        } else {
                            distance = GeoDistance.calculateDistance(latValue, lonValue, Double
                                    .valueOf(country.lat), Double.valueOf(country.lng));
                        }
                        EsLog.d("vvvvvvv", distance + "pp  " + country.lat + "   " + country.lng + "  " + country.country);
                        cd.setDistance(distance);
                        countryList.add(cd);
                    }
                    try {
                        // Ascending distance: for m1 at 300 and m2 at 120, 300 - 120 > 0 returns
                        // 1, so m2 sorts first.
                        Collections.sort(countryList, new Comparator<CountryDistance>() {
                            public int compare(CountryDistance m1, CountryDistance m2) {
                                return (m1.getDistance() - m2.getDistance()) > 0 ? 1 : -1;
                            }
                        });
                    } catch (Exception e) {
                    }
                    List<Proxy> proxyList = vpnSdk.getProxyList();
                    // Proxies follow the country order, and within one country they keep the
                    // getProxyList order. A country with no proxy adds nothing. For example,
                    // countries [DE, US] and proxies [US1, DE1, US2] give [DE1, US1, US2].
                    for (int i = 0; i < countryList.size(); i++) {
                        Country country = countryList.get(i).getCountry();
                        for (int j = 0; j < proxyList.size(); j++) {
                            Proxy proxy = proxyList.get(j);
                            if (country.countryCode.equals(proxy.countryCode)) {
                                sortedProxies.add(proxy);
                            }
                        }
                    }
                    // Runs on this worker thread, so the delay measurements in showProxies also
                    // stay off the UI thread.
                    showProxies(sortedProxies, countrySize);
                } catch (SDKErrorException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                    // Error UI is posted to the main handler because this code runs on the worker.
                    messageHandler.post(() -> {
                        hideLoading();
                        noNetView.setVisibility(View.VISIBLE);
                    });
                }
            }
        }, ThreadType.NORMAL_THREAD);
    }

    /**
     * The first count proxies get a measured delay and are sorted by delay; the rest are appended
     * in the given order with delay 0. For count 10 and 14 proxies, 10 are measured and sorted and
     * 4 follow unsorted.
     */
    private void showProxies(List<Proxy> proxyList, int count) {
        EsLog.d(TAG, "mProxyList===" + proxyList.size());
        // Returns before clearing the list or posting a refresh.
        if (proxyList == null || proxyList.isEmpty()) {
            return;
        }
        countryItems.clear();
        for (int idx = 0; idx < Math.min(count, proxyList.size()); idx++) {
            Proxy proxy = proxyList.get(idx);
            ProxyEntry entry = new ProxyEntry();
            entry.setProxy(proxy);
            long delay = 0;
            // A failed measurement leaves the delay at 0 for that entry.
            try {
                delay = vpnSdk.getProxyDelay(proxy);
            } catch (SDKErrorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            entry.setDelay(delay);
            String countryCode = proxy.countryCode;
            // The first proxy of a country gets 0 and later ones get 1, 2, and so on, so three US
            // proxies get 0, 1 and 2.
            int existing = 0;
            if (countryCounts.containsKey(countryCode)) {
                existing = countryCounts.get(countryCode) + 1;
            }
            EsLog.d("vvvvvvv", "proxy.country===" + proxy.country + "countrysize===" + existing + "====proxyDelay===" + delay + "ip=====" + proxy.ip);
            countryCounts.put(countryCode, existing);
            entry.setCount(existing);
            countryItems.add(entry);
        }
        try {
            // Sorts only the measured part, since the unmeasured tail is added after this; if the
            // sort throws, the entries keep their distance order.
            Collections.sort(countryItems, VpnService::compareByDelay);
        } catch (Exception e) {
        }
        // The tail keeps counting in countryCounts, so a country seen in the measured part
        // continues its numbering here.
        if (proxyList.size() > count) {
            for (int i = count; i < proxyList.size(); i++) {
                Proxy proxy = proxyList.get(i);
                ProxyEntry entry = new ProxyEntry();
                entry.setProxy(proxy);
                entry.setDelay(0L);
                String countryCode = proxy.countryCode;
                int cnt = 0;
                if (countryCounts.containsKey(countryCode)) {
                    cnt = countryCounts.get(countryCode) + 1;
                }
                EsLog.d("vvvvvvv", "proxy.country===" + proxy.country + "countrysize===" + cnt + "====proxyDelay===ip=====" + proxy.ip);
                countryCounts.put(countryCode, cnt);
                entry.setCount(cnt);
                countryItems.add(entry);
            }
        }
        if (countryItems != null && countryItems.size() > 0) {
            // The first entry is marked selected by default, matching the initial selectedIndex of
            // 0.
            countryItems.get(0).setSelected(true);
        }
        // The flag is set on the worker before the refresh message is sent.
        dataLoaded = true;
        // Hands the filled list to the main thread, where the handler hides the loading view and
        // binds the adapter.
        messageHandler.sendEmptyMessage(MSG_REFRESH_LIST);
    }
}
