/*
 * Builds a searchable list from the PackageInfo list in its arguments. The user ticks entries, and
 * the ticked ones go back to the host activity together with the apps given through setAddedApps.
 * onViewCreated loads every icon into allApps once, wires the list, the add button and the text
 * box, then runs an empty search so every app shows. Each search replaces the adapter's rows and
 * clears the ticked set, so a selection never survives a change of query. addPicked either defers
 * to InstallModeDialog, or sets RESULT_OK with the app list and the stored install mode and
 * finishes the activity.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.adapter.SearchAdapter;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppItem2;
import com.pelvorix.vbox.main.home.repo.AppListHelper;
import com.pelvorix.vbox.main.util.EventLogger;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The picker's search page: filters the outside apps by name. Its add button hands the picked
 * apps, with those already added on the list page, back like the list page does; until the user
 * has chosen to remember a mode, InstallModeDialog asks for it first.
 */
public class SearchFragment extends Fragment {
    private static final String ARG_PACKAGES = "packages";
    private static final String ARG_FROM = "from";

    /**
     * Every app from the arguments, with its icon already loaded; filled once in onViewCreated and
     * afterwards only read by search.
     */
    private final List<ApkData> allApps = new ArrayList<>();
    /**
     * Apps ticked among the current results; it holds each item at most once because a second
     * click removes it, and every search empties it.
     */
    private final List<ApkData> picked = new ArrayList<>();
    /**
     * Apps passed in through setAddedApps; addPicked always puts them ahead of the ticked ones.
     */
    private final List<ApkData> addedApps = new ArrayList<>();
    private SearchAdapter adapter;
    private TextView addButton;

    public static SearchFragment newInstance(ArrayList<PackageInfo> packages, String from) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PACKAGES, packages);
        args.putString(ARG_FROM, from);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing package list leaves allApps empty, so the list shows no rows.
        List<PackageInfo> packages = getArguments().getParcelableArrayList(ARG_PACKAGES);
        PackageManager pm = getActivity().getPackageManager();
        if (packages != null) {
            for (ApkData app : AppListHelper.toApkData(getActivity(), packages, false)) {
                // Icons are loaded here once per app, so later filtering never reloads them.
                app.icon = app.packageInfo.applicationInfo.loadIcon(pm);
                allApps.add(app);
            }
        }
        RecyclerView list = view.findViewById(R.id.search_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SearchAdapter(getActivity());
        // Toggles the item: remove returns false when the item was not ticked, and then it is
        // added. The button is enabled only while at least one app is ticked.
        adapter.setItemClickListener((item, position) -> {
            if (!picked.remove(item)) {
                picked.add(item);
            }
            addButton.setEnabled(!picked.isEmpty());
        });
        list.setAdapter(adapter);
        addButton = view.findViewById(R.id.search_add);
        addButton.setEnabled(false);
        addButton.setOnClickListener(v -> addPicked());
        EditText input = view.findViewById(R.id.search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // Shows the full list; this must come after addButton is found, because search disables
        // it.
        search("");
    }

    /**
     * Replaces any earlier list and keeps only ApkData entries, dropping other AppItem2 kinds. It
     * touches no views, so it works before or after the view exists.
     */
    public void setAddedApps(List<AppItem2> apps) {
        addedApps.clear();
        for (AppItem2 app : apps) {
            if (app instanceof ApkData) {
                addedApps.add((ApkData) app);
            }
        }
    }

    private void search(String query) {
        // ENGLISH lowercasing keeps matching independent of the device locale. Example: " Chat "
        // becomes "chat", which matches labels "WeChat" and "Chatter"; an all-space query trims to
        // empty and matches every app.
        String key = query.trim().toLowerCase(Locale.ENGLISH);
        List<ApkData> result = new ArrayList<>();
        for (ApkData app : allApps) {
            if (TextUtils.isEmpty(key) || String.valueOf(app.label).toLowerCase(Locale.ENGLISH).contains(key)) {
                result.add(app);
            }
        }
        // The shown rows have changed, so the ticks are dropped and the button goes back to
        // disabled to match.
        picked.clear();
        addButton.setEnabled(false);
        adapter.setItems(result);
    }

    private void addPicked() {
        // Already-added apps come first, then the ticked ones, each passed on as an ApkDataLite
        // with true as its third argument.
        ArrayList<ApkDataLite> apps = new ArrayList<>();
        for (ApkData app : addedApps) {
            apps.add(new ApkDataLite(app.packageName, app.apkPath, true));
        }
        for (ApkData app : picked) {
            apps.add(new ApkDataLite(app.packageName, app.apkPath, true));
        }
        // Until the "showInstallMode" mark is set, the list goes to InstallModeDialog and the
        // method stops here, leaving the activity open.
        if (!EventLogger.isMarked("showInstallMode")) {
            InstallModeDialog.newInstance(apps).show(getFragmentManager(), "install_mode");
            return;
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", apps);
        // The install mode saved in preferences, or 32 when none is stored.
        result.putExtra("installMode", PreferenceHelper.getInstance().getInt("installMode", 32));
        // The list and the mode go back as RESULT_OK to whatever started the activity, which then
        // closes.
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }
}
