/*
 * Fragment that shows a three-column grid of installable apps, lets the user check some, and
 * returns the choice to the host activity as a result intent. A presenter loads data and calls
 * back into updateList and updateItemState. updateList merges those items with the fragment's own
 * lists, so apps already added stay at the top under a header and are not shown twice. The adapter
 * holds checked state, while selectedApps, addedApps and otherApps mirror it for the search page
 * and for reloads. The refreshPending and userTriggered flags, set by reloads and load-more,
 * decide whether a load replaces old items and whether the first app is preselected; most steps
 * also report analytics events.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.util.EventLogger;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrolia.space.config.ControlAd;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.home.adapter.AppListAdapter;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppItem2;
import com.pelvorix.vbox.main.home.models.HeaderItem;
import com.pelvorix.vbox.main.util.AbTest;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserState;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListAppFragment extends BaseFragment<HomeContract.RecommendPresenter> implements HomeContract.RecommendView {

    /**
     * Extra key and value that homeKeyReceiver matches in the close-system-dialogs broadcast to
     * detect a home key press.
     */
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final int VIEW_TYPE_DEFAULT = 1;

    /**
     * Column count of the grid; the span lookup returns either 1 or this value.
     */
    private static final int SPAN_COUNT = 3;

    private AppListAdapter adapter;
    private HomeRecommendPresenter presenter;
    private TextView addButton;
    private AnimatorSet animatorSet;
    private String moduleName = "";
    private CommonLoadingView loadingView;
    /**
     * Static, so it is shared by all instances: each instance reads the tag passed to the most
     * recent newInstance call.
     */
    private static String sourceTag;
    /**
     * Created at construction, so it posts to the looper of the thread that builds the fragment;
     * it carries the delayed load and the delayed added-apps notification.
     */
    private Handler handler = new Handler();
    /**
     * Set when the adapter reaches the end and asks for the next page; while it is true,
     * updateList does not preselect the first app of a loaded batch.
     */
    private boolean userTriggered = false;
    /**
     * Set by a reload before loading; the next updateList then replaces otherApps instead of
     * appending, puts addedApps back on top, and clears the flag.
     */
    private boolean refreshPending = false;
    /**
     * Runs 2000 ms after view creation for the new-user source, once the loading view is already
     * shown; onDestroyView removes it.
     */
    private Runnable loadAppsRunnable = new Runnable() {
        @Override
        public void run() {
            startLoading();
        }
    };
    /**
     * Posted 500 ms after the search page opens; it hands addedApps to the host activity through
     * the callback found in onAttach.
     */
    private Runnable notifyListRunnable = new Runnable() {
        @Override
        public void run() {
            loadListener.onAddedAppsReady(addedApps);
        }
    };
    private AppListCallback loadListener;
    /**
     * Loaded items that are not in addedApps, kept so a list rebuilt by appendApps can place them
     * below the added apps.
     */
    private List<AppItem2> otherApps = new ArrayList<>();
    private AppListReadyListener guideListener;
    private RecyclerView recyclerView;
    /**
     * Apps brought back for adding, led by a header item that appendApps inserts at index 0 on the
     * first append.
     */
    List<AppItem2> addedApps = new ArrayList<>();
    /**
     * Apps the user checked in this grid; items already in addedApps are left out of it when
     * toggled.
     */
    List<AppItem2> selectedApps = new ArrayList<>();

    /**
     * Reports a home key press, recognized as a close-system-dialogs broadcast whose reason extra
     * equals homekey; it is registered in onViewCreated and unregistered in onDestroyView.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(EXTRA_REASON);
                if (reason != null && reason.equals(REASON_HOME_KEY)) {
                    ReportService.reportEvent("addapp_dialog_home_pressed");
                    TraceHelper.recordEvent("addapp_dialog_home_pressed");
                }
            }
        }
    };

    /**
     * Returns the hosting activity, which is null while the fragment is not attached.
     */
    @Nullable
    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * Stores the tag in the static field rather than in fragment arguments, then creates the
     * instance.
     */
    public static ListAppFragment newInstance(String sourceTag) {
        ListAppFragment.sourceTag = sourceTag;
        return new ListAppFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AppListCallback; if it does not, the cast fails, the
        // failure is only logged, and loadListener stays null.
        try {
            loadListener = (AppListCallback) (Activity) context;
        } catch (ClassCastException e) {
            EsLog.d("searchBack", "CastException == " + e.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_app, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saves the show time first, so showLoadTime can measure the time until the first list
        // arrives.
        reportShowStart();
        registerHomeKeyReceiver();

        recyclerView = view.findViewById(R.id.layout_list_app_recycler);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < adapter.getItemCount() ) {
                    // app cells take one column, everything else spans the whole row
                    if (adapter.getItemViewType(position) == 2) {
                        return 1;
                    } else {
                        return SPAN_COUNT;
                    }
                } else {
                    // A position at or past the adapter's item count also fills the whole row of 3
                    // columns.
                    return SPAN_COUNT;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new AppListAdapter(getActivity());
        adapter.setLoadMoreListener(new AppListAdapter.LoadMoreListener() {
            @Override
            public void onReachEnd() {
                // Marks the next load as user-requested, so updateList does not preselect an app
                // from the new page.
                userTriggered = true;
                presenter.loadNextPage();
            }
        });

        recyclerView.setAdapter(adapter);
        ControlAd.initNativeBannerAdMobFragment(MainActivity.getMainAppActivity(), view);
        addButton = view.findViewById(R.id.fragment_list_app_add);
        loadingView = view.findViewById(R.id.fragment_list_app_progressbar);
        adapter.setSelectionListener(new AppListAdapter.SelectionListener() {
            @Override
            public void onItemToggled(AppItem2 item, int groupPosition) {
                // App entries toggle their check in the adapter; selectedApps follows the toggle
                // only for apps not already in addedApps, adding on the first toggle and removing
                // on the second.
                if (item instanceof ApkData) {
                    adapter.toggleCheck(item);
                    if(!addedApps.contains(item)) {
                        if (!selectedApps.contains(item)) {
                            selectedApps.add(item);
                        } else {
                            selectedApps.remove(item);
                        }
                    }
                } else if (item instanceof HeaderItem) {
                    HeaderItem headerItem = (HeaderItem) item;
                    // 100 opens the search page, 101 reloads the list
                    if (headerItem.position == 100) {
                        getActivity().getSupportFragmentManager().beginTransaction().
                                hide(ListAppFragment.this).add(R.id.activity_list_app_container,
                                SearchFragment.newInstance(pluginView.getUserApps(), sourceTag)).
                                addToBackStack(null).commit();
                    } else if (headerItem.position == 101) {
                        // The presenter is rebuilt only when missing, with the same new-user flag
                        // and test module as in onViewCreated.
                        if(presenter == null) {
                            presenter = new HomeRecommendPresenter(getActivity(), ListAppFragment.this, "addapp_dialog_from_newuser".equals(sourceTag), moduleName);
                        }
                        // Clears items, checks and selectedApps before reloading; refreshPending
                        // then makes updateList discard otherApps and put addedApps back on top.
                        adapter.clearApps();
                        adapter.clearChecked();
                        selectedApps.clear();
                        adapter.notifyDataSetChanged();
                        presenter.loadData();
                        refreshData();
                        refreshPending = true;
                    }
                }
            }

            @Override
            public void onCountChanged(int selectedCount) {
                addButton.setEnabled(selectedCount > 0);
                ((ListAppActivity) getActivity()).showChooseAlert(selectedCount <= 0);
                // With zero checked apps the button shows its prompt text and stops pulsing;
                // otherwise it shows the count and pulses until a click sets the guide mark.
                if (selectedCount == 0) {
                    addButton.setText(R.string.alert_choose_one_app);
                    addButton.setTextColor(getResources().getColor(R.color.color_99ffffff));
                    if (animatorSet != null) {
                        addButton.clearAnimation();
                        animatorSet.cancel();
                        animatorSet = null;
                    }
                } else {
                    addButton.setText(String.format(Locale.ENGLISH, getString(R.string.list_app_add_count), selectedCount));
                    addButton.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
                    if (!EventLogger.isMarked("guide_addapps_btn")) {
                        pulseButton(addButton);
                    }
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guide mark is set on every click, even when nothing is checked, so later
                // selections no longer pulse the button.
                reportClick();
                EventLogger.mark("guide_addapps_btn");
                if (animatorSet != null) {
                    animatorSet.cancel();
                    animatorSet = null;
                }
                // Each checked entry is cast to ApkData, so the adapter's checked map must hold
                // only app entries.
                Map<String, AppItem2> checkedProviders = adapter.getCheckedApps();
                if (checkedProviders.isEmpty()) {
                    return;
                }
                ArrayList<ApkDataLite> infoList = new ArrayList<>(checkedProviders.size());
                for (Map.Entry<String, AppItem2> entry : checkedProviders.entrySet()) {
                    ApkData providerData = (ApkData) entry.getValue();
                    ApkDataLite apkDataLite = new ApkDataLite(providerData.packageName, providerData.apkPath, providerData.checked);
                    infoList.add(apkDataLite);
                }
                Intent result = new Intent();
                result.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", infoList);
                // Install mode comes from preferences with a default of 32; it is both returned to
                // the caller and reported, where 256 is labelled ghost and any other value clone.
                int mode = PreferenceHelper.getInstance().getInt("installMode", 32);
                result.putExtra("installMode", mode);
                // The result is set before finish so the caller receives it; reporting runs after
                // finish is requested.
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
                String modeString = (mode == 256) ? "ghost" : "clone";
                reportInstall(infoList, modeString);
            }
        });

        // The module name must be read before the presenter is built, because the presenter
        // receives it at construction.
        moduleName = AbTest.getTestMode();
        presenter = new HomeRecommendPresenter(getActivity(), this, "addapp_dialog_from_newuser".equals(sourceTag), moduleName);

        // Other sources load at once; the new-user source shows the loading view now and starts
        // loading 2000 ms later.
        if (!"addapp_dialog_from_newuser".equals(sourceTag)) {
            startLoading();
        } else {
            EsLog.e("cms", "loading");
            refreshData();
            handler.postDelayed(loadAppsRunnable, 2000);
        }
    }

    /**
     * Asks the presenter to load, whose results come back through updateList, and resumes the
     * plugin view.
     */
    private void startLoading() {
        EsLog.e("cms", "TestModule = " + moduleName);
        presenter.loadData();
        getPluginView().onResume();
    }

    @Override
    public void refreshData() {
        // Only shows and animates the loading view; updateList hides it when data arrives.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    /**
     * Opens the search page with the user's apps minus those already selected or added; it hides
     * this fragment and adds to the back stack, so back returns here.
     */
    public void openAddPage() {
        ((ListAppActivity)getActivity()).setTitleVisible(false);
        ArrayList<PackageInfo> packageList = pluginView.getUserApps();

        // Removes each selected and added app by its PackageInfo, so the search page lists only
        // apps not yet chosen.
        for (int i = 0; i < selectedApps.size(); i ++) {
            if(selectedApps.get(i) instanceof ApkData) {
                packageList.remove(((ApkData) selectedApps.get(i)).packageInfo);
            }
        }
        for (int i = 0; i < addedApps.size(); i++) {
            if (addedApps.get(i) instanceof ApkData) {
                packageList.remove(((ApkData)addedApps.get(i)).packageInfo);
            }
        }
        packageList.removeAll(addedApps);
        packageList.removeAll(selectedApps);
        EsLog.d("searchback", "selectInfo is == " + selectedApps.toString());
        getActivity().getSupportFragmentManager().beginTransaction().
                hide(ListAppFragment.this).add(R.id.activity_list_app_container,
                SearchFragment.newInstance(packageList, sourceTag)).addToBackStack(null).commit();
        // The added-apps callback fires 500 ms after the transaction is committed.
        handler.postDelayed(notifyListRunnable, 500);
    }

    /**
     * Reloads the list like the reload header does, but keeps existing checks and selectedApps,
     * and clears userTriggered.
     */
    public void refresh() {
        if (presenter == null) {
            presenter = new HomeRecommendPresenter(getActivity(), this, "addapp_dialog_from_newuser".equals(sourceTag), moduleName);
        }
        adapter.clearApps();
        adapter.notifyDataSetChanged();
        presenter.loadData();
        refreshData();
        refreshPending = true;
        userTriggered = false;
    }

    /**
     * Sets the result when the screen closes. Only while the FirstShowInstallAppList mark is unset
     * can a default app be returned; onDestroyView also sets that mark, so afterwards only the
     * back_from extra is returned.
     */
    public void finishWithResult() {
        if (EventLogger.isMarked("FirstShowInstallAppList")) {
            returnToCaller();
            return;
        }
        // The mark is set before any result is built, so even a failed lookup counts as the first
        // show.
        EventLogger.mark("FirstShowInstallAppList");

        if (presenter != null) {
            List<PackageInfo> installedApps = presenter.getUserApps();
            ArrayList<ApkDataLite> back = new ArrayList<>();
            // At most one default app is returned: the first installed match from findChatApp's
            // ordered candidates.
            ApkDataLite chatApp = findChatApp(installedApps);
            if (chatApp != null) {
                back.add(chatApp);
            }
            if (back.size() != 0) {
                ApkDataLite item = back.get(0);
                if (item != null) {
                    reportDefaultApp(item.packageName);
                }
                Intent result = new Intent();
                result.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", back);
                result.putExtra("installMode", PreferenceHelper.getInstance().getInt("installMode", 32));
                result.putExtra("back_from", "ListAppFragment");
                getActivity().setResult(Activity.RESULT_OK, result);
                // The default-app guide broadcast is sent only when a default app was returned;
                // the else branch sends the add-plus guide broadcast instead.
                getActivity().sendBroadcast(new Intent("com.vbox.default.app.launch.guide.should.show"));
            } else {
                returnToCaller();
                getActivity().sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
            }
        } else {
            returnToCaller();
        }
    }

    /**
     * Plain result carrying only the back_from extra, with RESULT_OK and no app list.
     */
    private void returnToCaller() {
        Intent result = new Intent();
        result.putExtra("back_from", "ListAppFragment");
        getActivity().setResult(Activity.RESULT_OK, result);
    }

    /**
     * Indexes installed apps by package name, then walks the candidate list in order and returns
     * the first installed one as a checked ApkDataLite with its source directory. It returns null
     * when the input is null or nothing matches; for example, if the first and third candidates
     * are both installed, only the first is returned.
     */
    private ApkDataLite findChatApp(List<PackageInfo> apps) {
        if (apps == null) {
            return null;
        }
        Map<String, PackageInfo> packages = new HashMap<>();
        for (PackageInfo packageInfo : apps) {
            packages.put(packageInfo.packageName, packageInfo);
        }
        String[] candidates = {
            "com.whatsapp",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.instagram.android",
            "com.supercell.clashofclans",

            "com.facebook.lite",
            "org.telegram.messenger",
            "com.tencent.mm",
            "com.imo.android.imoim",
            "com.supercell.clashroyale",

            "jp.naver.line.android",
            "com.mobile.legends",
            "com.viber.voip",
            "com.hanista.mobogram",
            "com.snapchat.android",

            "com.gbwhatsapp",
            "com.facebook.mlite",
            "com.bbm",
            "com.skype.raider"
        };

        for (String candidate : candidates) {
            PackageInfo packageInfo = packages.get(candidate);
            if (packageInfo != null) {
                return new ApkDataLite(packageInfo.packageName, packageInfo.applicationInfo.sourceDir, true);
            }
        }
        return null;
    }

    @Override
    public void updateList(List<AppItem2> appItems, List<ApkData> recommendedItems) {
        if (!isAdded()) {
            return;
        }

        // Reports the load time only for the first batch after showing, since showLoadTime resets
        // the stored start.
        showLoadTime();
        // Drops already-added apps from the passed-in batch so they are not listed twice;
        // appendApps shows them at the top instead.
        if (addedApps.size() > 0) {
            for (int i = 0; i < addedApps.size(); i++) {
                if (appItems.contains(addedApps.get(i))) {
                    appItems.remove(addedApps.get(i));
                }
            }
        }
        adapter.addApps(appItems);

        // A reload replaces otherApps, while a further page appends to it.
        if (refreshPending) {
            otherApps.clear();
        }
        otherApps.addAll(appItems);
        // The new-user source checks up to three recommended apps when nothing is checked yet.
        // Other sources check the first app entry of the batch, but only on a load that is neither
        // user-triggered nor a reload.
        if ("addapp_dialog_from_newuser".equals(sourceTag)) {
            selectRecommended(pickRecommended(recommendedItems));
        } else {
            if (appItems.size() != 0 && !userTriggered) {
                // 1000 marks that no app entry was found
                int position = 1000;
                // Example: a batch of [header, app A, app B] gives position 1, so A is checked and
                // added to selectedApps.
                for (int i = 0; i < appItems.size(); i++) {
                    if (!(appItems.get(i) instanceof ApkData)) {
                        continue;
                    }
                    position = i;
                    break;
                }
                if (position != 1000 && !refreshPending) {
                    adapter.toggleCheckAndRefresh(appItems.get(position));
                    selectedApps.add(appItems.get(position));
                }
            }
        }

        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
        // appendApps runs while refreshPending is still true, so the re-added apps are placed on
        // top without their checks being toggled again.
        if (refreshPending) {
            appendApps(addedApps);
            refreshPending = false;
        }
        int recommendCount = 0;
        if(recommendedItems != null) {
            recommendCount = recommendedItems.size();
        }
        // When recommendations exist and the add button was never clicked, a set guide listener is
        // told the list is ready. The list then stops reacting: selection callbacks are dropped,
        // the layout is frozen, and the pulse stops.
        if (recommendCount > 0 && !EventLogger.isMarked("guide_addapps_btn")) {
            if (guideListener != null) {
                guideListener.onListReady();
                adapter.clearSelectionListener();
                recyclerView.setLayoutFrozen(true);
                if (animatorSet != null) {
                    addButton.clearAnimation();
                    animatorSet.cancel();
                    animatorSet = null;
                }
            }
        }
        try {
            // The show event carries the recommendation count, the number of user apps, and
            // whether the source is the new-user flow or home.
            JSONObject jsObj = new JSONObject();
            jsObj.put("recommend_num", recommendCount);
            jsObj.put("userapp_num", getPluginView().getUserApps().size() + "");
            if ("addapp_dialog_from_newuser".equals(sourceTag)) {
                jsObj.put("source", "first");
            } else {
                jsObj.put("source", "home");
            }
            ReportService.reportEvent("addapp_dialog_show", jsObj);
            AdEventTracker.recordFeedbackAction(false, "adad");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateItemState(int state, AppItem2 app) {
        if (1000 == state) {
            adapter.addApp(app);
        } else if (1001 == state) {
            adapter.removeApp(app);
        }
    }

    /**
     * Returns an empty list when recommendations are null or any app is already checked, so
     * earlier checks are not overridden; otherwise it returns up to the first three. Example: five
     * items give the first three, and two items give both.
     */
    private List<ApkData> pickRecommended(List<ApkData> items) {
        List<ApkData> packageList = new ArrayList<>();
        if (items == null || adapter.getCheckedCount() > 0) {
            return packageList;
        }
        for (int i = 0; i < 3; i++) {
            if (i < items.size()) {
                packageList.add(items.get(i));
            } else {
                break;
            }
        }
        return packageList;
    }

    /**
     * Toggles rather than sets each check, relying on pickRecommended to return apps only when
     * nothing was checked.
     */
    private void selectRecommended(List<ApkData> recommendedItems) {
        if (recommendedItems == null || recommendedItems.isEmpty()) {
            return;
        }
        for (ApkData packageInfo : recommendedItems) {
            adapter.toggleCheckAndRefresh(packageInfo);
        }
    }

    /**
     * Merges appItems into addedApps and rebuilds the adapter with addedApps first and the
     * remaining otherApps after; does nothing when both are empty.
     */
    public void appendApps(List<AppItem2> appItems) {
        if (appItems.size() == 0 && addedApps.size() == 0) {
            return;
        }
        List<AppItem2> apps = new ArrayList<>();
        apps.clear();
        // The first append creates the header, whose count is the size of that first batch; later
        // appends do not update it.
        if (addedApps.size() == 0) {
            HeaderItem headerItem = new HeaderItem();
            headerItem.title = getActivity().getResources().getString(R.string.search_menu_title);
            headerItem.expanded = false;
            headerItem.count = appItems.size();
            addedApps.add(0, headerItem);
            addedApps.addAll(appItems);
        } else {
            // Later appends skip duplicates, so passing addedApps itself adds nothing.
            for (int i = 0; i < appItems.size(); i ++) {
                if (!addedApps.contains(appItems.get(i))) {
                    addedApps.add(appItems.get(i));
                }
            }
        }
        apps.addAll(addedApps);
        // Removes added apps from otherApps, so no app appears in both parts of the list.
        for (int i = 0; i < addedApps.size(); i++) {
            if (otherApps.contains(addedApps.get(i))) {
                otherApps.remove(addedApps.get(i));
            }
        }
        apps.addAll(otherApps);
        adapter.clearApps();
        adapter.addApps(apps);

        // Newly appended app entries are toggled here, except during a reload, when updateList
        // calls this only to re-place apps.
        if(!refreshPending) {
            for (int i = 0; i < appItems.size(); i ++) {
                if(appItems.get(i) instanceof ApkData) {
                    adapter.toggleCheck(appItems.get(i));
                }
            }
        }
    }

    /**
     * Paired with the unregister in onDestroyView; the receiver is registered on the activity, not
     * on the fragment.
     */
    private void registerHomeKeyReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getActivity().registerReceiver(homeKeyReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            JSONObject jsObj = new JSONObject();
            // Reports how many items the adapter holds when the screen pauses.
            jsObj.put("adapter_total", adapter.getItemCount());
            ReportService.reportEvent("addapp_dialog_pause", jsObj);
            TraceHelper.recordEvent("addapp_dialog_pause");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the delayed load so it cannot run after the view is gone.
        if (handler != null) {
            handler.removeCallbacks(loadAppsRunnable);
        }
        if (loadingView != null) {
            loadingView.stopAnim();
        }
        if (getPluginView() != null) {
            getPluginView().onPause();
        }
        if (presenter != null) {
            try {
                JSONObject jsObj = new JSONObject();
                // The destroy report compares the checked count with the presenter's user app
                // count, and it is sent before the presenter is destroyed.
                jsObj.put("selected", adapter.getCheckedCount());
                jsObj.put("total", presenter.getUserApps().size());
                ReportService.reportEvent("addapp_dialog_destroy", jsObj);
                TraceHelper.recordEvent("addapp_dialog_destroy");
            } catch (Exception e) {
                e.printStackTrace();
            }
            presenter.onDestroy();
        }

        // Sets the first-show mark even if finishWithResult never ran, so its default-app path is
        // offered at most once.
        if (!EventLogger.isMarked("FirstShowInstallAppList")) {
            EventLogger.mark("FirstShowInstallAppList");
        }

        if (homeKeyReceiver != null) {
            getActivity().unregisterReceiver(homeKeyReceiver);
        }
    }

    /**
     * Stores the show start for showLoadTime and reports which entry point opened the screen; the
     * generic add event is sent for any non-empty tag.
     */
    private void reportShowStart() {
        long showStart = System.currentTimeMillis();
        PreferenceHelper.getInstance().putLong("addapp_dialog_show_start", showStart);
        if (!TextUtils.isEmpty(sourceTag)) {
            if ("addapp_dialog_from_newuser".equals(sourceTag)) {
                ReportService.reportEvent("addapp_dialog_newuser");
                TraceHelper.recordEvent("addapp_dialog_newuser");
                AdEventTracker.recordFeedbackAction(false, "adpn");
            } else if ("addapp_dialog_from_add".equals(sourceTag)) {
                TraceHelper.recordEvent("addapp_dialog_add");
                AdEventTracker.recordFeedbackAction(false, "adpa");
            }
            ReportService.reportEvent("addapp_dialog_add");
        }
    }

    /**
     * Cancels any running pulse before starting a new one, so only one AnimatorSet drives the
     * button. Scale goes from 1 to 1.1 and back over 1500 ms, a duration set on the whole set, and
     * each animator repeats 10 times, for 11 plays in total.
     */
    private void pulseButton(View button) {
        button.clearAnimation();
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(button, "scaleX", 1, 1.1f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(button, "scaleY", 1, 1.1f, 1);
        animatorSet.setDuration(1500);
        scaleX.setRepeatCount(10);
        scaleY.setRepeatCount(10);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
    }

    private void reportClick() {
        try {
            JSONObject jsObj = new JSONObject();
            int appNum = adapter.getCheckedCount();
            if ("addapp_dialog_from_newuser".equals(sourceTag)) {
                jsObj.put("appNum", appNum);
                jsObj.put("source","first");
            } else {
                jsObj.put("appNum", appNum);
                jsObj.put("source","home");
            }
            ReportService.reportEvent("addapp_dialog_click", jsObj);
            // Counts up to 20 get their own event, such as add_num_7 for seven apps; larger counts
            // share add_num_20+.
            if (appNum <=20) {
                ReportService.reportEvent("add_num_" + appNum, jsObj);
                TraceHelper.recordEvent("add_num");
            } else {
                ReportService.reportEvent("add_num_20+", jsObj);
                TraceHelper.recordEvent("add_num");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Measures from the time saved by reportShowStart and resets it to -1, so it reports once per
     * show; it is skipped when no start is stored or the clock did not move forward.
     */
    private void showLoadTime() {
        long startStamp = PreferenceHelper.getInstance().getLong("addapp_dialog_show_start", -1);
        long endStamp = System.currentTimeMillis();
        if (startStamp != -1 && endStamp > startStamp) {
            PreferenceHelper.getInstance().putLong("addapp_dialog_show_start", -1L);
            try {
                JSONObject jsObj = new JSONObject();
                jsObj.put("ls_time", endStamp - startStamp);
                ReportService.reportEvent("addapp_dialog_loading_time", jsObj);
                TraceHelper.recordEvent("addapp_dialog_loading_time");
                // A second, separate event is sent when UserState reports that its saved date is
                // today.
                if (UserState.isSavedDateToday()) {
                    ReportService.reportEvent("addapp_dialog_loading_time_new", jsObj);
                    TraceHelper.recordEvent("addapp_dialog_loading_time_new");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportDefaultApp(String pkgName) {
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("package_name", pkgName);
            ReportService.reportEvent("default_addapp", jsObj);
            TraceHelper.recordEvent("default_addapp");
            AdEventTracker.recordFeedbackAction(false, "dfap");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a feedback key of adpc, a bar and a JSON object. Package names are joined with a
     * trailing semicolon, so apps a and b give a;b;. An empty mode or an empty name string is left
     * out of the JSON.
     */
    private void reportInstall(ArrayList<ApkDataLite> infoList, String installMode) {
        int count = 0;
        String pkgnames = "";
        JSONObject jsonObject = new JSONObject();
        try {
            if (infoList != null && infoList.size() > 0) {
                count = infoList.size();
                for(ApkDataLite apkData: infoList) {
                    pkgnames += (apkData.packageName + ";");
                }
            }
            jsonObject.put("app_num", count);
            if (!TextUtils.isEmpty(installMode)) {
                jsonObject.put("installstyle", installMode);
            }

            if (!TextUtils.isEmpty(pkgnames)) {
                jsonObject.put("pkgname", pkgnames);
            }

            String key = "adpc" + "|" + jsonObject.toString();
            AdEventTracker.recordFeedbackAction(false, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the add button's click handler from code, with the same result and finish as a tap.
     */
    public void clickAddButton() {
        addButton.performClick();
    }

    public void setGuideListener(AppListReadyListener listener) {
        this.guideListener = listener;
    }

    /**
     * Host callback that receives addedApps after the search page opens.
     */
    public interface AppListCallback {
        void onAddedAppsReady(List<AppItem2> addedApps);
    }

    /**
     * Told when a list with recommendations is shown while the guide mark is still unset.
     */
    public interface AppListReadyListener {
        void onListReady();
    }
}
