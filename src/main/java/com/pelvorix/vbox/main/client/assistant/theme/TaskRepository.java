/*
 * Recolors a tabbed activity screen to match AssistantSettings.themeMode, finding each view at run
 * time by its resource entry name. The screen has a toolbar, tabs, paged content, a search bar, an
 * instruction badge and a floating action button. applyTheme is the entry point: it looks up the
 * pager, registers this object as its layout listener, restyles any pages already cached, and
 * schedules delayed passes for the search item, the instruction badge and action button, and the
 * toolbar and tabs. A decor-view global layout listener, registered once, reapplies the status
 * bar, tab and title bar colors on later layouts. The pager reference and the childViews page
 * cache are shared by applyTheme, onLayoutChange and onDestroy, and onDestroy detaches the pager
 * listener, cancels the pending instruction runnable and empties the cache.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance is itself the pager's OnLayoutChangeListener, so applyTheme and onDestroy pass the
 * same reference to add and remove it.
 */
public class TaskRepository extends BaseThemer implements View.OnLayoutChangeListener {

    /**
     * Log tag for most messages in this class; some methods log under their own literal tags
     * instead.
     */
    private String tag = "WAHomeActivityp";
    final int statusBarColor = Color.parseColor("#285C56");
    /**
     * Set on each applyTheme from the view named pager; onLayoutChange compares its view argument
     * against this reference, and onDestroy detaches from it.
     */
    private ViewGroup pager;
    /**
     * Pages of the pager other than the one with the camera_coordinator id, gathered by
     * onLayoutChange when it finds the list empty and then reused by later layouts and by
     * applyTheme; onDestroy clears it.
     */
    private List<View> childViews = new ArrayList<>();
    private boolean pagerStyled = false;
    /**
     * Non-null once watchDecorLayout has registered, which stops a second registration of the
     * decor listener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener decorLayoutListener;

    /**
     * Kept as a field, unlike the other Handlers here, so onDestroy can remove
     * applyInstructionRunnable from it; the no-argument constructor binds it to the looper of the
     * thread that constructs this object.
     */
    private Handler handler = new Handler();
    /**
     * A single shared instance, so the post in applyTheme and removeCallbacks in onDestroy refer
     * to the same runnable.
     */
    private Runnable applyInstructionRunnable = new Runnable() {
        @Override
        public void run() {
            styleInstructionAndFab(activity);
        }
    };


    public TaskRepository(ThemeHost mHost, Activity activity) {
        super(mHost, activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Order matters: super.applyTheme runs first, then the pager lookup and listener, then a
     * synchronous restyle of cached pages, then the delayed passes. Precondition: the layout must
     * contain a ViewGroup named pager, because the lookup result is cast and used without a null
     * check.
     */
    @Override
    public void applyTheme() {
        super.applyTheme();
        EsLog.e("darkmodule", tag + " onResumeAfter and dark module is " + AssistantSettings.themeMode);
        final int pagerId = findIdByName(activity, "pager");
        pager = (ViewGroup) activity.findViewById(pagerId);
        pager.addOnLayoutChangeListener(this);

        // On the first call the cache is still empty, so no page is styled here; styling waits for
        // the pager's first layout change to fill childViews. On later calls the cached pages are
        // restyled at once.
        if (childViews.size() != 0) {
            for (View view : childViews) {
                applyDarkToPage((ViewGroup) view);
            }
        }
        // The delayed runnables below look their views up when they run, so they see the view tree
        // as it stands 500 or 1000 milliseconds after applyTheme, not as it was during this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bindSearchTouch();
            }
        }, 500);


        handler.postDelayed(applyInstructionRunnable, 500);

        // This listener is added on the first resume only and kept for later ones. It runs on
        // each global layout of the decor view.
        watchDecorLayout(activity);


        // With the longest delay, toolbar and tab coloring runs after the two 500 millisecond
        // steps.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tintToolbarAndTabs(activity);
            }
        }, 1000);
    }

    /**
     * Color starts as white and only gold mode swaps in ThemeUtils.GOLD, so night, day and color
     * modes all keep white text here. For example, themeMode "night" leaves color white because
     * that branch assigns nothing.
     */
    private void tintToolbarAndTabs(Activity activity) {
        int color = Color.parseColor("#ffffff");
        // themeMode is read when the delayed runnable fires, not when applyTheme ran; it must be
        // non-null, since equals is called on it here and throughout the class.
        if (AssistantSettings.themeMode.equals("gold")) {
            color = ThemeUtils.GOLD;
        } else if (AssistantSettings.themeMode.equals("night")) {

        }


        // When the toolbar is present, its background goes through the inherited group background
        // helper, and every TextView among its descendants gets both the text color and a
        // ColorHelper tint.
        final ViewGroup toolbar = (ViewGroup) activity.findViewById(findIdByName(activity, "toolbar"));
        if (toolbar != null) {
            applyGroupBackground(toolbar);

            List<View> views = ThemeUtils.getAllChildViews(toolbar);
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(color);
                    ColorHelper.tint(v, color);
                } else if (v instanceof ImageView) {

                }
            }
        }

        // Tabs get the same text treatment plus ImageView tints, applied once right away and again
        // on later global layouts of the tabs view.
        final ViewGroup tabs = (ViewGroup) activity.findViewById(findIdByName(activity, "tabs"));
        // The anonymous listener can only capture an effectively final local, and color is
        // reassigned above, so its value is copied into finalColor.
        final int finalColor = color;
        if (tabs != null) {
            applyGroupBackground(tabs);
            tabs.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    EsLog.e(tag, "tabView onGlobalLayout change");
                    if (tabs != null) {
                        List<View> views = ThemeUtils.getAllChildViews(tabs);
                        for (int i = 0; i < views.size(); i++) {
                            View v = views.get(i);
                            if (v instanceof TextView) {
                                ((TextView) v).setTextColor(finalColor);
                                ColorHelper.tint(v, finalColor);
                            } else if (v instanceof ImageView) {
                                ColorHelper.tint((ImageView) v, finalColor);
                            }
                        }
                    }


                }
            });

            // Immediate pass, so the tabs are colored before any later layout triggers the
            // listener registered above.
            if (tabs != null) {
                List<View> views = ThemeUtils.getAllChildViews(tabs);
                for (int i = 0; i < views.size(); i++) {
                    View v = views.get(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTextColor(color);
                        ColorHelper.tint(v, color);
                    } else if (v instanceof ImageView) {
                        ColorHelper.tint((ImageView) v, color);
                    }
                }
            }
        }
    }

    /**
     * Returns at once if a listener already exists, so repeated applyTheme calls share one decor
     * listener.
     */
    private void watchDecorLayout(final Activity activity) {
        if (decorLayoutListener != null) {
            return;
        }
        decorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The inherited status bar step runs only from API 21 (Lollipop) upward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    applyStatusBarColor();
                }
                // Because this runs on every global layout of the whole decor view, the title bar,
                // tabs and action mode bar are restyled after any layout change in the window.
                styleTabs(activity);
                EsLog.d(tag, "onGlobalLayout is change");
                int id = findIdByName(activity, "action_mode_bar");
                EsLog.d(tag, "toolbar id is == " + id);
                ViewGroup toolbar = (ViewGroup) activity.findViewById(id);
                EsLog.d(tag, "actionbar is == " + toolbar);
                // findViewById returns null when no action mode bar is in the tree, and the
                // background step is then skipped.
                if (toolbar != null) {
                    applyGroupBackground(toolbar);
                }
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(decorLayoutListener);
    }


    /**
     * Restyles the title bar immediately, then schedules the tabs background 300 milliseconds
     * later on a fresh Handler. Because this is called from the decor listener, one such runnable
     * is posted per global layout pass.
     */
    private void styleTabs(Activity activity) {
        styleTitleBar(activity);

        int tabid = findIdByName(activity, "tabs");
        EsLog.d(tag, "tabid is == " + tabid);
        final ViewGroup view = (ViewGroup) activity.findViewById(tabid);
        EsLog.d(tag, "scrollView is == " + view);
        if (view != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyGroupBackground(view);
                }
            }, 300);
        }

    }

    /**
     * Looks the search menu item up when the delayed runnable fires and returns without doing
     * anything if it is not in the current layout. The attached listener returns false, so the
     * touch is not consumed and the item's own handling still runs.
     */
    private void bindSearchTouch() {
        int i = findIdByName(activity, "menuitem_search");
        View view = activity.findViewById(i);
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                return false;
            }
        });
    }


    private void setupSearchBar() {
        EsLog.d("titleBar", "ontouch run");

        int id = findIdByName(activity, "search_holder");
        final ViewGroup search = (ViewGroup) activity.findViewById(id);
        if (search != null) {
            EsLog.d("titleBar", "search is not null ");
            search.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (AssistantSettings.themeMode.equals("day")) {
                        search.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    } else if (AssistantSettings.themeMode.equals("color")) {
                        EsLog.d("titleBar", "search color is " + ThemeUtils.cardColor);
                        search.setBackgroundColor(Color.parseColor("#008CEF"));
                    }
                    int id = findIdByName(activity, "search_src_text");
                    View searchText = search.findViewById(id);
                    EsLog.d("titleBar", "view is == " + searchText);
                    if (searchText instanceof EditText) {
                        EsLog.d("titleBar", "module is == " + AssistantSettings.themeMode);
                        if (AssistantSettings.themeMode.equals("day")) {
                            ((EditText) searchText).setTextColor(Color.parseColor("#000000"));
                        } else if (AssistantSettings.themeMode.equals("gold")) {
                            ((EditText) searchText).setTextColor(ThemeUtils.GOLD);
                        } else {
                            ((EditText) searchText).setTextColor(Color.parseColor("#FFFFFF"));
                            ((EditText) searchText).setHintTextColor(Color.parseColor("#A9A9A9"));
                        }
                    }

                    int backId = findIdByName(activity, "search_back");
                    View searchBack = activity.findViewById(backId);
                    if (searchBack != null) {
                        searchBack.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                int action = event.getAction();
                                if (action == MotionEvent.ACTION_UP) {
                                    if (!AssistantSettings.themeMode.equals("day")) {
                                        ensurePager();
                                    }

                                }
                                return false;
                            }
                        });
                    }
                }
            });
        }

        if (!AssistantSettings.themeMode.equals("day")) {
            ensurePager();
        }
    }

    private void ensurePager() {
        Resources resources = activity.getResources();
        int resid = resources.getIdentifier("pager", "id", "com.whatsapp");
        final ViewGroup pager = (ViewGroup) activity.findViewById(resid);
        if (pager == null) {
            return;
        }

    }

    private void applyLightStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(statusBarColor);
        }
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("pager", "id", activity.getPackageName());
        Resources resources1 = activity.getResources();
        int toolbarId = resources1.getIdentifier("toolbar", "id", "com.whatsapp");
        ViewGroup view = (ViewGroup) activity.findViewById(toolbarId);
        view.setBackgroundColor(statusBarColor);

        int tabsId = resources1.getIdentifier("tabs", "id", "com.whatsapp");
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(tabsId);
        viewGroup.setBackgroundColor(statusBarColor);

        final ViewGroup pagerGroup = (ViewGroup) activity.findViewById(id);
        if (pagerGroup == null) return;

        for (int index = 0; index < pagerGroup.getChildCount(); index++) {
            View pagerChild = pagerGroup.getChildAt(index);
            final String idName = pagerChild.getResources().getResourceEntryName(pagerChild.getId());
            if ("camera_coordinator".equals(idName)) {
                continue;
            }
            List<View> sum = ThemeUtils.getAllChildViews(pagerChild);
            for (View child : sum) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(Color.parseColor("#969596"));
                } else if (child instanceof ImageView) {

                } else {
                    child.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        }
    }

    private void applyDarkPagerStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_CARD);
        }
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("pager", "id", activity.getPackageName());
        Resources resources1 = activity.getResources();
        int toolbarId = resources1.getIdentifier("toolbar", "id", "com.whatsapp");
        int tabsId = resources1.getIdentifier("tabs", "id", "com.whatsapp");


        styleTitleBar(activity);

        final ViewGroup pagerGroup = (ViewGroup) activity.findViewById(id);
        if (pagerGroup == null) return;


        if (pagerStyled) {
            int enableId = findIdByName(activity, "contact_row_container");
            int status_indicatorId = findIdByName(activity, "status_indicator");
            int action_iconId = findIdByName(activity, "action_icon");

            for (int index = 0; index < pagerGroup.getChildCount(); index++) {
                View pagerChild = pagerGroup.getChildAt(index);
                final String idName = pagerChild.getResources().getResourceEntryName(pagerChild.getId());
                EsLog.e("fixDarkModle", " onRequestLayout pagerChild :" + pagerChild);
                if ("camera_coordinator".equals(idName)) {
                    continue;
                }

                pagerChild.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);


                List<View> sum = ThemeUtils.getAllChildViews(pagerChild);
                for (View child : sum) {
                    EsLog.e("fixDarkModle", " child :" + child);
                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        int childId = child.getId();
                        if (childId == enableId) {
                            child.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);
                        } else if ((child instanceof ImageView)
                                && ((child.getId() == status_indicatorId) || (child.getId() == action_iconId))) {
                            ColorHelper.tint((ImageView) child, ThemeUtils.GRAY_TEXT);
                        } else if (child instanceof ListView) {
                            child.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);
                            child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    boolean isGroup = view instanceof ViewGroup;
                                }
                            });
                        }
                    }
                }
            }

        }

        if (!pagerStyled) {
            pagerGroup.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWrapped, int topWrapped, int rightWrapped, int bottomWrapped) {
                    pagerStyled = true;
                    int enableId = findIdByName(activity, "contact_row_container");
                    int status_indicatorId = findIdByName(activity, "status_indicator");
                    int action_iconId = findIdByName(activity, "action_icon");
                    EsLog.e("fixDarkModle", " pager child count :" + pagerGroup.getChildCount());
                    for (int index = 0; index < pagerGroup.getChildCount(); index++) {
                        View pagerChild = pagerGroup.getChildAt(index);
                        final String idName = pagerChild.getResources().getResourceEntryName(pagerChild.getId());
                        EsLog.e("fixDarkModle", " onRequestLayout pagerChild :" + pagerChild);
                        if ("camera_coordinator".equals(idName)) {
                            continue;
                        }

                        pagerChild.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);


                        List<View> sum = ThemeUtils.getAllChildViews(pagerChild);
                        EsLog.e("fixDarkModle", "pager child i :" + index + " sum:" + sum.size());
                        for (View child : sum) {
                            EsLog.e("fixDarkModle", "pager child  :" + child);
                            if (child instanceof TextView) {
                                ((TextView) child).setTextColor(Color.parseColor("#FFFFFF"));
                            } else {
                                int id = child.getId();
                                if (id == enableId) {
                                    child.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);
                                } else if ((child instanceof ImageView)
                                        && ((child.getId() == status_indicatorId) || (child.getId() == action_iconId))) {
                                    ColorHelper.tint((ImageView) child, ThemeUtils.GRAY_TEXT);
                                } else if (child instanceof ListView) {
                                    child.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);
                                    child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                        @Override
                                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                            boolean isList = view instanceof ListView;
                                        }
                                    });
                                }
                            }
                        }
                    }
                    styleTitleBar(activity);
                    pagerGroup.removeOnLayoutChangeListener(this);
                }
            });

        }
        EsLog.e("fixDarkModle", " pager child count :" + pagerGroup.getChildCount());

    }

    /**
     * Colors one pager page. The defaults suit the dark modes; day mode changes only the banner
     * parent background, and color mode takes both the background and the icon tint from
     * ThemeUtils. For example, "color" gives contact_background = ThemeUtils.background and color
     * = ThemeUtils.cardColor, while "night" keeps DARK_BACKGROUND and GRAY_TEXT.
     */
    private void applyDarkToPage(ViewGroup pagerChild) {

        int contact_background = ThemeUtils.DARK_BACKGROUND;
        int color = ThemeUtils.GRAY_TEXT;
        // Ids are resolved by name on each call. The contact photo and banner image are kept out
        // of tinting below, the banner frame marks where the parent gets a background, and title
        // marks which text's parent gets a group background.
        int contactPhotoId = findIdByName(activity, "contact_photo");
        final int banner_background_id = findIdByName(activity, "banner_image_frame");
        final int instruct_id = findIdByName(activity, "banner_image");
        final int title_id = findIdByName(activity, "title");
        if (AssistantSettings.themeMode.equals("day")) {
            contact_background = Color.parseColor("#69B4AC");
        } else if (AssistantSettings.themeMode.equals("color")) {
            contact_background = ThemeUtils.background;
            color = ThemeUtils.cardColor;
        }


        // A page without a ListView only has its TextViews recolored; backgrounds and icon tints
        // are left alone for it.
        final ViewGroup listView = findListView(pagerChild);
        if (listView == null) {
            List<View> all = ThemeUtils.getAllChildViews(pagerChild);
            // TextViews are gathered first and recolored in a second loop, so the list from
            // getAllChildViews is fully walked before any view is changed.
            List<View> textViews = new ArrayList<>();
            for (View v : all) {
                if (v instanceof TextView) {
                    textViews.add(v);
                }
            }
            for (View t : textViews) {
                applyTextColor((TextView) t);
            }
            return;
        }


        List<View> all = ThemeUtils.getAllChildViews(pagerChild);
        List<View> textViews = new ArrayList<>();
        if (pagerChild != null) {
            for (View s : all) {
                if (s instanceof TextView) {
                    textViews.add(s);
                }
            }

            for (View t : textViews) {
                applyTextColor((TextView) t);
            }
        }


        // The page and then its list go through the inherited background step before the rows are
        // styled.
        applyBackground(pagerChild);
        applyBackground(listView);

        // ListView.getChildCount counts only the rows currently attached, so rows attached later
        // are not covered by this pass.
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View listInnerChild = listView.getChildAt(i);
            List<View> listInnerViews = ThemeUtils.getAllChildViews(listInnerChild);
            for (View v : listInnerViews) {
                if (v instanceof TextView) {
                    applyTextColor((TextView) v);
                    // For the title text, the title's parent container also gets the group
                    // background.
                    if (v.getId() == title_id) {
                        ViewParent viewParent = v.getParent();
                        if (viewParent instanceof ViewGroup) {
                            applyGroupBackground((ViewGroup) viewParent);
                        }

                    }
                } else if (v instanceof ImageView && v.getId() != contactPhotoId && v.getId() != instruct_id) {
                    ColorHelper.tint((ImageView) v, color);
                    ColorHelper.tint(v, color);
                } else if (v.getId() == banner_background_id) {
                    ViewParent viewParent = v.getParent();
                    if (viewParent instanceof RelativeLayout) {
                        ((ViewGroup) viewParent).setBackgroundColor(contact_background);
                    }
                }
            }
        }

    }

    /**
     * Tints the toolbar, the action mode bar and the search bar.
     */
    private void styleTitleBar(Activity activity) {
        // Ids for the toolbar, tabs and search holder come from getIdentifier with a fixed package
        // name, which returns 0 when no resource matches; the action mode bar id goes through
        // findIdByName instead.
        Resources resources1 = activity.getResources();
        int toolbarId = resources1.getIdentifier("toolbar", "id", "com.whatsapp");
        int tabsId = resources1.getIdentifier("tabs", "id", "com.whatsapp");

        int searchHolderId = resources1.getIdentifier("search_holder", "id", "com.whatsapp");


        int actionModeBarId = findIdByName(activity, "action_mode_bar");

        ViewGroup toolBar = (ViewGroup) activity.findViewById(toolbarId);
        ViewGroup tabsViewGroup = (ViewGroup) activity.findViewById(tabsId);

        ViewGroup actionModeBar = (ViewGroup) activity.findViewById(actionModeBarId);


        EsLog.e("changeTitleBarBg", "title bar:" + toolBar);
        EsLog.e("changeTitleBarBg", "actionModeBar is == " + actionModeBar);

        int color = Color.parseColor("#FFFFFF");

        if (toolBar != null) {
            applyGroupBackground(toolBar);
        }

        // The action bar icons are tinted white, or the gold color in gold mode. The action bar
        // text goes through applyTextColor instead.
        if (AssistantSettings.themeMode.equals("gold")) {
            color = ThemeUtils.GOLD;
        }
        if (actionModeBar != null) {
            List<View> views = ThemeUtils.getAllChildViews(actionModeBar);
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                if (v instanceof TextView) {
                    final TextView view = (TextView) v;
                    applyTextColor(view);
                } else if (v instanceof ImageView) {
                    ColorHelper.tint((ImageView) v, color);
                }
            }

        }

        // The search holder gets the group background, and its text field gets white text with a
        // gray hint in every theme mode, unlike the mode-dependent text colors used elsewhere.
        final ViewGroup searchView = (ViewGroup) activity.findViewById(searchHolderId);
        if (searchView != null) {
            applyGroupBackground(searchView);
                View view = searchView.findViewById(resources1.getIdentifier("search_src_text", "id", "com.whatsapp"));
            if (view instanceof EditText) {
                ((EditText) view).setTextColor(Color.parseColor("#FFFFFF"));
                ((EditText) view).setHintTextColor(Color.parseColor("#A9A9A9"));
            }
            // The magnifier icon is tinted one second later on a fresh Handler, and the cast
            // assumes the view named search_mag_icon is an ImageView.
            final View magIcon = searchView.findViewById(findIdByName(activity, "search_mag_icon"));
            if (magIcon != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ColorHelper.tint((ImageView) magIcon, Color.parseColor("#FFFFFF"));
                    }
                }, 1000);
            }

        }
    }

    /**
     * Picks badge and arrow colors by mode. Day mode and any unlisted mode get a white badge and
     * the fixed arrow color, night and gold get DARK_CARD and GRAY_TEXT, and color mode uses
     * cardColor for both. For example, gold gives a DARK_CARD badge, a GRAY_TEXT arrow and a
     * DARK_BACKGROUND action button tint.
     */
    private void styleInstructionAndFab(Activity activity) {

        int badgeBackgroundColor = Color.parseColor("#FFFFFF");
        int instruction_arrow_color = Color.parseColor("#FF27B4BE");
        if (AssistantSettings.themeMode.equals("night") || AssistantSettings.themeMode.equals("gold")) {
            badgeBackgroundColor = ThemeUtils.DARK_CARD;
            instruction_arrow_color = ThemeUtils.GRAY_TEXT;
        } else if (AssistantSettings.themeMode.equals("color")) {
            badgeBackgroundColor = ThemeUtils.cardColor;
            instruction_arrow_color = ThemeUtils.cardColor;
        }

        View badge = activity.findViewById(findIdByName(activity, "instruction_badge"));
        EsLog.e("instruction_badge", " badge:" + badge);
        if (badge != null) {
            badge.setBackgroundColor(badgeBackgroundColor);
        }
        // The arrow is found by name and tinted through the inherited tintView helper rather than
        // looked up here.
        tintView(activity, "instruction_arrow", instruction_arrow_color);


        // In share open mode the button is not tinted; it is clicked programmatically when
        // AssistantSettings.sharePending is set and left alone otherwise. Outside share mode, a
        // theme mode other than the four listed leaves the button's tint unchanged.
        View fab = activity.findViewById(findIdByName(activity, "fab"));
        if (fab != null) {
            if (AssistantSettings.openMode.equals("share")) {
                if (AssistantSettings.sharePending) {
                    fab.performClick();
                }
            } else {
                if (AssistantSettings.themeMode.equals("gold")) {
                    ColorHelper.tint(fab, ThemeUtils.DARK_BACKGROUND);
                } else if (AssistantSettings.themeMode.equals("night")) {
                    ColorHelper.tint(fab, ThemeUtils.GRAY_TEXT);
                } else if (AssistantSettings.themeMode.equals("day")) {
                    int green = Color.parseColor("#00C762");
                    ColorHelper.tint(fab, green);
                } else if (AssistantSettings.themeMode.equals("color")) {
                    ColorHelper.tint(fab, ThemeUtils.cardColor);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the instruction runnable can be cancelled. The other delayed runnables may still
        // run after destroy and reach activity.
        handler.removeCallbacks(applyInstructionRunnable);
        // Detaching uses the same this reference that applyTheme registered on the pager.
        if (pager != null) {
            pager.removeOnLayoutChangeListener(this);
        }
        // Clearing the cache drops the page references; if applyTheme runs again and the pager
        // lays out, the list is rebuilt from its children at that time.
        childViews.clear();
    }

    /**
     * Only layout changes of the current pager matter, and other views are ignored. The cache is
     * filled only while it is empty, so it holds the pager's children from that layout and is not
     * refreshed afterwards; each later layout restyles every cached page. For example, a pager
     * with three children, one of them the camera page, caches two pages and restyles both on each
     * layout.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (view == pager) {
            if (childViews.size() == 0) {
                int childCount = pager.getChildCount();
                int camera_id = findIdByName(activity, "camera_coordinator");
                for (int index = 0; index < childCount; index++) {
                    View pagerChild = pager.getChildAt(index);
                    // Pages are filtered by comparing their id with camera_coordinator; every kept
                    // child is later cast to ViewGroup, so each must be one.
                    if (pagerChild.getId() != camera_id) {
                        childViews.add(pagerChild);
                    }
                }
            }
            for (View pageView : childViews) {
                applyDarkToPage((ViewGroup) pageView);
            }
        }
    }

    /**
     * Returns the first ListView in the order getAllChildViews walks the page, or null if there is
     * none; a ListView is a ViewGroup, so the cast always succeeds.
     */
    private ViewGroup findListView(ViewGroup pagerChild) {
        List<View> sum = ThemeUtils.getAllChildViews(pagerChild);
        for (View child : sum) {
            final ViewGroup listView;
            if (child instanceof ListView) {
                listView = (ViewGroup) child;
                return listView;
            }
        }

        return null;
    }
}
