/*
 * Builds a four-column grid of plug-in apps. It starts with a "my" header, then the saved apps
 * followed by an add tile, then a spacer. Then come the privacy apps and the getWhatsappApps apps,
 * each group under its own header and only when non-empty. The list is rebuilt from PlugManager
 * when the view is created and whenever a PLUG_UPDATE_ACTION broadcast arrives. VPN state events
 * from the EventBus are forwarded to the adapter. The broadcast receiver and the EventBus
 * subscription are registered in initViews and released in onDestroy.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.util.EventLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolia.space.config.ControlAd;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.home.adapter.PlugAppAdapter;
import com.pelvorix.vbox.main.home.manager.PlugManager;
import com.pelvorix.vbox.main.home.models.PlugAppItem;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.vpn.VpnInviteInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NormalSpaceFragment extends BaseFragment {
    private PlugAppAdapter pluginAdapter;
    private RecyclerView recyclerView;
    private String logTag = "HomePlugAppFragment";

    /**
     * Any other action, or a missing one, is only logged and then ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EsLog.e(logTag, "mReceiver onReceive action is == " + action);
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(AppConstants.PLUG_UPDATE_ACTION)) {
                    refreshList();
                }
            }
        }
    };

    public static NormalSpaceFragment newInstance() {
        Bundle args = new Bundle();
        NormalSpaceFragment fragment = new NormalSpaceFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_plug_app_fragment, container, false);

        // Loads a native banner into the inflated view before it is returned, using MainActivity's
        // static activity rather than getActivity().
        ControlAd.initNativeBannerAdMobDialog(MainActivity.getMainAppActivity(), "ln_native_plugin_fragment", "Native@admob", view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        refreshList();
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.plug_page_main_recy);
        pluginAdapter = new PlugAppAdapter(getActivity());
        recyclerView.setAdapter(pluginAdapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.PLUG_UPDATE_ACTION);
        // Registered on the host activity, so it must be unregistered on that same activity, which
        // onDestroy does.
        getActivity().registerReceiver(receiver, filter);
        EventBusUtils.register2(this);
    }


    private void refreshList() {
        // On the first refresh ever, when the INIT_PLUG mark is absent, the default plug-in order
        // is saved once, before getSavedApps reads it.
        if (!EventLogger.isMarked(AppConstants.INIT_PLUG)) {
            EventLogger.mark(AppConstants.INIT_PLUG);
            PlugManager.getInstance().saveDefaultOrder();
        }

        final List<PlugAppItem> items = new ArrayList<>();

        addHeader(items, getString(R.string.widget_my));


        List<PlugAppItem> plugApps = PlugManager.getInstance().getSavedApps();

        PlugAppItem plugAppItem = new PlugAppItem();
        plugAppItem.label = getString(R.string.btn_add);
        plugAppItem.icon = getActivity().getResources().getDrawable(R.drawable.img_addapp);
        // The add tile is appended after the saved apps, so it always ends the first group.
        plugApps.add(plugAppItem);
        items.addAll(plugApps);

        // The spacer is always added, even when both groups below it are empty.
        items.add(createSpacer());


        List<PlugAppItem> privacyApps = PlugManager.getInstance().getPrivacyApps();
        if (privacyApps.size() > 0) {

            addHeader(items, getString(R.string.privacy));

            items.addAll(privacyApps);

        }


        List<PlugAppItem> whatsappApps = PlugManager.getInstance().getWhatsappApps();
        if (whatsappApps.size() > 0) {

            addHeader(items, getString(R.string.individuality));

            items.addAll(whatsappApps);

        }

        pluginAdapter.setItems(items);

        // A fresh layout manager is set on every refresh, so its span lookup reads the items list
        // built by this call.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // position doubles as a row-type marker: 4 for headers, 5 for spacers, and
                // anything below 4 takes one of four columns. For example, header, three apps, add
                // tile and spacer lay out as a full row, then one row of four cells, then a full
                // row.
                PlugAppItem item = items.get(position);

                // headers and spacers take the whole row
                if (item.position >= 4) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private PlugAppItem createSpacer() {
        PlugAppItem appItem = new PlugAppItem();
        // Position 5 makes getSpanSize give this item the full row; nothing else is set on it.
        appItem.position = 5;
        return appItem;
    }

    private void addHeader(List<PlugAppItem> items, String title) {
        PlugAppItem appItem = new PlugAppItem();
        appItem.position = 4;
        // The header title is carried in packageName.
        appItem.packageName = title;
        items.add(appItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both unregistrations mirror initViews, so they assume the view was created and initViews
        // ran.
        getActivity().unregisterReceiver(receiver);
        EventBusUtils.unregister2(this);
    }

    //VPN状态监听
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(VpnInviteInfo event) {
        EsLog.e(logTag, "statusEventBus update state == " + event.getState());
        int state = event.getState();

        // Runs on the main thread because of its Subscribe mode, so the adapter can be updated
        // directly.
        if (pluginAdapter != null) {
            pluginAdapter.updateVpnState(state);
        }
    }
}
