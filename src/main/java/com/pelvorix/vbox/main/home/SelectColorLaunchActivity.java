/*
 * Shows the theme entries (function type 1) from the VipMemberManager database in a three-column
 * grid, and opens the clone named in the intent with the chosen theme. A theme is used at once
 * when the user is subscribed or the theme is unlocked; otherwise a trial dialog offers sharing or
 * subscribing. Choosing to share sets the sharing flag, and the next onResume treats the return as
 * a finished share: it counts an unlock, unlocks the last clicked theme, reports the share and
 * reloads the grid. onCreate runs initDb before any onResume reads the database.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.helper.assistant.BundleHelper;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.db.exception.DBException;
import com.pelvorix.vbox.main.home.adapter.ColorModuleAdapter;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.models.AppInfoModel;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.home.repo.AppRepository;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour themes of a clone: an unlocked theme (or any theme for a subscriber) is chosen and the
 * clone opens with it; a locked one is tried for the trial days after sharing the app.
 */
public class SelectColorLaunchActivity extends EsActivity implements ColorModuleAdapter.OnItemClickListener {
    private static final String EXTRA_PACKAGE = "package";
    private static final String SOURCE = "color";
    /**
     * Function type of theme entries; modules of other types in the same table are filtered out.
     */
    private static final int THEME_TYPE = 1;

    private ColorModuleAdapter adapter;
    private String packageName;
    /**
     * Set just before the share sheet opens and consumed on the next onResume, so each share
     * unlocks at most once.
     */
    private boolean sharing;

    public static void start(Activity activity, String pkg) {
        Intent intent = new Intent(activity, SelectColorLaunchActivity.class);
        intent.putExtra(EXTRA_PACKAGE, pkg);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_color);
        packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_content)).setText(R.string.color_theme);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ColorModuleAdapter(this);
        adapter.setOnVipItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The database is prepared here, before loadThemes in onResume queries it.
        VipMemberManager.getInstance().initDb();
        VipMemberManager.getInstance().syncNetworkTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any return to this screen after a share was started counts as a share. The flag is
        // cleared first, so a later resume does not unlock again.
        if (sharing) {
            sharing = false;
            VipMemberManager.getInstance().incrementUnlockCount();
            // Relies on setLastClickName in onVipItemClick having named the theme to unlock.
            VipMemberManager.getInstance().unlockLastClicked();
            VipMemberManager.getInstance().reportShareSuccess(SOURCE);
        }
        // Runs on every resume, so a theme unlocked by sharing shows its new state.
        loadThemes();
    }

    private void loadThemes() {
        List<VipModule> themes = new ArrayList<>();
        try {
            for (VipModule module : VipMemberManager.getInstance().getVipDb().queryAll()) {
                if (module.getFunctionType() == THEME_TYPE) {
                    themes.add(module);
                }
            }
        } catch (DBException e) {
            // After a database error the grid is still refreshed, with whatever themes were read
            // before the failure, possibly none.
            e.printStackTrace();
        }
        adapter.setVipModules(themes);
    }

    @Override
    public void onVipItemClick(int index, VipModule vipModule) {
        // Subscribers can use every theme; the flag is read again on each tap.
        boolean subscribed = PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false);
        if (subscribed || vipModule.isUnlock()) {
            VipMemberManager.getInstance().setSelectedTheme(vipModule.getFunctionName());
            // Redraws every tile after the selection changes.
            adapter.notifyDataSetChanged();
            launchWithTheme(vipModule.getFunctionName());
            return;
        }
        // Remembered so that onResume can unlock this theme after the share.
        VipMemberManager.getInstance().setLastClickName(vipModule.getFunctionName());
        VipMemberManager.getInstance().reportTryDialogShow(vipModule, SOURCE);
        String text = getString(R.string.color_theme_trial, VipMemberManager.getInstance().getFreeDay());
        DialogUtils.getInstance().showVipDialog(this, text, new DialogUtils.EmptyDialogListener() {
            @Override
            public void onConfirm() {
                VipMemberManager.getInstance().reportTryDialogClick(vipModule, 1, SOURCE);
                // Set before the share starts, so that onResume sees the return to this activity.
                sharing = true;
                AppUtils.shareAppLink(SelectColorLaunchActivity.this);
            }

            @Override
            public void onSubscribe() {
                new VipUnlockDialog().show(getSupportFragmentManager(), "VipUnlockDialog");
            }
        });
    }

    private void launchWithTheme(String theme) {
        AppInfoModel model = AppRepository.getInstance().getAppModel(packageName);
        // With no clone of packageName there is nothing to open, so a toast asks the user to clone
        // the app first.
        if (model == null) {
            Toast.makeText(this, R.string.clone_app_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // Opens through LoadingActivity with a bundle made from 3 and the theme name.
        LoadingActivity.start(this, model, 0, false, BundleHelper.createBundle(3, theme));
    }

}
