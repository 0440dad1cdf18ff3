/*
 * Bottom-anchored dialog where the user sets a custom display name and picks one of a fixed set of
 * icons for one package. Arguments from the list fragment supply the package, the original label
 * and a saved icon resource, but a name already stored in AppConfigManager takes precedence in the
 * input field. The icon choice is held both as an index into iconIds and as its resource value,
 * and the select listener keeps the two in step. Save passes the entered name and the index to
 * savePrivacyInfo. Reset deletes the stored entry and restores the original label.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.adapter.PrivacyIconAdapter;
import com.pelvorix.vbox.main.home.control.AppConfigManager;
import com.pelvorix.vbox.main.util.UserState;
import com.pelvorix.vbox.main.widgets.MaxLengthWatcher;
import com.bellevo.ui.statistics.ReportService;

import com.pelvorix.vbox.main.util.EventLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * description: 防查重DialogFragment
 */
public class PrivacyInstallDialog extends DialogFragment implements View.OnClickListener {
    private RelativeLayout closeLayout;
    private LinearLayout appNameLayout;
    private RecyclerView iconList;
    private TextView resetButton;
    private TextView saveButton;
    private EditText nameInput;
    private PrivacyIconAdapter iconAdapter;
    /**
     * Limit handed to MaxLengthWatcher for the name field.
     */
    private final int maxNameLength=50;
    private String currentName="";
    /**
     * Label from the arguments; reset puts the input back to it.
     */
    private String originalName = "";
    private String packageName = "";
    /**
     * Fixed icon choices. Save stores a position in this array rather than a resource id, so
     * reordering it changes the meaning of entries already saved.
     */
    private int[] iconIds = {R.drawable.icon_wifi, R.drawable.icon_compass, R.drawable.icon_game_speed, R.drawable.icon_file, R.drawable.icon_weather, R.drawable.icon_radio, R.drawable.icon_sound_recorder, R.drawable.icon_record, R.drawable.icon_calculator, R.drawable.icon_speed};
    // -1表示不存在
    private int selectedIconValue = 0;
    /**
     * A value of -1 means no icon is chosen, and selectedIconValue is 0 in that case.
     */
    private int selectedIconIndex = -1;
    private CountDownTimer countDownTimer;
    /**
     * Stays -1 only when no arguments bundle arrives; a bundle without the icon key makes getInt
     * return 0.
     */
    private int iconIdArg=-1;
    /**
     * EventLogger key recording that the shortcut tip step has run.
     */
    private String shortcutKey = "CLEAR_SHORT_CUT";



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the dialog's content is set, which is why the window is
        // configured ahead of inflation.
        Window window = getDialog().getWindow();
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        window.setBackgroundDrawableResource(R.color.color_FFFFFF);
        // 对话框放置在底部
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 设置动画
        window.getAttributes().windowAnimations = R.style.BottomToTopAnim;
        // MATCH_PARENT width with bottom gravity stretches the dialog across the bottom edge of
        // the screen.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 设置dialog宽度为屏幕的宽度
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        View contentView = inflater.inflate(R.layout.dialog_privacy_install, container);
        // Must run before initViews, which reads packageName and iconIdArg.
        readArguments();
        initViews(contentView);
        reportDialogShown();
        return contentView;
    }

    /**
     * Any failure here, including JSON errors, is swallowed so that reporting cannot stop the
     * dialog from showing.
     */
    private void reportDialogShown() {
        try {
            JSONObject attr = new JSONObject();
            attr.put("pkg", packageName);
            ReportService.reportEvent("privacy_dialog_show", attr);
        } catch (Exception e) {

        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            currentName = bundle.getString(AppConstants.APPNAME_KEY, "");
            originalName = currentName;
            packageName = bundle.getString(AppConstants.PACKAGE_KEY, "");
            // No default is given, so an absent key yields 0.
            iconIdArg = bundle.getInt(AppConstants.ICON_ID_KEY);
        }
    }

    private void initViews(@NonNull View contentView) {
        closeLayout = (RelativeLayout) contentView.findViewById(R.id.dialog_close);
        closeLayout.setOnClickListener(this);
        iconList = (RecyclerView) contentView.findViewById(R.id.recycle_app_icon);
        appNameLayout = (LinearLayout) contentView.findViewById(R.id.ll_app_name);
        resetButton = (TextView) contentView.findViewById(R.id.privacy_reset);
        resetButton.setOnClickListener(this);
        saveButton = (TextView) contentView.findViewById(R.id.privacy_save);
        saveButton.setOnClickListener(this);
        nameInput = (EditText) contentView.findViewById(R.id.et_input_appname);
        // A name saved earlier for this package wins over the argument label; otherwise the
        // argument label is shown.
        String appName = AppConfigManager.getInstance().getInstallName(packageName);
        if(!TextUtils.isEmpty(appName)) {
            nameInput.setText(appName);
            currentName = appName;
        }else {
            nameInput.setText(currentName);
        }
        // 设置icon选择列表
        iconAdapter = new PrivacyIconAdapter(getActivity());
        // Five icons per row, so the ten icons make two rows.
        iconList.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        iconList.setAdapter(iconAdapter);

        // Maps the saved resource id back to its position. If no entry matches, as with iconIdArg
        // 0, the index stays -1 and the adapter marks nothing.
        if(iconIdArg != -1) {
            for (int i = 0; i < iconIds.length; i++) {
                if(iconIds[i] == iconIdArg) {
                    selectedIconIndex = i;
                }
            }
            if(selectedIconIndex != -1) {
                selectedIconValue = iconIds[selectedIconIndex];
            }
            iconAdapter.setSelected(selectedIconIndex);
        }

        loadIcons();
        setupListeners();
    }

    private void loadIcons() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < iconIds.length; i++) {
            ids.add(iconIds[i]);
        }
        iconAdapter.setIcons(ids);
    }

    private void setupListeners() {
        // Caps the input at 50 characters, with the max_count_limit string as the watcher's
        // message.
        MaxLengthWatcher maxLengthWatcher = new MaxLengthWatcher(getActivity(), nameInput, maxNameLength, getActivity().getString(R.string.max_count_limit));
        nameInput.addTextChangedListener(maxLengthWatcher);
        iconAdapter.setOnIconSelectListener(new PrivacyIconAdapter.OnIconSelectListener() {
            @Override
            public void onIconSelected(int value, int position) {
                // Tapping the selected icon again clears the choice, and tapping another moves it.
                // For example, with index 3 selected, tapping 3 gives index -1 and value 0, while
                // tapping 7 gives index 7 and value iconIds[7]. The value argument is not used;
                // the value is always taken from iconIds.
                if(selectedIconIndex == position) {
                    selectedIconIndex = -1;
                    iconAdapter.setSelected(-1);
                }else {
                    selectedIconIndex = position;
                    iconAdapter.setSelected(selectedIconIndex);
                }
                if(selectedIconIndex == -1) {
                    selectedIconValue = 0;
                }else {
                    selectedIconValue = iconIds[selectedIconIndex];
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                getDialog().dismiss();
                break;
            case R.id.privacy_reset:
                // Deletes the stored entry at once, without waiting for save, so closing
                // afterwards leaves the app with no custom name or icon.
                AppConfigManager.getInstance().removePrivacyEntry(packageName);
                nameInput.setText(originalName);
                iconAdapter.setSelected(-1);
                selectedIconIndex = -1;
                selectedIconValue = 0;
                break;
            case R.id.privacy_save:
                // The tip check and mark run before validation, so a rejected empty name still
                // uses up the one-time tip.
                showShortcutTipIfNeeded();
                currentName = nameInput.getText().toString();
                if(TextUtils.isEmpty(currentName)) {
                    Toast.makeText(getActivity(), R.string.not_empty_input_privacy, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes the index, or -1 when no icon is picked, not the resource id.
                AppConfigManager.getInstance().savePrivacyInfo(packageName, currentName, selectedIconIndex);
                getDialog().dismiss();
                try {
                    JSONObject attr = new JSONObject();
                    attr.put("pkg", packageName);
                    ReportService.reportEvent("privacy_btn_save", attr);
                } catch (Exception e) {

                }
                break;
        }
    }
    /**
     * 非新用户且未记录过时显示快捷方式提示
     */
    private void showShortcutTipIfNeeded() {
        // The tip shows only for users not flagged as new, and only while the key is unmarked. The
        // mark is written in every case, so a user who is new now never sees the tip later.
        if (!UserState.isNewUserBySystem(getActivity()) &&
                !EventLogger.isMarked(shortcutKey)) {
            showCountdownToast(6000, getActivity().getResources().getString(R.string.shortcut_tip_msg));
        }
        EventLogger.mark(shortcutKey);
    }

    private void showCountdownToast(int duration, String msg) {
        // Built on the application context rather than the dialog's activity.
        final Toast baseToast = Toast.makeText(ESApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        // Showing a short toast on every tick keeps the message up for about the whole duration;
        // 6000 ms gives roughly six show calls, and onFinish cancels the toast.
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                baseToast.show();
            }

            @Override
            public void onFinish() {
                baseToast.cancel();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the repeating timer if the dialog is destroyed before it finishes; the toast
        // already showing runs out its own short duration.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }
}
