/*
 * Shows the home screen as a paged launcher. The first page holds a widget section (saved plug
 * items plus a "more" tile) and the first apps, and any further apps go on 4-column grid pages.
 * The presenter sends data back through onDataLoaded, onAppAdded and onAppRemoved. Each of these
 * updates the shared appList and then calls updatePageViews, which rebuilds every page and the
 * page dots. A broadcast receiver, an EventBus subscription and a config listener are registered
 * in onViewCreated and released in onDestroy. Installs run installApks, then onInstallStart, then
 * onInstallFinished, with a progress dialog shown in between.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.space.more.ActionMoreApp;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.helper.AttachedHelper;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.bellevo.ui.task.CommonUtils;
import com.bellevo.ui.task.TaskExecutor;
import com.pelvorix.vbox.main.home.adapter.HomeNewAppAdapter;
import com.pelvorix.vbox.main.home.adapter.HomePagerAdapter;
import com.pelvorix.vbox.main.home.manager.AdvertManager;
import com.pelvorix.vbox.main.home.manager.AppRecommendManager;
import com.pelvorix.vbox.main.home.manager.ModuleConfigManager;
import com.pelvorix.vbox.main.home.manager.PlugManager;
import com.pelvorix.vbox.main.home.control.AppConfigManager;
import com.pelvorix.vbox.main.home.control.BannerController2;
import com.pelvorix.vbox.main.home.repo.AppRepository;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.AdvertItem;
import com.pelvorix.vbox.main.home.models.AppInfoModel;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.PlugAppItem;
import com.pelvorix.vbox.main.lock.AppLockSharePreferences;
import com.pelvorix.vbox.main.receiver.ReceiverActions;
import com.pelvorix.vbox.main.util.AbTest;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.main.util.EventBusUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PreferenceStore;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserState;
import com.pelvorix.vbox.main.vpn.VpnInviteInfo;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;
import com.pelvorix.vbox.main.widgets.HomeDragDropCallback;
import com.pelvorix.vbox.main.widgets.banner.view.BannerView;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;
import com.pelvorix.vbox.main.util.EventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view side of HomeContract. On attach it also adds itself to the host MainActivity as a
 * listener through ListenerRegistry, and removes itself on detach.
 */
public class HomeFragment extends BaseFragment<HomeContract.Presenter> implements View.OnClickListener, AppConfigManager.ConfigListener, HomeContract.HomeView, ListenerRegistry {

    private static final String TAG = "HomeFragment";
    /**
     * Message code for handler. onInstallStart sends it after INSTALL_LOADING_DELAY_MS, and
     * onDestroy removes it if it is still pending.
     */
    private static final int MSG_DISMISS_LOADING = 0x101;

    private CommonLoadingView loadingView;
    private InstallProgressDialog loadingDialog;
    private HomeContract.Presenter presenter;
    private AttachedHelper attachedHelper;
    /**
     * Read in onRequestPermissionsResult, which launches this app once every permission is granted
     * and then clears the field so a later result cannot launch it again.
     */
    private AppItem pendingPermissionApp;
    /**
     * Becomes true after the first onDataLoaded. Until then updateAdEntry does nothing.
     */
    private Boolean appsLoaded = false;
    private ViewPager launcherPager;
    /**
     * Size of appList when an install batch starts. reportInstallLoading subtracts it from the
     * size at the end, so 5 before and 8 after reports 3 added apps.
     */
    private int installCountBefore;
    /**
     * Adapter for the first page's grid. It is created once, in the first buildFirstPage that runs
     * while attached, and stays null before that, which is why findAppItemByPackage and
     * refreshAppItem check it.
     */
    private HomeNewAppAdapter homeGridAdapter;
    private Boolean unusedFlagA = false;
    private boolean unusedFlagB = false;
    private boolean unusedFlagC = false;
    /**
     * Created lazily as one instance, so the contains check in buildFirstPage finds it and the add
     * tile is inserted only once.
     */
    AddAppItem addAppItem;
    private HomePagerAdapter firstPageAdapter;
    private HomeAppClickHandler adapterListener;
    /**
     * When not empty, onAppAdded and onPackageRemoved launch this package through the presenter
     * and then reset it to "".
     */
    public String pendingPackageName = "";
    private BannerView bannerView;
    /**
     * Every home item from the last load plus later additions. The same list object is given to
     * each HomeDragDropCallback, so it is changed in place (clear, addAll, add, remove) and never
     * replaced.
     */
    private List<AppItem> appList = new ArrayList<>();

    /**
     * If installing is still true after this delay, the handler shows the dialog's wait-time
     * guide.
     */
    private static final long INSTALL_LOADING_DELAY_MS = 2000L; //最少加载时长

    private RelativeLayout feedbackGuideLayout;
    private TextView feedbackButton;
    private ImageView closeGuideView;
    private RecyclerView homeRecyclerView;
    private LinearLayout pageDotGroup;
    /**
     * Number of pager pages from the last updatePageViews. onPageSelected loops over this many
     * dots, so it must match dotViews, which addPageDots refills right after it is set.
     */
    private int pageCount = 0;
    private List<ImageView> dotViews = new ArrayList<>();
    /**
     * Handles the four actions added to the filter in onViewCreated. It is registered on the host
     * activity there and unregistered in onDestroy.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // On a removal, an item already shown is taken off the home screen. Packages that are
            // not on screen are ignored by hideShownApp.
            if (TextUtils.equals(intent.getAction(), ReceiverActions.ShortcutAction.REMOVE_ACTION)) {
                String pkg = intent.getStringExtra(ReceiverActions.ShortcutAction.PACKAGE_NAME_EXTRA);
                EsLog.e("mLocalReceiver", " remove icon");
                hideShownApp(pkg);
            } else if (TextUtils.equals(intent.getAction(), ReceiverActions.ShortcutAction.ADD_ACTION)) {
                String packageName = intent.getStringExtra(ReceiverActions.ShortcutAction.PACKAGE_NAME_EXTRA);
                EsLog.e("mLocalReceiver", " add icon");
                hideShownApp(packageName);
                // A shown item is hidden for every package. Only packages that pass hasSameRuntime
                // are reloaded through the presenter.
                if (!LibAppPluginOps.hasSameRuntime(packageName))
                    return;
                // The reload ends in onDataLoaded, which rebuilds every page from the new list.
                presenter.loadApps();
            } else if (TextUtils.equals(intent.getAction(), "com.vbox.feedback.guide.should.show")) {
                // The floating feedback guide shows only until "show_bottom_feedback_guide" is
                // marked. Both buttons in onClick set that mark.
                if (!EventLogger.isMarked("show_bottom_feedback_guide")) {
                    feedbackGuideLayout.setVisibility(View.VISIBLE);
                    ReportService.reportEvent("feedback_float_show");
                    TraceHelper.recordEvent("feedback_float_show");
                    AdEventTracker.recordFeedbackAction(false, "fdfs");
                }

            } else if (TextUtils.equals(intent.getAction(), AppConstants.PLUG_UPDATE_ACTION)) {
                // A plug update reloads the whole list, so the widget section is rebuilt from
                // PlugManager's saved apps.
                presenter.loadApps();
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    @SuppressWarnings("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_LOADING:
                    // The wait-time guide appears only if the install is still running.
                    // onInstallFinished clears installing, so a batch that finishes within the
                    // delay never shows it.
                    if (installing) loadingDialog.showWaitTimeGuide();
            }
        }
    };
    /**
     * True from onInstallStart until onInstallFinished runs while the fragment is added.
     */
    private boolean installing;


    @Override
    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }


    /**
     * Attaches an empty argument bundle. Nothing here reads arguments back.
     */
    public static HomeFragment newInstance() {
        Bundle bundle = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) getActivity()).addListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MainActivity) getActivity()).removeListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        EsLog.d("homeFragment", "onresume is run");
        // The share guide is bound to the launcher pager and hidden again in onPause, so it only
        // shows while the fragment is resumed.
        ShareGuideHelper.show((AppCompatActivity) getActivity(), launcherPager);
    }

    @Override
    public void onPause() {
        super.onPause();
        ShareGuideHelper.hide();
    }

    /**
     * Runs on the UI thread after each load, posted from onDataLoaded. It either appends the entry
     * built by createAdAppInfo or strips it, and then rebuilds the pages.
     */
    private void updateAdEntry() {
        // The ad entry is added or removed at most while the flag is unmarked. It is added only
        // when the com.fenrolia.space package is absent outside, and removed when that package is
        // present.
        if (!EventLogger.isMarked("ADICON_SHOW_INHOME") && appsLoaded) {
            if (LibAppPluginOps.getOutsidePackageInfo("com.fenrolia.space", 0) == null) {
                if (!appList.isEmpty()) {
                    appList.add(createAdAppInfo());
                    updatePageViews(appList);
                }
            } else {
                if (!appList.isEmpty()) {
                    for (int i = 0; i < appList.size(); i++) {
                        AppItem info = appList.get(i);
                        // Entries are matched by the fixed package key that createAdAppInfo
                        // assigns.
                        if (info.getPackageName().equals("com.muilte.advert")) {
                            appList.remove(info);
                        }
                    }
                    updatePageViews(appList);
                }
            }
        }
    }


    /**
     * The sort index comes from the "HOME_APP_INDEX" preferences, stored as a string under the
     * entry's package key. A stored "7" gives index 7, while a missing value or a non-number such
     * as "abc" falls back to 1024.
     */
    private AdvertItem createAdAppInfo() {

        SharedPreferences spf = getActivity().getSharedPreferences("HOME_APP_INDEX", Context.MODE_PRIVATE);
        String str = spf.getString("com.muilte.advert", "");
        AdvertItem item = new AdvertItem();
        item.icon = getActivity().getResources().getDrawable(R.drawable.icon_multi);
        item.label = getActivity().getString(R.string.adverapp_muilt_name);
        item.packageName = "com.muilte.advert";
        if (TextUtils.isEmpty(str)) {
            item.index = 1024;
        } else {
            try {
                item.index = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                item.index = 1024;
            }
        }

        return item;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout params of the layout's root are not resolved against a
        // parent.
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The new presenter is not kept here. The presenter field, which presenter.start() below
        // reads, is assigned only through setPresenter.
        new HomePresenter(this);
        loadingDialog = new InstallProgressDialog(getContext());
        // The user cannot dismiss the dialog. Only onInstallFinished closes it.
        loadingDialog.setCancelable(false);

        loadingView = (CommonLoadingView) view.findViewById(R.id.pb_loading_app);
        launcherPager = view.findViewById(R.id.home_launcher);
        feedbackGuideLayout = view.findViewById(R.id.rl_feedback_guide);
        feedbackButton = view.findViewById(R.id.btn_feedback);
        closeGuideView = view.findViewById(R.id.iv_close);
        pageDotGroup = view.findViewById(R.id.home_page_dot_group);

        feedbackButton.setOnClickListener(this);
        closeGuideView.setOnClickListener(this);

        firstPageAdapter = new HomePagerAdapter();
        // Keeps up to 4 pages on each side of the current one alive, so their grids are not
        // recreated while swiping.
        launcherPager.setOffscreenPageLimit(4);
        launcherPager.setAdapter(firstPageAdapter);

        launcherPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                EsLog.e(TAG, "onPageSelected position is == " + position);
                for (int i = 0; i < pageCount; i++) {
                    if (i == position) {
                        dotViews.get(i).setImageResource(R.drawable.home_dot_selected);
                    } else {
                        dotViews.get(i).setImageResource(R.drawable.home_dot_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // The four actions match the branches in localReceiver.onReceive.
        IntentFilter intentFilter = new IntentFilter(ReceiverActions.ShortcutAction.ADD_ACTION);
        intentFilter.addAction(ReceiverActions.ShortcutAction.REMOVE_ACTION);
        intentFilter.addAction("com.vbox.feedback.guide.should.show");
        intentFilter.addAction(AppConstants.PLUG_UPDATE_ACTION);
        getActivity().registerReceiver(localReceiver, intentFilter);

        if (EventLogger.isMarked("show_launch_app_newuser_guide")) {
            // Once the launch-app guide mark exists, the add-plus guide is requested by broadcast.
            getActivity().sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
            EventLogger.mark("show_bottom_feedback_guide");
            if (EventLogger.isMarked("show_add_plus_newuser_guide")) {
                if (!EventLogger.isMarked("show_bottom_feedback_guide")) {
                    ReportService.reportEvent("feedback_float_show");
                    TraceHelper.recordEvent("feedback_float_show");
                    AdEventTracker.recordFeedbackAction(false, "fdfs");
                }
            }

        } else {
            if (EventLogger.isMarked("show_add_plus_newuser_guide")) {
                if (!EventLogger.isMarked("show_bottom_feedback_guide")) {
                    ReportService.reportEvent("feedback_float_show");
                    TraceHelper.recordEvent("feedback_float_show");
                    AdEventTracker.recordFeedbackAction(false, "fdfs");
                }
            }
        }
        // Startup path. In test mode "B", the first run opens the app list screen instead of
        // loading, and later runs start the presenter. Otherwise the first run shows loading and
        // starts a presenter after 3000 ms through delayedRefresh, and later runs start right
        // away.
        if (!TextUtils.isEmpty(AbTest.getTestMode()) && AbTest.getTestMode().equals("B")) {
            if (!EventLogger.isMarked("showAppList")) {
                EventLogger.mark("showAppList");
                ListAppActivity.start(getActivity(), "addapp_dialog_from_newuser");
            } else {
                presenter.start();
            }

        } else {
            if (!EventLogger.isMarked("TAG_FIRST_SHOW_RECOMMEND_APP")) {
                EventLogger.mark("TAG_FIRST_SHOW_RECOMMEND_APP");
                showLoading();
                // Posted on handler so that onDestroy can cancel it with removeCallbacks if the
                // view goes away first.
                handler.postDelayed(delayedRefresh, 3000L);
            } else {
                presenter.start();
            }
        }

        // Lets onAppConfigChanged redraw single items. Removed again in onDestroy.
        AppConfigManager.getInstance().addListener(this);

        // One click handler is shared by the first-page adapter and every overflow page adapter.
        adapterListener = new HomeAppClickHandler(getActivity(), HomeFragment.this);

        // Subscribes onVpnStatusEvent. Unregistered in onDestroy.
        EventBusUtils.register2(this);

    }

    /**
     * The startup task used by the first-run path in onViewCreated.
     */
    Runnable delayedRefresh = () -> runStartupGuide();

    private void runStartupGuide() {
        // Builds another HomePresenter bound to this view and starts it, instead of calling start
        // on the presenter field.
        new HomePresenter(this).start();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant result other than 0 (PackageManager.PERMISSION_GRANTED) counts as a denial. An
        // empty results array leaves isAllGranted true.
        boolean isAllGranted = true; //是否全部授权
        for (int grant : grantResults) {
            if (grant != 0) {
                isAllGranted = false;
                break;
            }
        }
        if (isAllGranted) {
            if (pendingPermissionApp != null) {
                presenter.launchApp(pendingPermissionApp, false);
                pendingPermissionApp = null;
            }
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_not_granted), Toast.LENGTH_LONG).show();
        }
    }

    private void addShortcutApp(AppItem item) {
        presenter.deleteApp(item);
    }

    /**
     * Does nothing for an empty name. Only a package that is currently shown in one of the grids
     * reaches presenter.hideApp.
     */
    private void hideShownApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        AppItem info = findAppItemByPackage(packageName);
        if (info != null) {
            presenter.hideApp(info);
        }
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 显示loading
     */
    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    /**
     * 隐藏loading
     */
    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
    }

    @Override
    public void onDataLoaded(List<AppItem> list, final int allCount) {
        reportInstalledCount(list.size(), allCount);
        // The rebuild is skipped when the fragment is no longer added, because it touches views
        // and getActivity.
        if (isAdded())
            CommonUtils.postToMainThread(() -> {
                updatePages(list);
            });

        // Called on the current thread, not posted, so onDataLoaded is expected to arrive on the
        // main thread.
        hideLoading();

        appList.clear();
        appList.addAll(list);

        appsLoaded = true;

        TaskExecutor.getInstance().execute(() -> {
            addAddAppEntry();
            // the companion tile follows, on the UI thread, once per load
            CommonUtils.postToMainThread(() -> {
                if (isAdded()) updateAdEntry();
            });
        });

    }

    /**
     * Rebuilds from the list passed in rather than from appList.
     */
    private void updatePages(List<AppItem> list) {
        updatePageViews(list);
    }

    /**
     * Runs off the main thread. It adds the advert from AdvertManager only when one exists and
     * appList is not empty, and posts the rebuild to the main thread.
     */
    private void addAddAppEntry() {
        AdvertItem advertItem = AdvertManager.getInstance().getAdvertAppData();
        if (advertItem == null || appList.isEmpty()) {
            return;
        }
        int index = AppRecommendManager.getInstance().getAppIndex(advertItem.getPackageName());
        // An index of 0 means no index has been saved for the advert, so 1024 is used and saved,
        // and later loads read 1024 back.
        if (index == 0) {
            advertItem.setIndex(1024);
            AppRecommendManager.getInstance().saveIndex(advertItem.getPackageName(), 1024);
        } else {
            advertItem.setIndex(index);
        }
        appList.add(advertItem);
        AdvertManager.getInstance().recordShow(advertItem.getPackageName());

        // All indexes are saved again after the advert is added, so its position is stored
        // together with the rest.
        AppRecommendManager.getInstance().saveIndexes(appList);
        CommonUtils.postToMainThread(() -> {
            refreshPageView();
        });
    }

    private void refreshPageView() {
        // The posted rebuild may run after the activity is gone. In that case the views are not
        // touched.
        if (getActivity() == null || getActivity().isDestroyed() || !isAdded()) {
            return;
        }
        updatePageViews(appList);
    }


    /**
     * Every rebuild goes through here. The first page comes first, then one page per slice of the
     * leftover items. The pager adapter and the dots are reset to match.
     */
    private void updatePageViews(List<AppItem> list) {
        EsLog.e(TAG, "updatePageView list size is = " + list.size());
        List<View> pageView = new ArrayList<>();
        List<AppItem> otherData = buildFirstPage(pageView, list);
        EsLog.e(TAG, "other page data size is = " + otherData.size());
        if (otherData.size() > 0) {
            fillPageViews(pageView, otherData);//填充每一页
        }
        firstPageAdapter.setPages(pageView);
        // Set before the dots are rebuilt, so onPageSelected and dotViews agree on the count.
        pageCount = pageView.size();
        pageDotGroup.removeAllViews();
        addPageDots(pageView.size());
        firstPageAdapter.notifyDataSetChanged();

        // Pulls the pager back when it points one past the new last page. For example, if it was
        // on index 2 and only 2 pages remain, it moves to index 1.
        if (launcherPager.getCurrentItem() == pageView.size()) {
            launcherPager.setCurrentItem(pageView.size() - 1);
        }
    }

    /**
     * Cached page views. The three lists below are indexed by overflow page number and only grow
     * in this code, so their entries are reused by later rebuilds.
     */
    private View firstPage;
    private List<RecyclerView> pageRecyclerViews = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private List<HomeNewAppAdapter> pageAdapters = new ArrayList<>();

    private void fillPageViews(List<View> pageView, List<AppItem> otherPageData) {
        // Space for the grid is the screen height minus 70dp and 30dp, cut into 100dp rows of 4.
        // At 3 px per dp on a 2000px screen, 1700 / 300 gives 5 rows, or 20 items per page, so 45
        // items make ceil(45/20) = 3 pages.
        int listHeight = AppUtils.getScreenHeight() - AppUtils.dpToPx(70) - AppUtils.dpToPx(30);
        int singleItemHeight = AppUtils.dpToPx(100);
        int row = listHeight / singleItemHeight;
        int eachPageYCount = row * 4; //每页条目数
        int page = (int) Math.ceil(otherPageData.size() * 1.0d / eachPageYCount);
        // When detached, no overflow page is added and the pager shows only the first page.
        if (getActivity() == null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < page; i++) {
            RecyclerView homeOtherRecycleView;
            View otherView;
            // A page view and its RecyclerView are inflated only for an index not yet cached.
            // Otherwise the cached pair at that index is reused.
            if (pageViews.isEmpty() || i + 1 > pageViews.size()) {
                otherView = layoutInflater.inflate(R.layout.home_other_layout, launcherPager, false);
                homeOtherRecycleView = (RecyclerView) otherView.findViewById(R.id.other_recycleview);
                pageRecyclerViews.add(homeOtherRecycleView);
                pageViews.add(otherView);
            } else {
                homeOtherRecycleView = pageRecyclerViews.get(i);
                otherView = pageViews.get(i);
            }

            HomeNewAppAdapter adapter;
            // A new adapter gets its own drag callback, bound to the shared appList, and an
            // ItemTouchHelper attached to this page's RecyclerView. Reused adapters keep theirs.
            if (pageAdapters.isEmpty() || i + 1 > pageAdapters.size()) {
                adapter = new HomeNewAppAdapter(getActivity());
                pageAdapters.add(adapter);
                HomeDragDropCallback callback = new HomeDragDropCallback(pageAdapters.get(i));
                callback.setItems(appList);
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
                itemTouchHelper.attachToRecyclerView(pageRecyclerViews.get(i));
                pageAdapters.get(i).setItemTouchHelper(itemTouchHelper);
            } else {
                adapter = pageAdapters.get(i);
            }
            homeOtherRecycleView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
            homeOtherRecycleView.setAdapter(adapter);
            // Slice bounds for page i. With 20 per page and 45 items, page 2 gets 40 to 45, capped
            // at the list size.
            int startIndex = i * eachPageYCount;
            int endIndex = (i + 1) * eachPageYCount;
            if (endIndex > otherPageData.size()) {
                endIndex = otherPageData.size();
            }
            adapter.setItems(otherPageData.subList(startIndex, endIndex));
            adapter.setListener(adapterListener);
            pageView.add(otherView);
        }
    }

    /**
     * Creates one 8dp dot per page with a 15dp left margin. The dot at the pager's current item
     * gets the selected drawable.
     */
    private void addPageDots(int size) {
        dotViews.clear();
        for (int i = 0; i < size; i++) {
            ImageView dotImageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(8), AppUtils.dpToPx(8));
            params.leftMargin = AppUtils.dpToPx(15);
            dotImageView.setLayoutParams(params);
            dotViews.add(dotImageView);
            if (i == launcherPager.getCurrentItem()) {
                dotImageView.setImageResource(R.drawable.home_dot_selected);
            } else {
                dotImageView.setImageResource(R.drawable.home_dot_normal);
            }
            pageDotGroup.addView(dotImageView);
        }
    }

    /**
     * Builds the first page's item list: a widget header, the plugs plus the "more" tile, an apps
     * header, and as many apps as fit. Items that do not fit are returned for the overflow pages.
     * The passed list is changed in place.
     */
    private List<AppItem> buildFirstPage(List<View> pageView, List<AppItem> list) {
        List<AppItem> summaryList = new ArrayList<>();
        List<AppItem> otherPageData = new ArrayList<>();
        addHeaderItem(summaryList, ESApplication.getInstance().getString(R.string.home_widget));
        // widget
        final List<PlugAppItem> plugs = PlugManager.getInstance().getSavedApps();
        // The "more" item is appended to the list returned by getSavedApps. If that list is shared,
        // each rebuild adds one more copy of the item.
        plugs.add(createMoreItem());
        summaryList.addAll(plugs);
        // Locked packages are removed from the passed list itself. When that list is appList, they
        // leave appList as well.
        Set<String> noShowAppPkgs = AppLockSharePreferences.getInstance().getLockedPkgs();
        for (String pkg : noShowAppPkgs) {
            removeItemsByPackage(list, pkg);
        }
        //应用部分
        addHeaderItem(summaryList, ESApplication.getInstance().getString(R.string.home_mulit));
        // When detached, an empty overflow list is returned and no first page is added.
        if (getActivity() == null) {
            return otherPageData;
        }
        // The first page is inflated once, like the grid it holds; rebuilds refill it.
        if (firstPage == null) {
            firstPage = LayoutInflater.from(getActivity()).inflate(R.layout.home_first_page_view, null, false);
        }
        final View firstPageView = firstPage;
        if (homeRecyclerView == null) {
            homeRecyclerView = (RecyclerView) firstPageView.findViewById(R.id.home_page_recycleview);
        }
        // The banner is looked up and set up again through BannerController2 on each rebuild.
        bannerView = (BannerView) firstPageView.findViewById(R.id.page_banner_view);
        bannerView.setVisibility(View.VISIBLE);
        ActionMoreApp.showMoreAppDialog(getActivity(), firstPageView);
        BannerController2.getInstance().setup(bannerView, getActivity(), firstPageView, homeRecyclerView);
        if (!list.contains(getAddAppItem())) {
            list.add(0, getAddAppItem());
        }

        // Rows between a 90dp top and the bottom area, in 100dp rows of 4, where the bottom is
        // 180dp with banner entries and 80dp without. One row is held back, or two when plugs
        // (counting the "more" tile) has more than 4 items. At 3 px per dp on a 2000px screen with
        // a banner and 3 plugs: (2000-270-540)/300 = 3 rows, so (3-1)*4 = 8 apps.
        int showCount;
        int topHeight = AppUtils.dpToPx(90);
        int singleItemHeight = AppUtils.dpToPx(100);
        int screenHeightPixels = AppUtils.getScreenHeight();
        EsLog.e(TAG, "ScreenHeightPixels is == " + screenHeightPixels);
        EsLog.e(TAG, "HomeBannerShowCount is == " + BannerController2.getInstance().getEntryCount());
        if (BannerController2.getInstance().getEntryCount() > 0) {
            int bottomHeight = AppUtils.dpToPx(100) + AppUtils.dpToPx(80); //dp转px
            int row = (screenHeightPixels - topHeight - bottomHeight) / singleItemHeight;
            if (plugs.size() > 4)
                showCount = (row - 2) * 4;
            else
                showCount = (row - 1) * 4;
        } else {
            int bottomHeight = AppUtils.dpToPx(80); //dp转px
            int row = (screenHeightPixels - topHeight - bottomHeight) / singleItemHeight;
            if (plugs.size() > 4)
                showCount = (row - 2) * 4;
            else
                showCount = (row - 1) * 4;
        }

        EsLog.e(TAG, "showcount is == " + showCount);
        // The first showCount items, starting with the add tile, go on the first page and the rest
        // go to otherPageData. A showCount of zero or less sends everything to the overflow pages.
        for (int i = 0; i < list.size(); i++) {
            if (i < showCount) {
                summaryList.add(list.get(i));
            } else {
                otherPageData.add(list.get(i));
            }

        }
        // The grid, its span lookup, drag callback and click listener are set up only once. Later
        // rebuilds only replace the items.
        if (homeGridAdapter == null) {
            homeGridAdapter = new HomeNewAppAdapter(getActivity());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (homeGridAdapter != null) {
                        AppItem data = homeGridAdapter.getItems().get(position);
                        // header items span the whole row
                        if (data instanceof PlugAppItem && ((PlugAppItem) data).type == 4) {
                            return 4;
                        }
                    }
                    return 1;
                }
            });

            homeRecyclerView.setAdapter(homeGridAdapter);

            HomeDragDropCallback callback = new HomeDragDropCallback(homeGridAdapter);
            // The drag callback gets appList, not summaryList, the list actually shown on this
            // page.
            callback.setItems(appList);

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(homeRecyclerView);
            homeGridAdapter.setItemTouchHelper(itemTouchHelper);

            homeGridAdapter.setListener(adapterListener);
            homeRecyclerView.setLayoutManager(gridLayoutManager);
        }
        // The first page is always page 0 of the pager.
        pageView.add(firstPageView);

        homeGridAdapter.setItems(summaryList);

        return otherPageData;

    }


    private AppItem getAddAppItem() {
        if (addAppItem == null) {
            addAppItem = new AddAppItem();
            addAppItem.setIcon(getActivity().getResources().getDrawable(R.drawable.img_addapp));
        }
        return addAppItem;
    }

    /**
     * Uses the PLUG_SHOP_KEY package key. When the fragment is not added, a blank PlugAppItem is
     * returned, because getString needs an attached context.
     */
    private PlugAppItem createMoreItem() {
        if (isAdded()) {
            PlugAppItem item = new PlugAppItem();
            item.setPackageName(AppConstants.PLUG_SHOP_KEY);
            item.setLabel(getString(R.string.home_more));
            item.setIcon(getActivity().getResources().getDrawable(R.drawable.image_icon_item_shop));
            return item;
        }
        return new PlugAppItem();
    }

    /**
     * Type 4 marks the item as a header, which the first-page span lookup gives all 4 columns.
     */
    private void addHeaderItem(List<AppItem> pageData, String s) {
        PlugAppItem headerItem = new PlugAppItem();
        headerItem.type = 4;
        headerItem.setLabel(s);
        pageData.add(headerItem);
    }

    private void removeItemsByPackage(List<AppItem> pageData, String packageName) {
        for (int i = 0; i < pageData.size(); i++) {
            if (pageData.get(i).getPackageName().equals(packageName)) {
                pageData.remove(i);
            }
        }
    }

    /**
     * Reports at most once every 24 hours, keyed by "report_appcount_time" in the "global_config"
     * store. The default of 0 means the very first call always reports, and the time is saved only
     * after the report has been sent.
     */
    private void reportInstalledCount(int installCount, int allCount) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        PreferenceStore store = new PreferenceStore(activity, "global_config");
        long lastTime = (Long) store.getValue("report_appcount_time", 0L);
        long now = System.currentTimeMillis();
        if (now - lastTime < 86400000L) {//每24小时最多上报一次
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("allcount", installCount);
            object.put("installcount", allCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReportService.reportEvent("acount_appinlanuch", object);
        store.putValue("report_appcount_time", System.currentTimeMillis());

    }

    /**
     * 加载数据失败
     */
    @Override
    public void onLoadFailed(Throwable e) {
        e.printStackTrace();
        hideLoading();
    }


    /**
     * 单个app安装或导入成功
     *
     * @param info
     */
    @Override
    public void onAppAdded(final AppItem info) {
        //存在同包名的应用就先删除，然后重新添加
        if (!appList.isEmpty()) {
            String newPackageName = info.getPackageName();
            if (!TextUtils.isEmpty(newPackageName)) {
                for (int i = 0; i < appList.size(); i++) {
                    AppItem info1 = appList.get(i);
                    String packageName = info1.getPackageName();
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(newPackageName)) {
                        appList.remove(appList.get(i));
                    }
                }
            }
        }


        // An existing saved index is reused, so reinstalling a package keeps its old position.
        if (AppRecommendManager.getInstance().hasIndex(info.getPackageName())) {
            info.setIndex(AppRecommendManager.getInstance().getAppIndex(info.getPackageName()));
        } else {
            info.setIndex(AppRecommendManager.getInstance().getIndexCount());
            AppRecommendManager.getInstance().saveIndex(info.getPackageName(), AppRecommendManager.getInstance().getIndexCount());
        }
        appList.add(info);

        AppRecommendManager.getInstance().saveIndexes(appList);

        // The list is rebuilt right away on the main thread, or else posted to it. The pager jump
        // runs after the rebuild, on the main thread.
        Runnable rebuild = () -> {
            updatePageViews(appList);
            launcherPager.setCurrentItem(firstPageAdapter.getCount() - 1, true);
            loadingDialog.incrementProgress();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            rebuild.run();
        } else {
            CommonUtils.postToMainThread(rebuild);
        }
        try {
            JSONObject object = new JSONObject();
            object.put("package_name", info.getPackageName());
            // "installstyle" is "ghost" when bit 256 is set in the install flags, and "clone"
            // otherwise. "source" is "first" until onInstallFinished marks newuser_install_app.
            object.put("installstyle", BitUtils.hasFlag(info.getInstallFlags(), 256) ? "ghost" : "clone");
            if (!EventLogger.isMarked("newuser_install_app"))
                object.put("source", "first");
            else object.put("source", "home");
            ReportService.reportEvent("addapp_success", object);
            AdEventTracker.recordFeedbackAction(false, "adas");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A launch waiting on an install runs here once, and the name is cleared.
        if (!TextUtils.isEmpty(pendingPackageName)) {
            AppInfoModel appInfo = AppRepository.getInstance().getAppModel(pendingPackageName);

            presenter.launchApp(appInfo, false);
            pendingPackageName = "";
        }

    }


    @Override
    public void onAppRemoved(AppItem info) {
        if (info.getPackageName() != null && !TextUtils.isEmpty(info.getPackageName())) {
            AppRecommendManager.getInstance().removeIndex(info.getPackageName());
        }
        if (!appList.isEmpty() && appList.contains(info)) {
            appList.remove(info);
            CommonUtils.postToMainThread(() -> refreshAppList());
        }
    }

    private void refreshAppList() {
        updatePageViews(appList);
    }

    @Override
    public void onAppConfigChanged(AppItem item) {
        // Redraws only the matching cell instead of rebuilding the pages.
        refreshAppItem(item);
    }

    @Override
    public void onInstallStart() {
        installCountBefore = appList.size();
        loadingDialog.show();
        handler.sendEmptyMessageDelayed(MSG_DISMISS_LOADING, INSTALL_LOADING_DELAY_MS);
        installing = true;
    }

    @Override
    public void onInstallFinished() {
        // Dismissing, resetting installing, reporting and marking happen only while the fragment
        // is added.
        if (isAdded()) {
            loadingDialog.dismiss();
            installing = false;
            reportInstallLoading();
            EventLogger.mark("newuser_install_app");
        }
    }

    @Override
    public void showAddAppGuide() {
        // Hands the guide reset to ModuleConfigManager for the host activity.
        ModuleConfigManager.getInstance().resetGuide(getActivity());
    }

    public HomeContract.Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onPackageRemoved(String packageName) {
        if (!TextUtils.isEmpty(pendingPackageName)) {
            AppInfoModel appInfo = AppRepository.getInstance().getAppModel(pendingPackageName);
            presenter.launchApp(appInfo, false);
            pendingPackageName = "";
        }
    }

    @Override
    public void installApks(List<ApkDataLite> apks, int install, boolean loadingBefore, boolean silent) {
        if (null != apks) {
            loadingDialog.setInstalledCount(apks.size());
            onInstallStart();
            presenter.installApks(apks, install, loadingBefore, silent);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(localReceiver);
        handler.removeCallbacks(delayedRefresh);
        handler.removeMessages(MSG_DISMISS_LOADING);
        pendingPackageName = "";

        AppConfigManager.getInstance().removeListener(this);
        BannerController2.getInstance().clearEntries();
        EventBusUtils.unregister2(this);
        if (bannerView != null) {
            bannerView.destroy();
            BannerController2.getInstance().release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback:
                ReportService.reportEvent("feedback_float_click");
                TraceHelper.recordEvent("feedback_float_click");
                AdEventTracker.recordFeedbackAction(false, "fdfcl");
                EventLogger.mark("show_bottom_feedback_guide");
                feedbackGuideLayout.setVisibility(View.GONE);
                PackageUtils.showInfoDialog(getActivity());
                break;

            case R.id.iv_close:
                feedbackGuideLayout.setVisibility(View.GONE);
                ReportService.reportEvent("feedback_float_close");
                TraceHelper.recordEvent("feedback_float_close");
                AdEventTracker.recordFeedbackAction(false, "fdfc");
                EventLogger.mark("show_bottom_feedback_guide");
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_setting_feedback_guide), Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void reportInstallLoading() {
        // Reports how many items the batch added. When UserState.isSavedDateToday() is true, it
        // also sends the "_new" variants of the event.
        int installCountAfter = appList.size();
        try {
            JSONObject object = new JSONObject();
            object.put("added_apps", installCountAfter - installCountBefore);
            ReportService.reportEvent("install_loading_hp_show", object);
            TraceHelper.recordEvent("install_loading_hp_show");
            if (UserState.isSavedDateToday()) {
                ReportService.reportEvent("install_loading_hp_show_new", object);
                TraceHelper.recordEvent("install_loading_hp_show_new");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Bundle extras) {
        if (extras == null) {
            return;
        }
        String type = extras.getString(AppConstants.EXTRA_SHORTCUT_TYPE, "");
        if (type.equals(AppConstants.SHORTCUT_TYPE_ADD_APP)) {
            String pkg = extras.getString(AppConstants.EXTRA_SHORTCUT_PACKAGE, "");
            AppItem itemInfo = findAppItemByPackage(pkg);
            if (itemInfo == null) {
                return;
            }
            refreshAppItem(itemInfo);
            if (!TextUtils.isEmpty(pkg) && AppConfigManager.getInstance().hasInstallIcon(pkg))
                presenter.createShortcut(itemInfo);
        }
    }


    /**
     * Searches the first-page grid first and then each overflow page in order, returning the first
     * item whose package matches. Returns null for an empty name or a package not currently shown,
     * including locked ones.
     */
    public AppItem findAppItemByPackage(String packageName) {
        AppItem appItem = null;
        if (TextUtils.isEmpty(packageName)) {
            return appItem;
        }
        if (homeGridAdapter != null) {
            List<AppItem> gridItems = homeGridAdapter.getItems();
            for (int i = 0; i < gridItems.size(); i++) {
                if (!gridItems.isEmpty() && packageName.equals(gridItems.get(i).getPackageName())) {
                    appItem = gridItems.get(i);
                    return appItem;
                }
            }
        }
        for (int i = 0; i < pageAdapters.size(); i++) {
            HomeNewAppAdapter adapter = pageAdapters.get(i);
            for (int j = 0; j < adapter.getItems().size(); j++) {
                if (!adapter.getItems().isEmpty() && adapter.getItems().get(j).getPackageName().equals(packageName)) {
                    appItem = adapter.getItems().get(j);
                    return appItem;
                }
            }
        }

        return appItem;
    }

    /**
     * Notifies only the first adapter whose items contain info (by equals), and only for that
     * position. An item not shown causes no redraw.
     */
    public void refreshAppItem(AppItem info) {
        if (homeGridAdapter != null) {
            List<AppItem> gridItems = homeGridAdapter.getItems();
            if (!gridItems.isEmpty() && gridItems.contains(info)) {
                homeGridAdapter.notifyItemChanged(gridItems.indexOf(info));
                return;
            }

        }

        for (int i = 0; i < pageAdapters.size(); i++) {
            HomeNewAppAdapter adapter = pageAdapters.get(i);
            for (int j = 0; j < adapter.getItems().size(); j++) {
                if (!adapter.getItems().isEmpty() && adapter.getItems().contains(info)) {
                    adapter.notifyItemChanged(adapter.getItems().indexOf(info));
                    return;
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnStatusEvent(VpnInviteInfo event) {
        EsLog.e(TAG, "statusEventBus update state == " + event.getState());
        int status = event.getState();
        PlugAppItem item = (PlugAppItem) findAppItemByPackage("com.vpn.pkg");
        if (item != null) {
            item.setVpnStatus(status);
            refreshAppItem(item);
        }
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onReset() {
    }


}
