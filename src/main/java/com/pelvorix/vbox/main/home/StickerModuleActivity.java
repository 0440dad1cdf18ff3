/*
 * Screen for a clone's sticker module: it reads the package from the intent, and its open button
 * starts that clone through LoadingActivity with a launch bundle of type 4. Both onCreate and the
 * open button check the "accept_grant_author" preference and show WelcomeDialog instead while it
 * is false, so the clone never opens without it. onNewIntent swaps in the new package, so a reused
 * instance opens the latest clone.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.helper.assistant.BundleHelper;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.models.AppInfoModel;
import com.pelvorix.vbox.main.home.repo.AppRepository;
import com.pelvorix.vbox.main.util.PreferenceHelper;

/**
 * The sticker module of a clone: asks for the sticker consent (WelcomeDialog) until it is given,
 * then opens the clone with the sticker module.
 */
public class StickerModuleActivity extends EsActivity {
    private static final String EXTRA_PACKAGE = "package";
    private static final int STICKER_TYPE = 4;

    private String packageName;

    public static void start(Context context, String pkg) {
        Intent intent = new Intent(context, StickerModuleActivity.class);
        intent.putExtra(EXTRA_PACKAGE, pkg);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_module);
        packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_content)).setText(R.string.magic_sticker);
        findViewById(R.id.sticker_open).setOnClickListener(v -> openClone());
        // The dialog shows as soon as the screen opens; openClone checks again because the user
        // may close it without agreeing.
        if (!hasConsent()) {
            WelcomeDialog.show(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the new package.
        setIntent(intent);
        packageName = intent.getStringExtra(EXTRA_PACKAGE);
    }

    private boolean hasConsent() {
        return PreferenceHelper.getInstance().getBoolean("accept_grant_author", false);
    }

    private void openClone() {
        if (!hasConsent()) {
            WelcomeDialog.show(this);
            return;
        }
        AppInfoModel model = AppRepository.getInstance().getAppModel(packageName);
        // There is no clone of the package yet, so the user is told and the screen stays.
        if (model == null) {
            Toast.makeText(this, R.string.clone_app_first, Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingActivity.start(this, model, 0, false, BundleHelper.createLaunchBundle(STICKER_TYPE));
    }
}
