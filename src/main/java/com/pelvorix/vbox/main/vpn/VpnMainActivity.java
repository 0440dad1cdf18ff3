/*
 * Hosts a three-page ViewPager (settings, flow, VIP) under a tab strip, with a header that shows
 * the remaining VPN data. Launch extras choose the first page and can pass an invite code into the
 * flow page, a broadcast can switch pages later, and each page change is reported as an event. The
 * remaining data is read from the VPN SDK on a background task whenever the page resumes or an
 * UpdateVpnFlowEvent arrives. It is cached in preferences and handed to FlowHandler, which updates
 * the header on the main thread. The receiver and EventBus registrations made in onCreate are
 * released in onDestroy.
 */
package com.pelvorix.vbox.main.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.placeholder.UpdateVpnFlowEvent;
import com.pelvorix.vbox.main.home.control.HomeControl;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.StatusBarUtil;
import com.bellevo.ui.task.TaskExecutor;
import com.pelvorix.vbox.main.util.task.TaskPriority;
import com.pelvorix.vbox.main.util.task.ThreadType;
import com.pelvorix.vbox.main.util.priority.PriorityTask;
import com.bellevo.ui.statistics.ReportService;
import com.caltavik.auro.vsdk.AuroVSDK;
import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.vpn.Product;

import com.pelvorix.vbox.main.util.EventLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : VPN 主页
 */

public class VpnMainActivity extends EsActivity {

    private ViewPager viewPager;
    private TextView remainingView;
    private ImageView backButton;
    /**
     * Updated by onPageSelected; the back button uses it to tell whether the VIP page (2) is
     * showing.
     */
    private int currentPage;
    private String logTag = "VpnMainActivity";
    /**
     * The page order is fixed by tabTitles (0 settings, 1 flow, 2 VIP), and getCount follows that
     * array.
     */
    public class TabsAdapter extends FragmentPagerAdapter {

        private final String[] tabTitles = {getActivity().getString(R.string.setting),
                getActivity().getString(R.string.vpn_main_title),
                "VIP"};

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are kept in activity fields so showFlowTip and showInputGuide can reach
            // the flow page; each is created once and then reused.
            switch (position) {
                case 0:
                    if (settingFragment == null) {
                        settingFragment = new SettingFragment();
                    }
                    return settingFragment;
                case 1:
                    if (flowFragment == null) {
                        flowFragment = new FlowFragment();
                    }
                    return flowFragment;
                case 2:
                    if (vipFragment == null) {
                        vipFragment = new VpnVipFragment();
                    }
                    return vipFragment;
                default:
                    return null;
            }
        }
    }

    private PagerSlidingTabStrip tabStrip;
    private SettingFragment settingFragment;
    private FlowFragment flowFragment;
    private VpnVipFragment vipFragment;
    private AuroVSDK vsdk;
    /**
     * Created in onCreate, before onResume schedules any refresh.
     */
    private FlowHandler flowHandler = null;

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed page alive; a message
     * that arrives after the activity is collected is dropped.
     */
    private static class FlowHandler extends Handler {
        private WeakReference<VpnMainActivity> activityRef;

        public FlowHandler(WeakReference<VpnMainActivity> vpnMainActivity) {
            activityRef = vpnMainActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                VpnMainActivity vpnActivity = activityRef.get();
                // msg.obj is the formatted remaining amount, or an empty string when the total is
                // zero.
                String remain = String.valueOf(msg.obj);
                vpnActivity.remainingView.setText(remain);
            }
        }
    }
    private BroadcastReceiver postionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fragment.postion")) {
                // A missing extra or -1 leaves the current page unchanged.
                int jump = intent.getIntExtra("jump", -1);
                if (jump != -1) {
                    viewPager.setCurrentItem(jump);
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_main);
        StatusBarUtil.setStatusBar(this, false, R.drawable.shape_gradient_title);
        viewPager = findViewById(R.id.pager);
        // A limit of 3 keeps all pages alive, so fragments are not recreated when switching pages.
        viewPager.setOffscreenPageLimit(3);
        tabStrip = findViewById(R.id.tabs);
        remainingView = findViewById(R.id.remaining_tv);

        backButton = findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the VIP page without a stored subscription, back posts "showremain" on
                // EventBus instead of closing.
                boolean issubscirbed = PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false);
                if (currentPage == 2 && !issubscirbed) {
                    EventBus.getDefault().post("showremain");
                } else {
                    finish();
                }
            }
        });
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        initTabStrip();
        // Registered here and unregistered in onDestroy.
        registerPostionReceiver();

        Intent mintent = getIntent();
        // Only 0 to 2 are valid page indexes; the show event is reported here because the page
        // listener is attached after this setCurrentItem.
        int to_item = mintent.getIntExtra(AppConstants.GO_VPN_MAIN_ACTION, -1);
        String show_flow_alert = mintent.getStringExtra(AppConstants.VPN_MAIN_INVITE_CODE);
        if (to_item != -1 && to_item < 3) {
            if (to_item == 1) {
                ReportService.reportEvent( "vpn_get_flow_show");
            } else if (to_item == 2) {
                ReportService.reportEvent( "vpn_subscription_show");
            }
            viewPager.setCurrentItem(to_item);
            // The flow fragment is taken from the adapter if not yet held, and the invite code is
            // filled 500 ms later on the main thread.
            if (!TextUtils.isEmpty(show_flow_alert)) {
                if (flowFragment == null) {
                    flowFragment = (FlowFragment) adapter.getItem(1);
                }
                new Handler().postDelayed(() -> showFlowTip(show_flow_alert), 500);
            }
        }

        vsdk = AuroVSDK.getInstance(getActivity().getApplication());
        // The Handler is created on the main thread, so messages sent from refreshDataUsage update
        // the view there.
        flowHandler = new FlowHandler(new WeakReference<>(this));

        HomeControl.getInstance().bindActivity(this);
        EventBusUtils.register2(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page for the back button; any index other than 0 and 1 is reported
                // as the subscription page.
                currentPage = position;
                if (position == 1 && !((EventLogger) null).isMarked("show_input_cuide")) {
                    new Handler().postDelayed(() -> showInputGuide(adapter), 200);
                }
                if (position == 0) {
                    ReportService.reportEvent( "vpn_setting_show");
                } else if (position == 1) {
                    ReportService.reportEvent( "vpn_get_flow_show");
                } else {
                    ReportService.reportEvent( "vpn_subscription_show");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Fills an empty invite code into the flow page, taking the fragment from the adapter
            // when it is not yet held.
            private void showInputGuide(TabsAdapter adapter) {
                if (flowFragment == null) {
                    flowFragment = (FlowFragment) adapter.getItem(1);
                }
                flowFragment.fillInviteCode("");
            }
        });

        // With no requested page, the settings page (0) is visible, so its show event is reported
        // directly.
        if (to_item == -1) {
            ReportService.reportEvent( "vpn_setting_show");
        }
        // A notification launch is reported with its value and opens the VIP page; this
        // setCurrentItem comes after the listener is attached, so it also fires onPageSelected
        // when the page changes.
        String notify = getIntent().getStringExtra("notify");
        if (!TextUtils.isEmpty(notify)) {
            JSONObject en = new JSONObject();
            try {
                en.put("abtest", notify);
                ReportService.reportEvent( "scene_notification_click", en);
            } catch (JSONException ee) {
                ee.printStackTrace();
            }
            viewPager.setCurrentItem(2);
        }

    }

    private void showFlowTip(String msg) {
        flowFragment.fillInviteCode(msg);
    }

    private void initTabStrip() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes are converted with the current display metrics: a 2.5 dp indicator, 16 sp text and
        // a 1 dp underline.
        tabStrip.setIndicatorHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, dm));
        tabStrip.setIndicatorColorResource(R.color.color_white);
        tabStrip.setIndicatorinFollowerTv(false);
        tabStrip.setMsgToastPager(true);
        tabStrip.setTextColor(R.color.color_white);
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabStrip.setSelectedTextColorResource(R.color.color_white);
        tabStrip.setUnderlineHeight(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabStrip.setTabBackground(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setTabsScroll(false);
        boolean hasSetting = PreferenceHelper.getInstance().getBoolean("", false);
        boolean hasData = PreferenceHelper.getInstance().getBoolean("", false);
        if (!hasSetting) {
            tabStrip.setMsgToast(1, true);
        }
        if (!hasData) {
            tabStrip.setMsgToast(2, true);
        }
    }

    public void registerPostionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fragment.postion");
        registerReceiver(postionReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached text is shown at once, then the SDK is queried off the main thread.
        String remain = PreferenceHelper.getInstance().getString("VPN_REMAIN", "");
        remainingView.setText(remain);
        TaskExecutor.getInstance().execute(new PriorityTask(TaskPriority.NORMAL) {
            @Override
            public void run() {
                refreshDataUsage();
            }
        }, ThreadType.NORMAL_THREAD);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both registrations made in onCreate.
        unregisterReceiver(postionReceiver);
        EventBusUtils.unregister2(this);
    }

    /**
     * Runs on a worker thread. Example: products with amounts 500 and 1,500 store 2,000 in
     * VPN_REMAIN_LONG and the formatted text in VPN_REMAIN, and the header gets an empty string
     * only when the total is 0. SDK, IO and JSON errors are printed and leave the cached values as
     * they were.
     */
    private void refreshDataUsage() {
        try {
            List<Product> dataUsage = vsdk.getDataUsage();
            long totalAmount = 0;
            for (int i = 0; i < dataUsage.size(); i++) {
                Product product = dataUsage.get(i);
                totalAmount += product.amount;
                EsLog.d(logTag, "productmsg===" + product.toString());
            }
            PreferenceHelper.getInstance().putLong("VPN_REMAIN_LONG", totalAmount);
            String remian = AdEventTracker.formatFileSize(totalAmount);
            PreferenceHelper.getInstance().putString("VPN_REMAIN", remian);
            Message message = flowHandler.obtainMessage();
            message.what = 0;
            if (totalAmount == 0) {
                message.obj = "";
            } else {
                message.obj = remian;
            }
            flowHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (SDKErrorException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateVpnFlow(UpdateVpnFlowEvent event) {
        EsLog.e("event", "receive UpdateVpnFlowEvent");
        TaskExecutor.getInstance().execute(new PriorityTask(TaskPriority.NORMAL) {
            @Override
            public void run() {
                refreshDataUsage();
            }
        }, ThreadType.NORMAL_THREAD);
    }
}
