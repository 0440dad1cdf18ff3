/*
 * Backs the home-screen grid: each AppItem in one shared list becomes a row, and each row's look
 * comes from the item's concrete type. The rows are the add tile, recommended and advert entries,
 * feature modules, the privacy entry and installed apps. Taps are routed to an AppActionListener
 * or to other activities. A per-row menu and a confirm dialog lead to shortcut creation or
 * uninstall. Floating guide bubbles, driven by ModuleConfigManager and EventLogger marks, are
 * attached to rows once layout has happened. The constructor registers a broadcast receiver and
 * posts no work, while release() unregisters it and cancels the handler runnables, so the two
 * calls must be paired. The persisted row order is kept in the "HOME_APP_INDEX" preferences.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.util.EventLogger;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.ListAppActivity;
import com.pelvorix.vbox.main.home.PrivacyInstallActivity;
import com.pelvorix.vbox.main.home.SelectColorLaunchActivity;
import com.pelvorix.vbox.main.home.StickerModuleActivity;
import com.pelvorix.vbox.main.home.control.AppConfigManager;
import com.pelvorix.vbox.main.home.manager.AdvertManager;
import com.pelvorix.vbox.main.home.manager.ModuleConfigManager;
import com.pelvorix.vbox.main.home.manager.AppRecommendManager;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.AdvertItem;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.AppItemInfo;
import com.pelvorix.vbox.main.home.models.HotItem;
import com.pelvorix.vbox.main.home.models.ModuleItem;
import com.pelvorix.vbox.main.home.models.PrivacyItem;
import com.pelvorix.vbox.main.util.AbTest;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.AnimationHelper;
import com.pelvorix.vbox.main.util.AppUtils;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.main.util.DialogUtils;
import com.pelvorix.vbox.main.util.PackageUtils;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.UserState;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the displayed list, the three guide-popup slots and the add-tile animation state. Every
 * list change must be followed by a notify call (directly or through scheduleRefresh) for the grid
 * to match it.
 */
public class HomeAppAdapter extends RecyclerView.Adapter<HomeAppAdapter.AppViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list object itself once setApps runs, because no copy is made. getApps hands
     * the same object back, so outside edits only show after a notify.
     */
    private List<AppItem> apps = new ArrayList<>();

    /**
     * The latest bubble built by createGuidePopup; building a new one dismisses this one first, so
     * at most one such bubble is tracked at a time.
     */
    private PopupWindow guidePopup;
    /**
     * Set from createGuidePopup's return value, so it points at the same window as guidePopup at
     * creation time; dismissPopups and release clear it.
     */
    private PopupWindow primaryPopup;
    private PopupWindow secondaryPopup;
    private boolean guideShown;
    /**
     * Set by the second receiver action and consumed by the next non-primary bubble, which then
     * shows the open-apps text and resets the flag.
     */
    private boolean pendingOpenHint;
    protected RecyclerView recyclerView;

    /**
     * The frame animation shown on the add tile. It is assigned in bindItem before
     * animateAddIconRunnable is first posted, and the runnable restarts it.
     */
    private AnimationDrawable addIconAnimation;

    private AppActionListener listener;
    /**
     * Counts the add-icon animation plays; bindItem sets it to 1 and animateAddIconRunnable stops
     * at 2 or 3 depending on list size.
     */
    private int guideRepeatCount = 0;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the adapter has to be
     * built on a thread that has one, normally the main thread.
     */
    public Handler handler = new Handler();

    /**
     * Returns 0 for the add tile and 1 for everything else; createItemViewHolder ignores the type,
     * so both inflate the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        AppItem app = apps.get(position);
        if (app instanceof AddAppItem) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Both actions copy the list out and back in, which leaves contents and order unchanged, and
     * then trigger a full rebind through scheduleRefresh. The rebind re-runs the position-1 guide
     * logic in bindItem. The second action also arms pendingOpenHint, so the next secondary bubble
     * shows the open-apps wording.
     */
    private BroadcastReceiver guideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.vbox.addplus.guide.should.show".equals(intent.getAction())) {
                List<AppItem> tempList = new ArrayList<>();
                if (apps != null && apps.size() > 0) {
                    for (AppItem app : apps) {
                        tempList.add(app);
                    }
                    apps.clear();
                    apps.addAll(tempList);
                }
                scheduleRefresh();
            } else if ("com.vbox.default.app.launch.guide.should.show".equals(intent.getAction())) {
                pendingOpenHint = true;
                List<AppItem> tempList = new ArrayList<>();
                if (apps != null && apps.size() > 0) {
                    for (AppItem app : apps) {
                        tempList.add(app);
                    }
                    apps.clear();
                    apps.addAll(tempList);
                }
                scheduleRefresh();
            }
        }
    };

    /**
     * Registers guideReceiver on the activity at once; release() must be called before the
     * activity goes away, or Android reports the receiver as leaked.
     */
    public HomeAppAdapter(Activity activity, RecyclerView recyclerView) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.recyclerView = recyclerView;

        IntentFilter intentFilter = new IntentFilter("com.vbox.addplus.guide.should.show");
        intentFilter.addAction("com.vbox.default.app.launch.guide.should.show");
        activity.registerReceiver(guideReceiver, intentFilter);
    }

    /**
     * Puts the new item at index 1 so index 0 (normally the add tile) stays first, after dropping
     * any entry with the same package. For the hard-coded package the four module tiles are also
     * dropped by label and re-inserted right after it. Example: [Add, X] becomes [Add, P, Dark,
     * Gold, Color, Sticker, X]; with an empty list the result is [P, Dark, Gold, Color, Sticker].
     * Every listed item must have a non-null label for the label checks.
     */
    public void addApp(AppItem app) {
        if (app.getPackageName() != null && app.getPackageName().equals("com.whatsapp")) {
            List<AppItem> itemsToRemove = new ArrayList<>();
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).getLabel().equals("Gold Mode")
                        || apps.get(i).getLabel().equals("Dark Mode")
                        || apps.get(i).getLabel().equals("Color Mode")
                        || apps.get(i).getLabel().equals("Magic Sticker")) {
                    itemsToRemove.add(apps.get(i));
                }
                if (apps.get(i).getPackageName() != null && apps.get(i).getPackageName().equals(app.getPackageName())) {
                    itemsToRemove.add(apps.get(i));
                }
            }
            apps.removeAll(itemsToRemove);
            // Each insert reads the size left by the previous one, so the ternaries pick index
            // 0..4 when the list started empty and 1..5 otherwise.
            apps.add(apps.size() == 0 ? 0 : 1, app);
            apps.add(apps.size() == 1 ? 1 : 2, AppRecommendManager.getInstance().getDarkModeItem());
            apps.add(apps.size() == 2 ? 2 : 3, AppRecommendManager.getInstance().getGoldModeItem());
            apps.add(apps.size() == 3 ? 3 : 4, AppRecommendManager.getInstance().getColorModeItem());
            apps.add(apps.size() == 4 ? 4 : 5, AppRecommendManager.getInstance().getStickerItem());
        } else {
            List<AppItem> itemsToRemove = new ArrayList<>();
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).getPackageName() != null && apps.get(i).getPackageName().equals(app.getPackageName())) {
                    itemsToRemove.add(apps.get(i));
                }
            }
            apps.removeAll(itemsToRemove);
            apps.add(apps.size() == 0 ? 0 : 1, app);
        }
        // Refresh is scheduled rather than immediate, while the new positions are written to
        // preferences right away.
        scheduleRefresh();
        saveAppIndex();
    }

    /**
     * Uses List.set, so an out-of-range position throws; only that single row is rebound.
     */
    public void replaceApp(int position, AppItem newApp) {
        apps.set(position, newApp);
        notifyItemChanged(position);
    }

    /**
     * Removes the item itself, plus the four module tiles when it is the hard-coded package.
     * removeAll drops every element equal to any collected one. The item's package must be
     * non-null because equals is called on it.
     */
    public void removeApp(AppItem appItem) {
        List<AppItem> itemsToRemove = new ArrayList<>();
        itemsToRemove.add(appItem);
        if (appItem.getPackageName().equals("com.whatsapp")) {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).getLabel() != null && apps.get(i).getLabel().equals("Dark Mode")) {
                    itemsToRemove.add(apps.get(i));
                }
                if (apps.get(i).getLabel() != null && apps.get(i).getLabel().equals("Gold Mode")) {
                    itemsToRemove.add(apps.get(i));
                }
                if (apps.get(i).getLabel() != null && apps.get(i).getLabel().equals("Color Mode")) {
                    itemsToRemove.add(apps.get(i));
                }
                if (apps.get(i).getLabel() != null && apps.get(i).getLabel().equals("Magic Sticker")) {
                    itemsToRemove.add(apps.get(i));
                }
            }
        }
        // A full rebind happens only when something was actually removed; the stored index is
        // updated either way.
        boolean removed = apps.removeAll(itemsToRemove);
        if (removed) {
            notifyDataSetChanged();
        }
        // The removed package's saved index is deleted before the remaining positions are
        // rewritten, so its old slot is not left behind under its key.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("HOME_APP_INDEX", Activity.MODE_PRIVATE);
        sharedPreferences.edit().remove(appItem.getPackageName()).apply();
        saveAppIndex();
    }

    public AppViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_home_app, parent, false);
        return new AppViewHolder(itemView);
    }

    /**
     * Binds one row in four stages: guide handling, icon and name, click listeners, then
     * type-specific styling. The add-tile animation and long-press drag are set up last.
     */
    public void bindItem(AppViewHolder holder, int position) {
        final AppItem app = apps.get(position);

        // Guides are tied to the second row only when there is more than one item; binding any
        // other row dismisses every guide popup.
        if (position == 1 && apps.size() > 1) {
            boolean showPrimaryGuide = ModuleConfigManager.getInstance().isCurrentGuide(AppConstants.ADD_APP_GUIDE);
            if (showPrimaryGuide) {
                dismissPopups();
                // A module or advert in the second row cannot carry the launch guide, so the
                // bubble goes on the row after it instead.
                if (app instanceof ModuleItem || app instanceof AdvertItem) {
                    showNextPopupWhenLaidOut(app, position);
                } else {
                    showPopupWhenLaidOut(holder, app, false);
                    EventLogger.mark("launch_app_pop_has_showed");
                }

            }
        } else {
            dismissPopups();
        }
        holder.shortcutGuide.setVisibility(View.GONE);
        // A resource id from AppConfigManager overrides the item's own icon; 0 means none is
        // configured and the fallback drawable is used.
        int resId = AppConfigManager.getInstance().getIconResId(app.getPackageName());
        // Items with these special labels show darkIcon and hide icon; only the default branch
        // shows the regular icon and hides darkIcon.
        if (app.getPackageName() != null && app.getLabel().equals("Dark Mode")) {
            holder.icon.setVisibility(View.GONE);
            holder.darkIcon.setVisibility(View.VISIBLE);
            if (resId != 0) {
                holder.darkIcon.setImageResource(resId);
            } else {
                holder.darkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_whatsapp_dark));
            }
        } else if (app.getPackageName() != null && app.getLabel().equals("Gold Mode")) {
            holder.icon.setVisibility(View.GONE);
            holder.darkIcon.setVisibility(View.VISIBLE);
            if (resId != 0) {
                holder.darkIcon.setImageResource(resId);
            } else {
                holder.darkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_whatsapp_gold));
            }
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            if (app.getPackageName() != null && app.getLabel().equals("WhatsApp")) {
                holder.icon.setVisibility(View.GONE);
                holder.darkIcon.setVisibility(View.VISIBLE);
                if (resId != 0) {
                    holder.darkIcon.setImageResource(resId);
                } else {
                    holder.darkIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_whatsapp_normal));
                }
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.darkIcon.setVisibility(View.GONE);
                if (resId != 0) {
                    holder.icon.setImageResource(resId);
                } else {
                    holder.icon.setImageDrawable(app.getIcon());
                }
            }
        }
        // A configured install name takes priority over the item label; an empty or null name
        // falls back to the label.
        String appName = AppConfigManager.getInstance().getInstallName(app.getPackageName());
        if (!TextUtils.isEmpty(appName)) {
            holder.nameText.setText(appName);
        } else {
            holder.nameText.setText(app.getLabel());
        }

        // Installs the click, long-click and menu listeners. The itemView long-click set here is
        // replaced by the drag listener at the end of this method, while iconArea keeps the hint
        // listener.
        bindClickListeners(holder, app, position);

        boolean isAddApp = app instanceof AddAppItem;
        if (isAddApp) {
            holder.iconArea.setBackgroundResource(R.drawable.img_addapp);
            holder.label.setVisibility(View.GONE);
            holder.menu.setVisibility(View.GONE);
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.color_73a1ff));
            holder.redPoint.setVisibility(View.GONE);
        } else if (app instanceof HotItem) {
            holder.label.setVisibility(View.VISIBLE);
            holder.menu.setVisibility(View.VISIBLE);
            holder.label.setImageResource(R.drawable.icon_type_hot);
            holder.iconArea.setBackgroundResource(R.drawable.img_desk_appbg_blue);
            holder.redPoint.setVisibility(View.GONE);
        } else if (app instanceof AppItemInfo) {
            holder.label.setVisibility(View.GONE);
            holder.iconArea.setBackgroundResource(R.drawable.img_desk_appbg_blue);
            holder.redPoint.setVisibility(View.VISIBLE);
            holder.redPoint.setImageResource(R.drawable.hint_red_point);
        } else if (app instanceof AdvertItem) {
            holder.label.setImageResource(R.drawable.icon_type_hot);
            holder.redPoint.setVisibility(View.GONE);
            holder.icon.setImageDrawable(app.getIcon());
            holder.nameText.setText(app.getLabel());
        } else if (app instanceof ModuleItem) {
            holder.label.setVisibility(View.VISIBLE);
            holder.redPoint.setVisibility(View.GONE);
            ModuleItem moduleItem = (ModuleItem) app;
            if (moduleItem.isSkin) {
                holder.label.setImageResource(R.drawable.icon_skin);
                holder.menu.setVisibility(View.VISIBLE);
            } else {
                holder.menu.setVisibility(View.GONE);
                holder.label.setImageResource(R.drawable.icon_type_hot);
            }

            // sortOrder 3 gets the VIP label and background. sortOrder 4 hides both menu and
            // label. Any other order uses the blue background with the label visible.
            if (moduleItem.sortOrder == 3 || moduleItem.sortOrder == 4) {
                if (moduleItem.sortOrder == 3) {
                    holder.label.setImageResource(R.drawable.icon_type_vip);
                    holder.iconArea.setBackgroundResource(R.drawable.vip_icon_bg);
                } else {
                    holder.menu.setVisibility(View.GONE);
                    holder.label.setVisibility(View.GONE);
                }
            } else {
                holder.iconArea.setBackground(activity.getResources().getDrawable(R.drawable.img_desk_appbg_blue));
                holder.label.setVisibility(View.VISIBLE);
            }
            // The sticker red dot appears only for the "Magic Sticker" module while its newApp
            // flag is set; onAppClick clears that flag.
            if (moduleItem.newApp && moduleItem.getLabel().equals("Magic Sticker")) {
                holder.stickerRedGuide.setVisibility(View.VISIBLE);
            } else {
                holder.stickerRedGuide.setVisibility(View.GONE);
            }

            // The Dark and Gold bubbles need three things at once: the matching guide is current,
            // the label matches, and the user counts as new by system state.
            if (ModuleConfigManager.getInstance().isCurrentGuide(AppConstants.DARK_GUIDE) && (moduleItem.getLabel().equals("Dark Mode")) && UserState.isNewUserBySystem(activity)) {
                showPopupWhenLaidOut(holder, app, false);
            }

            if (ModuleConfigManager.getInstance().isCurrentGuide(AppConstants.GOLD_GUIDE) && (moduleItem.getLabel().equals("Gold Mode")) && UserState.isNewUserBySystem(activity)) {
                showPopupWhenLaidOut(holder, app, false);
            }
        } else if (app instanceof PrivacyItem) {
            holder.menu.setVisibility(View.GONE);
            holder.label.setImageResource(R.drawable.icon_privacy_mark);
        } else {
            holder.label.setVisibility(View.VISIBLE);
            boolean showCreateShortGuide = ModuleConfigManager.getInstance().isCurrentGuide(AppConstants.CREATE_SHORTCUT_GUIDE);
            if (showCreateShortGuide) {
                String fileName = activity.getSharedPreferences("showguide_result", Activity.MODE_PRIVATE).getString("shortcut_name", "");
                if (!TextUtils.isEmpty(fileName) && fileName.equals(app.getPackageName()) && !app.getLabel().equals("Dark Mode")) {
                    holder.shortcutGuide.setVisibility(View.VISIBLE);
                }
            }
            // Install flag bit 32 switches the corner label to the clone icon. It also selects the
            // remove-shortcut wording and the "clone" report value elsewhere.
            if (BitUtils.hasFlag(app.getInstallFlags(), 32)) {
                holder.label.setImageResource(R.drawable.icon_type_clone);
                holder.iconArea.setBackgroundResource(R.drawable.img_desk_appbg_blue);
            } else {
                holder.label.setImageResource(R.drawable.icon_type_green);
                holder.iconArea.setBackgroundResource(R.drawable.img_desk_appbg_blue);
            }
            holder.iconArea.setVisibility(View.VISIBLE);
            holder.menu.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(activity.getResources().getColor(R.color.color_black_alpha_60));
            if (app.isNew()) {
                holder.redPoint.setVisibility(View.VISIBLE);
                holder.redPoint.setImageResource(R.drawable.red_point);
            } else {
                holder.redPoint.setVisibility(View.GONE);
            }
        }

        // The add-icon animation runs only when the add tile is the sole item and the A/B mode is
        // "A". getTestMode must not return null here.
        if (isAddApp) {
            if (apps.size() == 1 && AbTest.getTestMode().equals("A")) {
                PreferenceHelper.getInstance().put("app_add_icon_show", false);
                holder.iconArea.setVisibility(View.INVISIBLE);
                holder.addIconAnimationBg.setVisibility(View.VISIBLE);
                addIconAnimation = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.add_icon_animation);
                holder.addIconAnimationLayout.setBackgroundDrawable(addIconAnimation);
                // Stopping before starting makes the frame animation restart from its first frame
                // even if it was already running.
                addIconAnimation.stop();
                addIconAnimation.start();
                guideRepeatCount = 1;
                // Starts the replay loop traced at animateAddIconRunnable; each bind that reaches
                // this point posts another copy.
                handler.postDelayed(animateAddIconRunnable, 2000);
            }
        }

        if (app instanceof ModuleItem && app.getPackageName().equals("com.whatsapp.sticker") && app.isNew()) {
            AnimationHelper.getInstance().playFrameAnimation(activity, R.drawable.icon_sticker_animation, 3, holder.icon);
        }
        // Replaces the itemView long-click set in bindClickListeners. It installs a DragListener
        // on the row, starts a drag with no clip data, and plays haptic feedback. Returning true
        // consumes the press, so no click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public boolean onLongClick(View v) {
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                DragListener myDragEventListener = new DragListener();
                holder.itemView.setOnDragListener(myDragEventListener) ;
                // startDragAndDrop exists from API 24 (N); older devices use the deprecated
                // startDrag with the same arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.itemView.startDragAndDrop(null, shadowBuilder, null, 0);
                } else {
                    holder.itemView.startDrag(null, shadowBuilder, null, 0);
                }
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                return true;
            }
        });
    }

    /**
     * The lambdas capture the bind-time position, which stays correct only until the list changes
     * and the row is rebound.
     */
    private void bindClickListeners(AppViewHolder holder, final AppItem app, final int position) {
        View.OnClickListener clickListener = view -> onAppClick(app, position, view);
        holder.itemView.setOnClickListener(clickListener);
        holder.iconArea.setOnClickListener(clickListener);
        View.OnLongClickListener longClickListener = view -> showLongClickHint(view);
        holder.itemView.setOnLongClickListener(longClickListener);
        holder.iconArea.setOnLongClickListener(longClickListener);
        holder.menu.setOnClickListener(view -> onMenuClick(holder, position, app, view));
    }


    /**
     * Dispatches a tap by item type. Most branches also record EventLogger marks and send the next
     * guide broadcast in the chain. Launches go through the listener and do nothing when none is
     * set. The one exception is the add tile, which opens ListAppActivity directly.
     */
    private void onAppClick(AppItem app, int position, View view) {
        if (app instanceof AddAppItem) {
            // The feedback guide is broadcast only on the first add-tile tap, because the mark is
            // checked before it is set two lines down.
            boolean feedbackGuideShown = EventLogger.isMarked("show_add_plus_newuser_guide");
            if (!feedbackGuideShown) {
                activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
            }
            EventLogger.mark("show_add_plus_newuser_guide");
            guideShown = false;
            ReportService.reportEvent("addapp_plus_click");
            TraceHelper.recordEvent("addapp_plus_click");
            AdEventTracker.recordFeedbackAction(false, "adplc");
            ListAppActivity.start(activity, "addapp_dialog_from_add");
        } else if (app instanceof HotItem || app instanceof AppItemInfo) {
            EventLogger.mark("show_launch_app_newuser_guide");
            if (secondaryPopup != null && secondaryPopup.isShowing()) {
                secondaryPopup.dismiss();
            }
            if (listener != null) {

                // With the engine enabled, launch needs either checkX32Exist or a matching runtime
                // for the package. With it disabled, only a matching runtime allows launch.
                // Otherwise the install-engine dialog opens.
                if (LibAppPluginOps.engineEnabled()) {
                    if (LibAppPluginOps.checkX32Exist() || LibAppPluginOps.hasSameRuntime(app.getPackageName())) {
                        listener.onLaunch(position, app);
                    } else {
                        AppUtils.showInstallEngineDialog(activity);
                        ReportService.reportEvent("64engine_show_guide");
                        // The tapped package and position are saved for a later launch only until
                        // "64apk_install_listen" is marked, which createGuidePopup does when it
                        // builds a primary bubble.
                        if (!EventLogger.isMarked("64apk_install_listen")) {
                            PreferenceHelper.getInstance().put("click_start_64apk_NAME", app.getPackageName());
                            PreferenceHelper.getInstance().put("click_start_64apk_position", position);
                        }
                    }
                } else {
                    if (!LibAppPluginOps.hasSameRuntime(app.getPackageName())) {
                        AppUtils.showInstallEngineDialog(activity);
                        ReportService.reportEvent("64engine_show_guide");
                        if (!EventLogger.isMarked("64apk_install_listen")) {
                            PreferenceHelper.getInstance().put("click_start_64apk_NAME", app.getPackageName());
                            PreferenceHelper.getInstance().put("click_start_64apk_position", position);
                        }
                    } else {
                        listener.onLaunch(position, app);
                    }
                }
            }

            dismissPopups();
            EventLogger.mark("have_launched_app");
            // Guide chain: if the add-plus guide hasn't been marked, this adapter's own receiver
            // gets the add-plus broadcast and rebinds. Otherwise the bottom feedback guide is
            // requested if that one is still unmarked.
            boolean addPlusGuideShown = EventLogger.isMarked("show_add_plus_newuser_guide");
            if (!addPlusGuideShown) {
                activity.sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
            } else {
                boolean bottomFeedbackGuideShown = EventLogger.isMarked("show_bottom_feedback_guide");
                if (!bottomFeedbackGuideShown) {
                    activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                }
            }
        } else if (app instanceof ModuleItem) {
            EventLogger.mark("FIRST_SHOW_DARK_MNODULE");
            dismissPopups();
            ModuleItem moduleItem = (ModuleItem) app;
            // sortOrder 3 opens the colour launcher and sortOrder 4 the sticker screen; both are
            // opened for the hard-coded package.
            if (moduleItem.getSortOrder() == 3) {
                ReportService.reportEvent("color_module_home_click");
                SelectColorLaunchActivity.start(activity, "com.whatsapp");
            } else if (moduleItem.getSortOrder() == 4) {
                ReportService.reportEvent("icon_magic_sticker_click");
                StickerModuleActivity.start(activity, "com.whatsapp");
                // Ends with newApp false; the row is then rebound at the captured position so the
                // sticker red dot disappears.
                moduleItem.newApp = true;
                moduleItem.newApp = false;
                PreferenceHelper.getInstance().put("KEY_SHOW_STICKER_GUIDE", false);
                notifyItemChanged(position);
            } else {
                if (listener != null) {
                    // Skin modules apply directly through onApplySkin. Other modules launch under
                    // the same engine and runtime rules as recommended apps, checked against the
                    // hard-coded package. The guide marks are set only when the launch goes ahead.
                    if (moduleItem.isSkin) {
                        listener.onApplySkin(position, app);
                        EventLogger.mark("show_dark_skin_newuser_guide");
                        PreferenceHelper.getInstance().put("show_dark_module_guide", false);
                    } else {
                        if (LibAppPluginOps.engineEnabled()) {
                            if (LibAppPluginOps.checkX32Exist() || LibAppPluginOps.hasSameRuntime("com.whatsapp")) {
                                listener.onLaunch(position, app);
                                EventLogger.mark("show_dark_skin_newuser_guide");
                                PreferenceHelper.getInstance().put("show_dark_module_guide", false);
                            } else {
                                AppUtils.showInstallEngineDialog(activity);
                            }
                        } else {
                            if (LibAppPluginOps.hasSameRuntime("com.whatsapp")) {
                                listener.onLaunch(position, app);
                                EventLogger.mark("show_dark_skin_newuser_guide");
                                PreferenceHelper.getInstance().put("show_dark_module_guide", false);
                            } else {
                                AppUtils.showInstallEngineDialog(activity);
                            }
                        }
                    }
                }

            }
        } else if (app instanceof AdvertItem) {
            DialogUtils.getInstance().showAdvertDialog(activity, app.getPackageName());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pkg", app.getPackageName());
                ReportService.reportEvent("advert_icon_click", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (app instanceof PrivacyItem) {
            Intent intent = new Intent(activity, PrivacyInstallActivity.class);
            activity.startActivity(intent);
            ReportService.reportEvent("privacy_icon_click");
        } else {
            if (listener != null) {
                EventLogger.mark("show_launch_app_newuser_guide");
                if (secondaryPopup != null && secondaryPopup.isShowing()) {
                    secondaryPopup.dismiss();
                }
                listener.onApplySkin(position, app);
                EventLogger.mark("have_launched_app");
                boolean addPlusGuideShown = EventLogger.isMarked("show_add_plus_newuser_guide");
                if (!addPlusGuideShown) {
                    activity.sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
                } else {
                    boolean bottomFeedbackGuideShown = EventLogger.isMarked("show_bottom_feedback_guide");
                    if (!bottomFeedbackGuideShown) {
                        activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                    }
                }
            }
        }
    }

    /**
     * Writing 2 puts the counter at the limit checked in showAppMenu, so the long-click hint row
     * is not shown in later menus. Returning true consumes the press.
     */
    private static boolean showLongClickHint(View view) {
        PreferenceHelper.getInstance().put("longclick_guide_show_times", 2);
        return true;
    }

    private void onMenuClick(AppViewHolder holder, int position, AppItem app, View view) {
        showAppMenu(holder, position, app);
    }

    /**
     * Builds a fresh menu popup on each tap and reports the tap even for the add tile, which then
     * returns without a menu.
     */
    private void showAppMenu(final AppViewHolder holder, final int position, final AppItem app) {
        ReportService.reportEvent("appicon_more_click");
        if (app instanceof AddAppItem) {
            return;
        }
        final PopupWindow popupWindow = new PopupWindow(activity);
        View popupWindowView = View.inflate(activity, R.layout.popupwindow_app, null);
        popupWindow.setContentView(popupWindowView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(25f);
        }

        TextView itemShortCut = (TextView) popupWindowView.findViewById(R.id.item_shortcut);
        TextView itemDelete = (TextView) popupWindowView.findViewById(R.id.item_delete);
        TextView itemAction = (TextView) popupWindowView.findViewById(R.id.item_phone_action);
        TextView itemLongClickGuide = (TextView) popupWindowView.findViewById(R.id.item_longclick_guide);
        ImageView shortCutGuide = (ImageView) popupWindowView.findViewById(R.id.item_short_guide);

        itemAction.setVisibility(View.GONE);

        // The hint row shows while the stored count is below 2 and increments it: counts 0 and 1
        // show it and save 1 and 2, and from then on it stays hidden.
        int iSshow = PreferenceHelper.getInstance().getInt("longclick_guide_show_times", 0);
        if (iSshow < 2) {
            itemLongClickGuide.setVisibility(View.VISIBLE);
            PreferenceHelper.getInstance().put("longclick_guide_show_times", iSshow + 1);
        } else {
            itemLongClickGuide.setVisibility(View.GONE);
        }
        boolean showShortCutGuide = ModuleConfigManager.getInstance().isCurrentGuide(AppConstants.CREATE_SHORTCUT_GUIDE);
        if (showShortCutGuide) {
            String fileName = activity.getSharedPreferences("showguide_result", Activity.MODE_PRIVATE).getString("shortcut_name", "");
            if (!TextUtils.isEmpty(fileName) && fileName.equals(app.getPackageName())) {
                shortCutGuide.setVisibility(View.VISIBLE);
            }
        }
        PackageUtils.isPackageInstalled(activity, app.getPackageName());
        int installStyle = app.getInstallFlags();
        // Delete wording by type: bit 32 gives remove-shortcut, recommended and advert items give
        // plain delete and lose the shortcut entry, and other items give remove-from-parallel.
        // Modules then hide delete entirely.
        if (BitUtils.hasFlag(installStyle, 32)) {
            itemDelete.setText(R.string.remove_shortcut);
        } else if (app instanceof HotItem || app instanceof AppItemInfo || app instanceof AdvertItem) {
            itemDelete.setText(R.string.delete);
            itemShortCut.setVisibility(View.GONE);
        } else {
            itemDelete.setText(R.string.remove_from_parallel);
        }

        if (app instanceof ModuleItem) {
            itemDelete.setVisibility(View.GONE);
            itemLongClickGuide.setVisibility(View.GONE);
        }

        itemShortCut.setOnClickListener(view -> onShortcutClick(popupWindow, position, app, view));
        itemDelete.setOnClickListener(view -> onDeleteClick(popupWindow, app, position, installStyle, view));
        // Any exception from showing the popup is ignored, so when it cannot be anchored the menu
        // just does not appear.
        try {
            popupWindow.showAsDropDown(holder.menu);
        } catch (Exception e) {
        }
    }

    /**
     * Requires a listener, since onCreateShortcut is called without a null check. The
     * create-shortcut guide is advanced before the shortcut is requested.
     */
    private void onShortcutClick(PopupWindow popupWindow, int position, AppItem app, View view) {
        popupWindow.dismiss();
        ModuleConfigManager.getInstance().advanceGuideWithList(AppConstants.CREATE_SHORTCUT_GUIDE, apps);
        listener.onCreateShortcut(position, app);
        // When the shortcut was made for the package saved as "shortcut_name", the guide is marked
        // done. Its row is rebound by looking up the current index rather than trusting the
        // captured position.
        if (activity.getSharedPreferences("showguide_result",
                Activity.MODE_PRIVATE).getString("shortcut_name", "").equals(app.getPackageName())) {
            EventLogger.mark("create_short_guide");
            PreferenceHelper.getInstance().put("show_create_shortcut_guide", false);
            int index = apps.indexOf(app);
            notifyItemChanged(index);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("package_name", app.getPackageName());
            ReportService.reportEvent("shortcut_add", jsonObject);
            TraceHelper.recordEvent("shortcut_add");
            AdEventTracker.recordFeedbackAction(false, "shca");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The confirm text is the recommended-item variant for recommended and advert items. The
     * uninstall happens only when the dialog's delete button is pressed.
     */
    private void onDeleteClick(PopupWindow popupWindow, AppItem app, int position, int installStyle, View view) {
        popupWindow.dismiss();
        String message = activity.getString(R.string.uninstall_confirm_msg);

        if (app instanceof HotItem || app instanceof AppItemInfo || app instanceof AdvertItem) {
            message = activity.getString(R.string.uninstall_confirm_msg_recommend);
            if (app instanceof AdvertItem) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pkg", app.getPackageName());
                    ReportService.reportEvent("advert_icon_more_delete_click", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        showConfirmDialog(message, () -> performUninstall(position, app, installStyle));
        // The "uninstall_double_alert" event is reported when the dialog opens, not when the user
        // confirms.
        try {
            String str = BitUtils.hasFlag(installStyle, 32) ? "clone" : "ghost";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("installstyle", str);
            ReportService.reportEvent("uninstall_double_alert", jsonObject);
            TraceHelper.recordEvent("uninstall_double_alert");
            AdEventTracker.recordFeedbackAction(false, "unta");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not change apps itself; the listener receives the item and its bind-time position and
     * must be set. Adverts are also recorded as deleted in AdvertManager. The reported event
     * depends on flag bit 32.
     */
    private void performUninstall(int position, AppItem app, int installStyle) {
        listener.onUninstall(position, app);

        if (app instanceof AdvertItem) {
            AdvertManager.getInstance().addDeletedPkg(app.getPackageName());
            EventLogger.mark("ADICON_SHOW_INHOME");
        }

        if (BitUtils.hasFlag(installStyle, 32)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("eventValue", "delete");
                jsonObject.put("package_name", app.getPackageName());
                ReportService.reportEvent("shortcut_delete", jsonObject);
                TraceHelper.recordEvent("shortcut_delete");
                AdEventTracker.recordFeedbackAction(false, "shcd");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("eventValue", "unistall");
                jsonObject.put("package_name", app.getPackageName());
                ReportService.reportEvent("uninstall_parallel", jsonObject);
                TraceHelper.recordEvent("uninstall_parallel");
                AdEventTracker.recordFeedbackAction(false, "unp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Cancel only closes the dialog. Delete runs the action first and closes second, so an
     * exception thrown by the action leaves the dialog open.
     */
    private void showConfirmDialog(String msg, Runnable action) {
        final Dialog dialog = new Dialog(activity, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_delete_confirm);

        TextView negativeButton = (TextView) dialog.findViewById(R.id.dialog_btn_cancle);
        negativeButton.setText(activity.getString(R.string.cancel).toUpperCase());
        negativeButton.setOnClickListener(view -> dismissDialog(dialog, view));

        TextView positiveButton = (TextView) dialog.findViewById(R.id.dialog_btn_delete);
        positiveButton.setText(activity.getString(R.string.delete).toUpperCase());
        positiveButton.setOnClickListener(view -> runAndDismiss(action, dialog, view));

        TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
        content.setText(msg);

        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void runAndDismiss(Runnable action, Dialog dialog, View view) {
        action.run();
        dialog.dismiss();
    }

    /**
     * Defers bubble creation to a global-layout callback. While the RecyclerView's measured height
     * is 0 the listener stays registered and retries on each layout. Each call adds its own
     * listener, and createGuidePopup dismisses the prior bubble, so the last one created wins.
     */
    private boolean showPopupWhenLaidOut(final AppViewHolder holder, final AppItem app, final boolean showPrimaryPopup) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View v = recyclerView;
                int viewHeight = v.getMeasuredHeight();
                EsLog.d("onGlobalLayout", "recyclerView.getMeasuredHeight() = " + viewHeight);
                if (viewHeight > 0) {
                    if (showPrimaryPopup) {
                        primaryPopup = createGuidePopup(holder, app, true);
                    } else {
                        secondaryPopup = createGuidePopup(holder, app, false);
                    }
                    activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        return true;
    }

    /**
     * Unlike showPopupWhenLaidOut, this listener removes itself after the first layout whatever
     * the outcome. When the next row has no holder by then, no bubble is shown and none is
     * retried.
     */
    private boolean showNextPopupWhenLaidOut(final AppItem app, final int position) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                AppViewHolder nextHolder = (AppViewHolder) recyclerView.findViewHolderForAdapterPosition(position + 1);
                View v = recyclerView;
                int viewHeight = v.getMeasuredHeight();
                EsLog.d("onGlobalLayout", "recyclerView.getMeasuredHeight() = " + viewHeight);
                // the next item may not be laid out yet
                if (viewHeight > 0 && (position + 1) < apps.size() && nextHolder != null) {
                    secondaryPopup = createGuidePopup(nextHolder, apps.get(position + 1), false);
                }
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        return true;
    }

    /**
     * Replaces any tracked bubble, sets the text by role, and wires the close button to record
     * which guide was dismissed. It shows the bubble only when the row is partly visible, and
     * returns the window in every case so callers can store it.
     */
    private PopupWindow createGuidePopup(final AppViewHolder holder, final AppItem app, boolean showPrimaryPopup) {
        if (guidePopup != null) {
            guidePopup.dismiss();
            guidePopup = null;
        }
        guidePopup = new PopupWindow(activity);

        View popupWindowView = View.inflate(activity, R.layout.layout_down_popwindow, null);

        RelativeLayout rlPopBg = (RelativeLayout) popupWindowView.findViewById(R.id.rl_pop_bg);
        TextView tvGuideText = (TextView) popupWindowView.findViewById(R.id.tv_guide_text);
        // Building a primary bubble marks "64apk_install_listen", which stops onAppClick from
        // saving pending launch details from then on.
        if (showPrimaryPopup) {
            if (!EventLogger.isMarked("64apk_install_listen")) {
                EventLogger.mark("64apk_install_listen");
            }
            tvGuideText.setText(R.string.click_to_start_app);
        } else {
            // Text priority: a pending open hint first, then the Dark or Gold module wording by
            // label, and otherwise the generic open-apps text.
            if (pendingOpenHint) {
                pendingOpenHint = false;
                tvGuideText.setText(activity.getResources().getString(R.string.click_to_open_vapps));
            } else {
                if (app.getLabel().equals("Dark Mode")){
                    tvGuideText.setText(activity.getResources().getString(R.string.dark_module_experience));
                }else if (app.getLabel().equals("Gold Mode")){
                    tvGuideText.setText(R.string.gold_module_experience);
                }else {
                    tvGuideText.setText(activity.getResources().getString(R.string.click_to_open_vapps));
                }
            }
        }
        guidePopup.setContentView(popupWindowView);
        guidePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        guidePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A non-null background drawable is set on the popup, matching the white ColorDrawable set
        // on the menu popup in showAppMenu.
        guidePopup.setBackgroundDrawable(new BitmapDrawable());

        ImageView imageView = (ImageView) popupWindowView.findViewById(R.id.iv_close);
        // Closing records a mark that depends on the item type and continues the same broadcast
        // chain used by taps. It then advances whatever guide is current, passing the list.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePopup.dismiss();
                if (app instanceof AddAppItem) {
                    activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                    EventLogger.mark("show_add_plus_newuser_guide");
                } else if (app instanceof ModuleItem) {
                    EventLogger.mark("show_dark_skin_newuser_guide");
                    PreferenceHelper.getInstance().put("show_dark_module_guide", false);
                } else {
                    EventLogger.mark("show_launch_app_newuser_guide");
                    boolean addPlusGuideShown = EventLogger.isMarked("show_add_plus_newuser_guide");
                    if (!addPlusGuideShown) {
                        activity.sendBroadcast(new Intent("com.vbox.addplus.guide.should.show"));
                    } else {
                        boolean bottomFeedbackGuideShown = EventLogger.isMarked("show_bottom_feedback_guide");
                        if (!bottomFeedbackGuideShown) {
                            activity.sendBroadcast(new Intent("com.vbox.feedback.guide.should.show"));
                        }
                    }
                }
                String s = ModuleConfigManager.getInstance().getCurrentGuide();
                ModuleConfigManager.getInstance().advanceGuideWithList(s, apps);
            }
        });

        View v = holder.itemView;
        Rect rect = new Rect();
        rect.top = 0;
        // getLocalVisibleRect returns false when no part of the row is on screen; such a bubble is
        // returned unshown.
        boolean childVisible = v.getLocalVisibleRect(rect);
        if (activity == null || activity.isFinishing()
                || activity.isDestroyed() || v == null || !childVisible) {
            return guidePopup;
        }
        // Both sides anchor at offset 0,0; the choice only swaps the bubble background between the
        // right-pointing and upward art.
        boolean showRight = AppUtils.isPopupShowRight(v, guidePopup.getContentView());
        if (showRight) {
            rlPopBg.setBackgroundResource(R.drawable.popup_right);
            try {
                guidePopup.showAsDropDown(v, 0, 0);
            } catch (Exception e) {
            }
        } else {
            rlPopBg.setBackgroundResource(R.drawable.popup_up);
            try {
                guidePopup.showAsDropDown(v, 0, 0);
            } catch (Exception e) {
            }
        }
        return guidePopup;

    }

    /**
     * Returns the live list, not a copy, so changes made through it need a notify from the caller.
     */
    public List<AppItem> getApps() {
        return apps;
    }

    @Override
    public int getItemCount() {
        // Null-safe because setApps may store a null list, in which case the grid shows no rows.
        return apps == null ? 0 : apps.size();
    }

    /**
     * Stores the list by reference. If the launch-guide popup was already shown in an earlier
     * session it sets guideShown, then rebinds everything.
     */
    public void setApps(List<AppItem> apps) {
        this.apps = apps;
        boolean lunchAppDialogHasShowed = EventLogger.isMarked("launch_app_pop_has_showed");
        if (lunchAppDialogHasShowed) {
            guideShown = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Looks for the fixed advert package rather than advertItem's own package, and the loop keeps
     * the last match. 1024 serves as the not-found marker. Example: [Add, A, Ad] gives index 2;
     * hiding removes index 2, and showing does nothing because it is already present.
     */
    public void setAdvertVisible(AdvertItem advertItem, boolean show) {
        int adAppIndex = 1024;
        for (int i = 0; i < apps.size(); i++) {
            AppItem appItem = apps.get(i);
            if (appItem.getPackageName() != null && appItem.getPackageName().equals("com.muilte.advert")) {
                adAppIndex = i;
            }
        }

        if (show) {
            if (adAppIndex == 1024) {
                // A missing advert is appended at the end, after all other rows.
                apps.add(advertItem);
            }
        } else {
            if (adAppIndex != 1024) {
                apps.remove(adAppIndex);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated row, so bindItem can restyle recycled rows
     * without repeated lookups.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        View iconArea;
        ImageView icon;
        ImageView darkIcon;
        ImageView label;
        TextView nameText;
        View menu;
        RelativeLayout iconBackground;
        ImageView redPoint;
        RelativeLayout addIconAnimationLayout;
        LinearLayout addIconAnimationBg;
        ImageView shortcutGuide;
        ImageView stickerRedGuide;

        AppViewHolder(View itemView) {
            super(itemView);
            iconArea = itemView.findViewById(R.id.item_app_icon_area);
            icon = (ImageView) itemView.findViewById(R.id.item_app_icon);
            darkIcon = (ImageView) itemView.findViewById(R.id.item_app_dark_icon);
            label = (ImageView) itemView.findViewById(R.id.item_app_label);
            nameText = (TextView) itemView.findViewById(R.id.item_app_name);
            menu = itemView.findViewById(R.id.item_app_menu);
            iconBackground = (RelativeLayout) itemView.findViewById(R.id.rl_app_icon_bg);
            redPoint = (ImageView) itemView.findViewById(R.id.item_app_redpoint);
            addIconAnimationLayout = (RelativeLayout) itemView.findViewById(R.id.item_app_add_icon_animation);
            addIconAnimationBg = (LinearLayout) itemView.findViewById(R.id.item_app_add_icon_animation_bg);
            shortcutGuide = (ImageView) itemView.findViewById(R.id.item_creat_short_guide);
            stickerRedGuide = (ImageView) itemView.findViewById(R.id.item_app_icon_red_guide);
        }
    }

    /**
     * Replays the add-icon animation every 2000 ms. Trace with one item: bindItem sets the count
     * to 1, runs then restart at counts 1 and 2 (leaving 2 and 3), and the run at count 3 stops.
     * That gives three plays, at 0 s, 2 s and 4 s. When the list has grown past one item, the run
     * at count 2 stops instead.
     */
    Runnable animateAddIconRunnable = new Runnable() {
        @Override
        public void run() {
            if (apps.size() == 1 && guideRepeatCount == 3) {
                handler.removeCallbacks(animateAddIconRunnable);
            } else if (apps.size() > 1 && guideRepeatCount == 2) {
                handler.removeCallbacks(animateAddIconRunnable);
            } else {
                if (guideRepeatCount <= 3) {
                    addIconAnimation.stop();
                    addIconAnimation.start();
                    handler.postDelayed(this, 2000);
                    guideRepeatCount++;
                }
            }
        }
    };

    /**
     * Dismisses only guidePopup, not the primary or secondary slots; release removes any pending
     * post of it.
     */
    Runnable dismissPopupRunnable = new Runnable() {
        @Override
        public void run() {
            if (guidePopup != null) {
                guidePopup.dismiss();
            }
        }
    };

    /**
     * Callbacks receive the bind-time position along with the item. The adapter calls
     * onCreateShortcut and onUninstall without null checks, so a listener must be set before those
     * menu actions are used.
     */
    public interface AppActionListener {
        void onApplySkin(int position, AppItem app);

        void onCreateShortcut(int position, AppItem app);

        void onUninstall(int position, AppItem app);

        void onLaunch(int position, AppItem app);
    }

    public void setListener(AppActionListener l) {
        this.listener = l;
    }

    /**
     * Finds the row through indexOf, which relies on the item's equals; an item not in the list
     * causes no notify.
     */
    public void refreshItem(AppItem app) {
        int index = apps.indexOf(app);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Reports every advert row as newly inserted. It assumes those items were put into the list
     * without any other notification, or the RecyclerView would count them twice.
     */
    public void notifyAdvertInserted() {
        if (apps != null && apps.size() > 0) {
            for (int i = 0; i < apps.size(); i++) {
                AppItem appItem = apps.get(i);
                if (appItem instanceof AdvertItem) {
                    notifyItemInserted(i);
                }
            }
        }
    }

    /**
     * Notifies at once only during a scroll when no layout is being computed. Otherwise the rebind
     * is posted 200 ms later on the RecyclerView.
     */
    public void scheduleRefresh() {
        if (!recyclerView.isComputingLayout() && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            notifyDataSetChanged();
        } else {
            recyclerView.postDelayed(() -> refreshAll(), 200);
        }
    }

    /**
     * Method-reference target for the delayed post in scheduleRefresh.
     */
    private void refreshAll() {
        notifyDataSetChanged();
    }

    /**
     * Call once per constructor: a second call would unregister an already-unregistered receiver,
     * which throws IllegalArgumentException. Removing both runnables stops any pending animation
     * replay or bubble dismissal from running later.
     */
    public void release() {
        if (guideReceiver != null) {
            activity.unregisterReceiver(guideReceiver);
        }

        if (activity != null) {
            if (primaryPopup != null) {
                if (primaryPopup.isShowing()) {
                    primaryPopup.dismiss();
                }
                primaryPopup = null;
            }
            if (secondaryPopup != null) {
                if (secondaryPopup.isShowing()) {
                    secondaryPopup.dismiss();
                }
                secondaryPopup = null;
            }
        }

        handler.removeCallbacks(animateAddIconRunnable);
        handler.removeCallbacks(dismissPopupRunnable);
    }

    /**
     * Performs the same copy-back as the receiver, but notifies immediately instead of going
     * through scheduleRefresh.
     */
    public void refreshList() {
        List<AppItem> tempList = new ArrayList<AppItem>();
        if (apps != null && apps.size() > 0) {
            for (AppItem itemInfo : apps) {
                tempList.add(itemInfo);
            }
            apps.clear();
            apps.addAll(tempList);
        }
        notifyDataSetChanged();
    }

    /**
     * Each window is dismissed and its field cleared only while the activity is not finishing;
     * during finishing the references are left as they are.
     */
    public void dismissPopups() {
        if (guidePopup != null && !activity.isFinishing()) {
            guidePopup.dismiss();
            guidePopup = null;
        }
        if (secondaryPopup != null && !activity.isFinishing()) {
            secondaryPopup.dismiss();
            secondaryPopup = null;
        }
        if (primaryPopup != null && !activity.isFinishing()) {
            primaryPopup.dismiss();
            primaryPopup = null;
        }
    }

    public void markGuideShown() {
        guideShown = true;
    }

    /**
     * Writes each row's index as a string under its package name, so [Add, P, X] stores P as "1"
     * and X as "2". Rows with no package are skipped but still count toward the index. commit runs
     * on every iteration, which writes synchronously each time.
     */
    private void saveAppIndex() {
        final String PREF = "HOME_APP_INDEX";
        final SharedPreferences tracking = activity.getSharedPreferences(PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = tracking.edit();
        for (int i = 0; i < apps.size(); i++) {
            AppItem appItem = apps.get(i);
            if (appItem.getPackageName() != null) {
                editor.putString(apps.get(i).getPackageName(), "" + i).commit();
            }
        }
    }

    /**
     * Scales the view from 100% to 110% about its centre in 500 ms plays with 5 repeats, and
     * cancels the animation once it ends.
     */
    private void playPulseAnimation(View v) {
        ScaleAnimation petARAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        petARAnimation.setDuration(500);
        petARAnimation.setRepeatMode(Animation.RESTART);
        petARAnimation.start();
        petARAnimation.setRepeatCount(5);
        petARAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                petARAnimation.cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.setAnimation(petARAnimation);
    }

    /**
     * Returning false for ACTION_DRAG_STARTED tells Android this view wants no further drag events
     * until ACTION_DRAG_ENDED, which is handled below.
     */
    class DragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return false;

                case DragEvent.ACTION_DRAG_ENTERED:
                    v.invalidate();
                    return true;

                case DragEvent.ACTION_DRAG_LOCATION:
                    return true;

                case DragEvent.ACTION_DRAG_EXITED:
                    v.invalidate();
                    return true;

                case DragEvent.ACTION_DROP:
                    ClipData.Item item = event.getClipData().getItemAt(0);
                    int position = Integer.valueOf(event.getClipData().getItemAt(1).getText().toString());
                    String name = item.getText().toString();

                    int toposition = (int) v.getTag();

                    return true;

                // Rebinds every row once the drag finishes, so any row state changed during the
                // drag is redrawn.
                case DragEvent.ACTION_DRAG_ENDED:
                    HomeAppAdapter.this.notifyDataSetChanged();
                    return false;
                // Any other drag action shows a long toast with the fixed text and falls through
                // to return false.
                default:
                    Toast.makeText(HomeAppAdapter.this.activity, "未知手势", Toast.LENGTH_LONG).show();
                    break;
            }
            return false;
        }
    }
}
