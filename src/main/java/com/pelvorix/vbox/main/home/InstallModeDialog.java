/*
 * Full-screen dialog that lets the user pick one of two install modes, coded as 32 (clone) and 256
 * (ghost), for a list of apps passed in as a parcelable argument. onCreate reads the list, and
 * onCreateView and onStart set up a borderless window sized to the screen. onViewCreated wires the
 * option views to onClick and preselects the mode saved under the "installMode" preference.
 * Tapping OK hands the list and the chosen mode back to the host activity as its result, finishes
 * that activity, optionally saves the mode and logs the choice. Showing, confirming and pressing
 * back each send analytics events, plus extra "_new" events when UserState reports the saved date
 * is today.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.util.EventLogger;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserState;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements the key listener so onKey sees the back key, and the click listener so one onClick
 * serves every option view, the remember label, the close icon and OK.
 */
public class InstallModeDialog extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the app list and onCreate reads it back.
     */
    private static final String ARG_APP_LIST = "paramList";        //传入的app列表
    /**
     * Put unchanged into the result Intent and summarised by reportInstallMode, which treats null
     * as zero apps.
     */
    private ArrayList<ApkDataLite> selectedApps;
    /**
     * The selected state of cloneCheck and ghostCheck is the only record of the chosen mode, and
     * selectMode keeps exactly one of them selected.
     */
    private ImageView cloneCheck;
    private ImageView ghostCheck;
    private TextView cloneShortcut;
    private TextView ghostShortcut;
    private CheckBox rememberCheckBox;
    private TextView rememberText;
    private TextView okButton;
    /**
     * Guide overlay that stays visible only until the "guide_installstyle_btn" mark is set.
     */
    private RelativeLayout guideLayout;
    private ImageView closeButton;

    /**
     * The list travels in the arguments Bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static InstallModeDialog newInstance(ArrayList<ApkDataLite> param1) {
        InstallModeDialog fragment = new InstallModeDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_APP_LIST, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set through newInstance; without them getArguments() returns null and
        // this line throws.
        selectedApps = getArguments().getParcelableArrayList(ARG_APP_LIST);
        // The no-frame style, together with the transparent background set in onStart, leaves only
        // the inflated layout visible.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which is why
        // it is done here and not in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sends key events to onKey so that back presses can be logged.
        getDialog().setOnKeyListener(this);
        return inflater.inflate(R.layout.fragment_set_mode, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        //去除默认背景
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;

        // Width and height both come from AppUtils, so the window covers the whole screen instead
        // of wrapping its content.
        int height = AppUtils.getScreenHeight();
        int width = AppUtils.getScreenWidth();
        lp.height = height;
        lp.width = width;
        window.setAttributes(lp);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //title
        View titleView = view.findViewById(R.id.title_back);
        // The title-bar back button only dismisses. It sets no result and logs no event.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.title_content);
        textView.setText(R.string.set_mode_title);
        //prepare view
        cloneShortcut = (TextView) view.findViewById(R.id.fragment_set_mode_clone_shortcut);
        cloneCheck = (ImageView) view.findViewById(R.id.fragment_set_mode_clone_check);
        ghostShortcut = (TextView) view.findViewById(R.id.fragment_set_mode_ghost_shortcut);
        ghostCheck = (ImageView) view.findViewById(R.id.fragment_set_mode_ghost_check);
        rememberText = (TextView) view.findViewById(R.id.fragment_set_mode_remember);
        rememberCheckBox = (CheckBox) view.findViewById(R.id.fragment_set_mode_cb);
        okButton = (TextView) view.findViewById(R.id.fragment_set_mode_ok);
        guideLayout = (RelativeLayout) view.findViewById(R.id.rl_guide);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        //guide
        boolean hasShowGuide = EventLogger.isMarked("guide_installstyle_btn");
        if (!hasShowGuide) {
            guideLayout.setVisibility(View.VISIBLE);
        }

        //listener
        rememberCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setRememberTextColor(buttonView, isChecked);
        });
        rememberText.setOnClickListener(this);
        ghostShortcut.setOnClickListener(this);
        ghostCheck.setOnClickListener(this);
        cloneShortcut.setOnClickListener(this);
        cloneCheck.setOnClickListener(this);
        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // A missing preference defaults to 32, so clone is preselected. Any other stored value,
        // for example 256, selects ghost.
        selectMode(PreferenceHelper.getInstance().getInt("installMode", 32) == 32);
    }

    private void setRememberTextColor(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            rememberText.setTextColor(getResources().getColor(R.color.color_E6000000));
        } else {
            rememberText.setTextColor(getResources().getColor(R.color.color_99000000));
        }
    }

    @Override
    public void onClick(View view) {
        // Both the check icon and the label of an option select it, so each pair shares a case.
        switch (view.getId()) {
            case R.id.fragment_set_mode_clone_check:
            case R.id.fragment_set_mode_clone_shortcut:
                selectMode(true);
                break;
            case R.id.fragment_set_mode_ghost_check:
            case R.id.fragment_set_mode_ghost_shortcut:
                selectMode(false);
                break;
            case R.id.fragment_set_mode_remember:
                // Flipping the checkbox fires its checked-change listener, which recolors the
                // label.
                rememberCheckBox.setChecked(!rememberCheckBox.isChecked());
                EventLogger.mark("guide_installstyle_btn");
                break;

            case R.id.iv_close:
                // INVISIBLE hides the overlay but keeps its space in the layout.
                guideLayout.setVisibility(View.INVISIBLE);
                EventLogger.mark("guide_installstyle_btn");
                break;
            case R.id.fragment_set_mode_ok:
                ReportService.reportEvent("installstyle_dialog_click");
                TraceHelper.recordEvent("installstyle_dialog_click");
                if (UserState.isSavedDateToday()) {
                    ReportService.reportEvent("installstyle_dialog_click_new");
                    TraceHelper.recordEvent("installstyle_dialog_click_new");
                }
                EventLogger.mark("guide_installstyle_btn");
                // selectMode has already run in onViewCreated, so one option is selected by the
                // time OK can be tapped.
                if (cloneCheck.isSelected() || ghostCheck.isSelected()) {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("va.extra.APP_INFO_LIST", selectedApps);
                    // Clone maps to 32 and ghost to 256, the same codes that the preference and
                    // reportInstallMode use.
                    int mode = cloneCheck.isSelected() ? 32 : 256;
                    data.putExtra("installMode", mode);
                    // The result goes to the hosting activity, which is then finished. The dialog
                    // closes together with it rather than through dismiss().
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                    // The mode is saved only when remember is ticked, so the next onViewCreated
                    // preselects it. "showInstallMode" is marked at the same time.
                    if (rememberCheckBox.isChecked()) {
                        EventLogger.mark("showInstallMode");
                        PreferenceHelper.getInstance().put("installMode", mode);
                    }
                    // This still runs because finish() only schedules the teardown.
                    reportInstallMode(selectedApps, mode);
                }
                break;
        }
    }

    /**
     * Selects the check and label of one option and clears the other's, then marks OK selected so
     * it takes its selected look.
     */
    private void selectMode(boolean isClone) {
        if (isClone) {
            cloneCheck.setSelected(true);
            cloneShortcut.setSelected(true);
            ghostCheck.setSelected(false);
            ghostShortcut.setSelected(false);
        } else {
            cloneCheck.setSelected(false);
            cloneShortcut.setSelected(false);
            ghostCheck.setSelected(true);
            ghostShortcut.setSelected(true);
        }
        okButton.setSelected(true);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        ReportService.reportEvent("installstyle_dialog_show");
        TraceHelper.recordEvent("installstyle_dialog_show");
        if (UserState.isSavedDateToday()) {
            ReportService.reportEvent("installstyle_dialog_show_new");
            TraceHelper.recordEvent("installstyle_dialog_show_new");
        }
        AdEventTracker.recordFeedbackAction(false, "inds");
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ReportService.reportEvent("installstyle_dialog_back");
            TraceHelper.recordEvent("installstyle_dialog_back");
            if (UserState.isSavedDateToday()) {
                ReportService.reportEvent("installstyle_dialog_back_new");
                TraceHelper.recordEvent("installstyle_dialog_back_new");
            }
            dismiss();
        }
        return false;
    }

    /**
     * Builds a JSON payload with the app count, the mode name and the package names, each followed
     * by a semicolon. For example, apps a and b in mode 256 give app_num 2, installstyle "ghost"
     * and pkgname "a;b;". An unknown mode leaves modeName empty, so installstyle and pkgname are
     * both left out.
     */
    private void reportInstallMode(ArrayList<ApkDataLite> apps, int mode) {
        JSONObject params;
        String pkgNames = "";
        String modeName = "";
        int count = 0;
        try {
            params = new JSONObject();
            if (mode == 256) {
                modeName = "ghost";
            } else if (mode == 32) {
                modeName = "clone";
            }
            // A null or empty list leaves count at 0 and pkgNames empty.
            if (apps != null && apps.size() > 0) {
                count = apps.size();
                for (ApkDataLite app : apps) {
                    pkgNames += app.packageName + ";";
                }
            }

            //  app_num 表示传入的app个数
            params.put("app_num", count);
            if (!TextUtils.isEmpty(modeName))
                params.put("installstyle", modeName);
            if (!TextUtils.isEmpty(modeName))
                params.put("pkgname", pkgNames);
            AdEventTracker.recordFeedbackAction(false, "inlc" + "|" + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
