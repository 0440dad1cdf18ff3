/*
 * A dialog of running clones and a white-list section, built entirely in onCreate from
 * AppInfoHelper. needCleanUp chooses between an empty-state text and the clean button. Tapping
 * clean has the task adapter remove every row not on the white list, and the button is then
 * disabled so it acts only once. The white-list adapter gets the installed apps and its own copy
 * of the current white list.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.adapter.TaskListAdapter;
import com.pelvorix.vbox.main.home.adapter.WhiteListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The running clones with their memory, and the clones that can be put on the white list. The
 * clean button stops every clone that is not on the white list; a row's own button stops that
 * clone.
 */
public class SpeedUpDialog extends Dialog {
    private final Activity activity;
    /**
     * True when there are clones to clean; decides which of the empty text and the clean button is
     * visible.
     */
    private final boolean needCleanUp;
    private final List<String> runningApps;

    public SpeedUpDialog(Activity activity, boolean needCleanUp, List<String> runningApps) {
        super(activity, R.style.TransparentDialog);
        this.activity = activity;
        this.needCleanUp = needCleanUp;
        this.runningApps = runningApps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_speed_up);
        RecyclerView list = findViewById(R.id.speed_up_list);
        TextView empty = findViewById(R.id.speed_up_empty);
        TextView clean = findViewById(R.id.speed_up_clean);
        TaskListAdapter adapter = new TaskListAdapter(activity, list);
        // The running apps are read from AppInfoHelper once, when the dialog is created, and the
        // values of its map are copied into a new list. The list does not refresh while the dialog
        // is open.
        adapter.setTasks(new ArrayList<>(AppInfoHelper.getRunningApps(activity).values()));
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Exactly one of the empty text and the clean button is shown.
        empty.setVisibility(needCleanUp ? View.GONE : View.VISIBLE);
        clean.setVisibility(needCleanUp ? View.VISIBLE : View.GONE);
        clean.setOnClickListener(v -> {
            adapter.removeNonWhiteListed();
            // Disabled after one press so the clean cannot run twice.
            clean.setEnabled(false);
        });
        // Clones that are not white-listed yet, each with a button that adds it to the white list.
        RecyclerView whiteList = findViewById(R.id.speed_up_white_list);
        WhiteListAdapter whiteListAdapter = new WhiteListAdapter(activity, whiteList);
        whiteListAdapter.setItems(AppInfoHelper.getInstalledApps(activity));
        // The adapter gets its own list, copied from what AppInfoHelper.getWhiteList() returns.
        whiteListAdapter.setWhitelist(new ArrayList<>(AppInfoHelper.getWhiteList()));
        whiteList.setLayoutManager(new LinearLayoutManager(activity));
        whiteList.setAdapter(whiteListAdapter);
        findViewById(R.id.speed_up_close).setOnClickListener(v -> dismiss());
    }
}
