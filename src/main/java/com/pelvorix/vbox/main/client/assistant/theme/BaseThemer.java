/*
 * Holds the colouring rules the theme modules share, each chosen from the string
 * AssistantSettings.themeMode ("day", "night", "gold" or "color"), and an empty mode makes
 * applyTheme return at once. applyTheme paints the status bar, the toolbar or action bar, the
 * title and the next button, and subclasses call it and then add their own passes. Views are
 * located by resource name through findIdByName, which resolves names in the activity's own
 * package, and the tint helpers hand what they find to ColorHelper. attachLayoutListener and
 * requestParentLayout work as a pair: the first installs a LayoutParentWrapper as a view's parent,
 * and the second acts only on a view wrapped that way.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.AssistantHandler;
import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.LayoutParentWrapper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ReflectUtils;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared view manipulation helpers for the theme modules
 */

public class BaseThemer extends AssistantHandler {

    public BaseThemer(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        // Without a theme the screen keeps its own colours.
        if (AssistantSettings.themeMode.isEmpty())
            return;
        // The window status bar colour call exists only from Lollipop, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            applyStatusBarColor();

        // A name that is absent from this layout leaves its variable null, and the matching branch
        // below is then skipped.
        int id = findIdByName(activity, "toolbar");
        ViewGroup toolbar = activity.findViewById(id);
        id = findIdByName(activity, "action_bar");
        ViewGroup actionBar = activity.findViewById(id);

        int id2 = findIdByName(activity, "title");
        View title = activity.findViewById(id2);
        // Only one bar gets the group background: the toolbar when present, otherwise the action
        // bar.
        if (toolbar != null) {
            applyGroupBackground(toolbar);
        } else if (actionBar != null) {
            applyGroupBackground(actionBar);
        }

        // Gold mode gives the title a flat dark card colour instead of the gold gradient that
        // applyBackground would draw.
        if (title != null) {
            if (AssistantSettings.themeMode.equals("gold"))
                title.setBackgroundColor(ThemeUtils.DARK_CARD);
            else applyBackground(title);

            if (title instanceof TextView) {
                applyTextColor((TextView) title);
            }
        }
        EsLog.e("titlebar", " title:" + toolbar + " action:" + actionBar);

        // Every TextView inside the bars is forced white. Because this runs after applyTextColor
        // above, a title that sits inside a bar ends up white rather than gold.
        if (toolbar != null) {
            List<View> children = ThemeUtils.getAllChildViews(toolbar);
            for (View v : children) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(ThemeUtils.WHITE);
                }
            }
        }

        if (actionBar != null) {
            List<View> children = ThemeUtils.getAllChildViews(actionBar);
            for (View v : children) {
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(ThemeUtils.WHITE);
                }
            }
        }

        // The next button is tinted according to the mode, and day mode leaves it untouched.
        int nextBtn = findIdByName(activity, "next_btn");
        View btn = activity.findViewById(nextBtn);

        if (btn != null) {
            if (AssistantSettings.themeMode.equals("gold"))
                ColorHelper.tint(btn, ThemeUtils.DARK_CARD);
            else if (AssistantSettings.themeMode.equals("night"))
                ColorHelper.tint(btn, ThemeUtils.GRAY_TEXT);
            else if (AssistantSettings.themeMode.equals("color"))
                ColorHelper.tint(btn, ThemeUtils.cardColor);
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Returns what getIdentifier gives for an id of that name in the activity's package, which is
     * 0 when no such id exists. It returns -1 only when the lookup throws.
     */
    public static int findIdByName(Activity activity, String resName) {
        Resources res = activity.getResources();
        int gbRes;
        try {
            gbRes = res.getIdentifier(resName, "id", activity.getPackageName());
            return gbRes;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed colour string, so a bad hex
     * value stops the whole call.
     */
    protected void tintImagesByHex(Activity activity, List<String> drawableIds, String hexColor) {
        tintImagesByColor(activity, drawableIds, Color.parseColor(hexColor));
    }

    /**
     * Uses findViewById, so only the first matching view is tinted for each name. tintImagesById
     * below walks the tree to reach every copy.
     */
    protected void tintImagesByColor(Activity activity, List<String> drawableIds, int color) {
        for (String idStr : drawableIds) {
            int id = findIdByName(activity, idStr);
            if (id == -1)
                continue;

            ImageView targetImageView = activity.findViewById(id);
            ColorHelper.tint(targetImageView, color);
        }
    }

    /**
     * Parses the colour string and then delegates to tintImage.
     */
    protected void tintViewByHex(Activity activity, String drawableId, String hexColor) {

        tintImage(activity, drawableId, Color.parseColor(hexColor));
    }


    /**
     * Parses the colour string and then delegates to tintView.
     */
    protected void tintImageByHex(Activity activity, String drawableId, String hexColor) {
        tintView(activity, drawableId, Color.parseColor(hexColor));
    }

    protected void tintView(Activity activity, String drawableId, int color) {
        int id = findIdByName(activity, drawableId);
        if (id == -1)
            return;
        View targetImageView = activity.findViewById(id);
        ColorHelper.tint(targetImageView, color);
    }

    protected void tintImage(Activity activity, String drawableId, int color) {
        int id = findIdByName(activity, drawableId);
        if (id == -1)
            return;

        ImageView targetImageView = activity.findViewById(id);
        ColorHelper.tint(targetImageView, color);
    }

    /**
     * Swaps the view's parent for a LayoutParentWrapper by writing View.mParent through
     * reflection, so that requestLayout calls from the view, which go to mParent, reach the
     * wrapper instead. The wrapper is installed only when a parent exists and is not already a
     * wrapper, which keeps a second call from wrapping twice.
     */
    protected void attachLayoutListener(ViewGroup list, LayoutParentWrapper.LayoutChangeCallback callback) {
        LayoutParentWrapper wrapper = new LayoutParentWrapper(list.getParent());

        EsLog.e("setRequestLayoutListener", " parent :" + list.getParent());
        if (list.getParent() != null && !(list.getParent() instanceof LayoutParentWrapper)) {
            wrapper.addCallback(callback);
            // replace the view's parent with the wrapper so layout requests go through it
            ReflectUtils.on(list).set("mParent", wrapper);
        }
    }

    /**
     * Only a view wrapped by attachLayoutListener has a LayoutParentWrapper as its parent, and for
     * any other view this does nothing.
     */
    protected void requestParentLayout(ViewGroup viewGroup) {
        ViewParent parent = viewGroup.getParent();
        if (parent instanceof LayoutParentWrapper) ((LayoutParentWrapper) parent).notifyLayoutRequest();
    }

    /**
     * Day and night use flat colours, gold uses the default gradient, and color mode draws a
     * gradient from the background colour to the card colour. An empty or unknown mode leaves the
     * background as it is.
     */
    protected void applyBackground(View view) {
        if (AssistantSettings.themeMode.equals("day"))
            view.setBackgroundColor(Color.parseColor("#FFFFFF"));
        else if (AssistantSettings.themeMode.equals("night"))
            view.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);
        else if (AssistantSettings.themeMode.equals("gold")) {
            view.setBackground(ThemeUtils.createDefaultGradient());
        } else if (AssistantSettings.themeMode.equals("color")) {
            view.setBackground(ThemeUtils.createGradient(ThemeUtils.background, ThemeUtils.cardColor));
        }
    }

    /**
     * Day mode uses dark gray text with a lighter gray hint. Gold uses gold for both, and night
     * and color use white for both. Unknown modes change nothing.
     */
    protected void applyTextColor(TextView text) {
        if (AssistantSettings.themeMode.equals("gold")) {
            if (text instanceof EditText) {
                ((EditText) text).setHintTextColor(ThemeUtils.GOLD);
            }
            text.setTextColor(ThemeUtils.GOLD);
        } else if (AssistantSettings.themeMode.equals("night")) {
            if (text instanceof EditText) {
                ((EditText) text).setHintTextColor(ThemeUtils.WHITE);
            }
            text.setTextColor(ThemeUtils.WHITE);
        } else if (AssistantSettings.themeMode.equals("day")) {
            if (text instanceof EditText) {
                ((EditText) text).setHintTextColor(Color.parseColor("#929292"));
            }
            text.setTextColor(Color.parseColor("#333333"));
        } else if (AssistantSettings.themeMode.equals("color")) {
            if (text instanceof EditText) {
                ((EditText) text).setHintTextColor(ThemeUtils.WHITE);
            }
            text.setTextColor(ThemeUtils.WHITE);
        }
    }

    /**
     * This helper has a catch-all branch: any mode other than color and day, an empty one
     * included, gets the dark card colour.
     */
    protected void applyGroupBackground(ViewGroup view) {
        if (AssistantSettings.themeMode.equals("color")) {
            view.setBackgroundColor(ThemeUtils.cardColor);
        } else if (AssistantSettings.themeMode.equals("day")) {
            view.setBackgroundColor(ThemeUtils.GREEN);
        } else {
            view.setBackgroundColor(ThemeUtils.DARK_CARD);
        }
    }

    /**
     * Color mode uses the card colour, and every other mode uses the dark card colour. Exceptions
     * are caught and ignored, so a failure leaves the previous status bar colour in place.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void applyStatusBarColor() {
        try {
            if (AssistantSettings.themeMode.equals("color")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    activity.getWindow().setStatusBarColor(ThemeUtils.cardColor);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    activity.getWindow().setStatusBarColor(ThemeUtils.DARK_CARD);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Paints the first child of android.R.id.content, which is the root of the activity's own
     * layout. Color mode uses the flat background colour here, not the gradient that
     * applyBackground uses.
     */
    protected void applyContentBackground(Activity activity) {
        if (AssistantSettings.themeMode.equals("night"))
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(ThemeUtils.DARK_BACKGROUND);
        else if (AssistantSettings.themeMode.equals("gold")) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setBackground(ThemeUtils.createDefaultGradient());
        } else if (AssistantSettings.themeMode.equals("day"))
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(Color.parseColor("#FFFFFF"));
        else if (AssistantSettings.themeMode.equals("color")) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(ThemeUtils.background);
        }
    }

    /**
     * Resolves every name first, then checks each ImageView in the content tree against that id
     * list, so a repeated id is tinted wherever it appears. For example, with ids [12, 34], an
     * image with id 34 in each of three rows gets tinted three times.
     */
    protected void tintImagesById(Activity activity, List<String> drawableIds, int color) {
        List<Integer> intList = new ArrayList<>();
        for (String idStr : drawableIds) {
            int id = findIdByName(activity, idStr);
            intList.add(id);
        }

        View parent = activity.findViewById(android.R.id.content);
        if (parent != null) {
            List<View> allChild = ThemeUtils.getAllChildViews(parent);
            for (View v : allChild) {
                if (v instanceof ImageView && intList.contains(v.getId())) {
                    ColorHelper.tint(((ImageView) v), color);
                }
            }
        }
    }

    /**
     * Uses the same tree walk for a single name, so every ImageView carrying that id is tinted.
     */
    protected void tintImageByName(Activity activity, String drawableId, int color) {
        int targetId = findIdByName(activity, drawableId);

        View parent = activity.findViewById(android.R.id.content);
        if (parent != null) {
            List<View> allChild = ThemeUtils.getAllChildViews(parent);
            for (View v : allChild) {
                if (v instanceof ImageView && v.getId() == targetId) {
                    ColorHelper.tint(((ImageView) v), color);
                }
            }
        }
    }


}
