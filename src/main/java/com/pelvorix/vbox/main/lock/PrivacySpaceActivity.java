/*
 * Lets the user pick installed apps to put under the app lock, then hands the picks to
 * PrivacySpaceTowActivity. onResume shows a spinner and loads outside apps through AppListHelper.
 * The first visit, tracked by the LOCK_RECOMMEND_SHOW preference, lists only recommended apps and
 * preselects VipManager's chosen ones; later visits list every app not already locked. Both
 * builders fill appList in the loader callback, sort it with the newest update first and post
 * SPAN_COUNT to the main-thread handler, which hides the spinner and gives the list to the
 * adapter.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.home.repo.AppListHelper;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.StatusBarUtil;
import com.pelvorix.vbox.main.widgets.CommonLoadingView;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySpaceActivity extends EsActivity implements View.OnClickListener {
    private final static int REQUEST_NONE = 0;
    private final static int VIEW_TYPE_LIST = 1;
    /**
     * Used only as the message code for "list ready", not as a column count; the grid has four
     * columns.
     */
    private final static int SPAN_COUNT = 17;

    /**
     * toggleListMode flips this between REQUEST_NONE and VIEW_TYPE_LIST, and onCreate calls it
     * once, so the adapter starts in VIEW_TYPE_LIST.
     */
    private int listMode = REQUEST_NONE;

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private TextView addButton;
    private TextView cancelButton;
    private CommonLoadingView loadingView;
    private AppListHelper appLoader;
    private AppSelectAdapter adapter = null;
    /**
     * Shared by both builders and handed to the adapter; each load clears it before refilling it.
     */
    private List<PrivacyAppItem> appList = new ArrayList<>();
    private PackageManager packageManager;
    /**
     * Filled only in the add branch, which also leaves the screen, so the cancel path passes it on
     * empty.
     */
    private ArrayList<ApkDataLite> selectedApps = new ArrayList<>();

    /**
     * Bound to the main looper, so the RecyclerView and adapter are touched on the UI thread
     * whichever thread posts the message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SPAN_COUNT) {
                hideLoading();
                recyclerView.setAdapter(adapter);
                adapter.updateItems(appList, false);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_space);

        StatusBarUtil.setStatusBar(this, false, R.drawable.shape_gradient_title);

        packageManager = getPackageManager();

        initViews();
        setupListeners();
        toggleListMode();

        // onCreate runs before onResume stores the flag, so the tag is "recommend" only on the
        // first visit.
        String recommendTag = PreferenceHelper.getInstance().getBoolean("LOCK_RECOMMEND_SHOW", false) ? "" : "recommend";
        ReportService.reportEvent("private_add_page_show", recommendTag);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        addButton = (TextView) findViewById(R.id.btn_add);
        cancelButton = (TextView) findViewById(R.id.btn_cancle);
        loadingView = (CommonLoadingView) findViewById(R.id.fragment_list_app_progressbar);

        findViewById(R.id.title_back).setOnClickListener(this::onBackClicked);
        ((TextView) findViewById(R.id.title_content)).setText(getResources().getString(R.string.add_application));

        adapter = new AppSelectAdapter(this);
        gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1,
                1, getResources().getColor(R.color.gray_dim), true));
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * The locked set, the recommend list and the choose list are read before the async load
     * starts, and the callback works on those copies.
     */
    private void loadInstalledAppsFromHome() {
        appList.clear();

        appLoader = new AppListHelper(this);

        Set<String> lockedSet = AppLockSharePreferences.getInstance().getLockedPkgs();

        List<String> recommends = VipManager.getPrivateBoxRecList();
        List<String> chooses = VipManager.getPrivateBoxChooseList();

        appLoader.loadAllOutsideApps().done((res) -> {
            buildRecommendList(recommends, lockedSet, chooses, res);
        });
    }

    private void buildRecommendList(List<String> recommends,
                                    Set<String> lockedSet,
                                    List<String> chooses,
                                    List<PackageInfo> res) {
        // 已安装
        for (int i = 0; i < res.size(); i++) {

            PackageInfo packageInfo = res.get(i);

            String pkg = res.get(i).packageName;
            // Only recommended packages are kept, and packages already in the locked set are
            // skipped.
            if (!recommends.contains(pkg)) {
                continue;
            }

            if (lockedSet.contains(pkg)) {
                // 已添加的忽略
                continue;
            }

            PrivacyAppItem appEntity = new PrivacyAppItem();
            appEntity.setPackageName(pkg);
            appEntity.setTitle(String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager)));
            appEntity.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
            // Packages on VipManager's choose list start out selected.
            if (chooses.contains(pkg)) {
                appEntity.setSelected(true);
            }
            appEntity.setTimestamp(packageInfo.lastUpdateTime);

            // Apps that AppListHelper marks hidden, and the clone's own package, are left out even
            // when recommended.
            if (AppListHelper.isHidden(packageInfo) || isSelfPackage(packageInfo)) {
                // 忽略自己
                continue;
            }

            appList.add(appEntity);
        }

        // Sorts by lastUpdateTime with the newest first: with times 200 and 100 the difference is
        // positive, the comparator returns -1, and 200 comes first.
        Collections.sort(appList, (file1, file2) -> {
            if (file1.getTimestamp() - file2.getTimestamp() > 0) {
                return -1;
            } else if (file1.getTimestamp() - file2.getTimestamp() == 0) {
                return 0;
            }
            return 1;
        });

        // Hands the finished list to the UI thread, where the spinner hides and the adapter gets
        // appList.
        uiHandler.sendEmptyMessage(SPAN_COUNT);

    }

    /**
     * True only for a non-null info whose package name is non-empty and equals
     * ProxyConfig.CLONE_PACKAGE.
     */
    private boolean isSelfPackage(PackageInfo info) {
        return info != null && !TextUtils.isEmpty(info.packageName) && (info.packageName.equals(ProxyConfig.CLONE_PACKAGE));
    }

    private void loadInstalledApps() {
        appList.clear();

        appLoader = new AppListHelper(this);

        Set<String> lockedSet = AppLockSharePreferences.getInstance().getLockedPkgs();

        appLoader.loadAllOutsideApps().done((res) -> {
            buildAvailableList(lockedSet, res);
        });
    }

    /**
     * On later visits every outside app is offered, none preselected. A package is skipped only
     * when it is both locked and installed for user 0 according to LibAppPluginOps, so a locked
     * package missing there is offered again.
     */
    private void buildAvailableList(Set<String> lockedSet, List<PackageInfo> res) {
        // 已安装
        for (int i = 0; i < res.size(); i++) {

            PackageInfo packageInfo = res.get(i);

            String pkg = res.get(i).packageName;

            boolean isAppInstalledAsUser = LibAppPluginOps.isAppInstalledAsUser(0, pkg);
            if (lockedSet.contains(pkg) && isAppInstalledAsUser) {
                // 已添加的忽略
                continue;
            }

            PrivacyAppItem appEntity = new PrivacyAppItem();
            appEntity.setPackageName(pkg);
            appEntity.setPackageName(pkg);
            appEntity.setTitle(String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager)));
            appEntity.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
            appEntity.setTimestamp(packageInfo.lastUpdateTime);

            if (AppListHelper.isHidden(packageInfo) || isSelfPackage(packageInfo)) {
                // 忽略自己
                continue;
            }

            appList.add(appEntity);
        }

        Collections.sort(appList, (file1, file2) -> {
            if (file1.getTimestamp() - file2.getTimestamp() > 0) {
                return -1;
            } else if (file1.getTimestamp() - file2.getTimestamp() == 0) {
                return 0;
            }
            return 1;
        });

        uiHandler.sendEmptyMessage(SPAN_COUNT);

    }

    private void setupListeners() {
        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        adapter.setItemClickListener(new AppSelectAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position, List<PrivacyAppItem> items) {
                // Flips the tapped item's selection and redraws the whole grid.
                PrivacyAppItem item = items.get(position);
                if (!item.isSelected()) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    private void toggleListMode() {
        listMode = (listMode == REQUEST_NONE) ? VIEW_TYPE_LIST : REQUEST_NONE;
        adapter.setSelectMode(listMode);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is read before it is written, and it is stored right after the first load
        // starts, so every later resume uses the full list even if that first load has not
        // finished.
        boolean showed = PreferenceHelper.getInstance().getBoolean("LOCK_RECOMMEND_SHOW", false);
        showLoading();
        if (showed) {
            loadInstalledApps();

        } else {
            loadInstalledAppsFromHome();
            PreferenceHelper.getInstance().putBoolean("LOCK_RECOMMEND_SHOW", true);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add) {
            ReportService.reportEvent("private_add_page_add_click");

            List<PrivacyAppItem> itemsAdd = adapter.getItems();
            int count = 0;
            for (int i = 0; i < itemsAdd.size(); i++) {
                PrivacyAppItem item = itemsAdd.get(i);
                // For each selected item the package is added to the lock list and reported. Its
                // outside PackageInfo is then fetched with flags 0, and the package name and
                // sourceDir go into selectedApps.
                if (item.isSelected()) {
                    count++;
                    addAppToPrivacy(item.getPackageName());
                    PackageInfo pk = LibAppPluginOps.getOutsidePackageInfo(item.getPackageName(), 0);
                    selectedApps.add(new ApkDataLite(pk.packageName,pk.applicationInfo.sourceDir, true));
                }
            }

            // With nothing selected, a toast is shown and the screen stays open.
            if (count <= 0) {
                Toast.makeText(this, "请选择应用", Toast.LENGTH_SHORT).show();
            } else {
                // The broadcast goes out only when at least one app was added, before the next
                // screen opens.
                Intent intent = new Intent(AppConstants.PLUG_UPDATE_ACTION);
                sendBroadcast(intent);
                openNextStep();
            }
        } else if (id == R.id.btn_cancle) {
            // Cancel skips locking and moves on with the empty selectedApps list.
            openNextStep();
        }
    }

    private void addAppToPrivacy(String pkg) {
        AppLockSharePreferences sharePreferences = AppLockSharePreferences.getInstance();
        // An empty or null package name is neither locked nor reported.
        if (!TextUtils.isEmpty(pkg)) {
            sharePreferences.addLockedPkg(pkg);
            reportAppEvent("private_add_app", pkg);
        }
    }

    /**
     * Reports the event with a JSON object holding the package under "pkg"; a JSONException from
     * put is only printed.
     */
    private void reportAppEvent(String event, String pkg) {
        JSONObject object = new JSONObject();
        try {
            object.put("pkg", pkg);
            ReportService.reportEvent(event, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openNextStep() {
        Intent intent = new Intent(this, PrivacySpaceTowActivity.class);
        // The next screen reads the selected apps under this extra key; this activity then
        // finishes so that Back does not return here.
        intent.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", selectedApps);
        startActivity(intent);
        finish();
    }

    public void showLoading() {
        // Shown at each resume until the handler's list-ready message hides it.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnim();
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopAnim();
    }
}
