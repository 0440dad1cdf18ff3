/*
 * Helpers that read and restyle a hosted app's live view tree. They supply a dark palette and
 * gradient drawables, depth-first walks that collect views, and searches matching by simple class
 * name, exact or partial TextView text and on-screen x position. Also included are a WebView
 * end-of-scroll check and reflective access to a view's click listener. Every search works on the
 * hierarchy as laid out when called, and every walk builds fresh lists. The search helpers take
 * lists from getAllChildViews, so their first match is the earliest view in depth-first order.
 */
package com.pelvorix.vbox.helper.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ClickWrapper;
import com.bellevo.ui.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class ThemeUtils {
    private static String[] TAB_LABELS = new String[]{"置顶", "热门"};

    /**
     * Return codes of getTabType; TAB_NONE matches the -1 it returns when no label is found.
     */
    public static final int TAB_NONE = -1;
    public static final int TAB_TOP = 1;
    public static final int TAB_HOT = 2;
    public static final int TAB_AD = 3;
    public static final int TAB_OTHER = 0;

    /**
     * Fixed dark palette. background and cardColor start at the same values as DARK_BACKGROUND and
     * DARK_CARD but are not final, so code can change the colours applied without touching these
     * constants.
     */
    public static final int DARK_BACKGROUND = Color.parseColor("#121212");
    public static final int WHITE = Color.parseColor("#FFFFFF");
    public static final int DARK_CARD = Color.parseColor("#1F1F1F");
    public static int background = Color.parseColor("#121212");
    public static int cardColor = Color.parseColor("#1F1F1F");
    public static final int GRAY_TEXT = Color.parseColor("#666666");

    public static final int GOLD = Color.parseColor("#d1af4e");
    public static final int GREEN = Color.parseColor("#285C56");

    /**
     * getIdentifier returns 0 when the name is not found, so callers must treat 0 as missing. It
     * resolves only if resources belongs to the package named here.
     */
    public static int getWhatsAppId(Resources resources, String name){
        return resources.getIdentifier(name, "id", "com.whatsapp");
    }

    /**
     * A new drawable each call, so one caller changing its bounds, as drawToBitmap does, does not
     * affect another.
     */
    public static Drawable createDefaultGradient() {
        int[] colors = {0xFF242015, 0xFF886929};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    /**
     * colorStart fills the top edge and colorEnd the bottom, blended between them.
     */
    public static Drawable createGradient(int colorStart, int colorEnd) {
        int[] colors = {colorStart, colorEnd};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    /**
     * A new bitmap each call; nothing is cached, so callers that reuse it must keep their own
     * reference.
     */
    public static Bitmap createDefaultBitmap() {
        // 1000 x 1000 at ARGB_8888 is 4 bytes per pixel, so each call allocates about 4,000,000
        // bytes.
        return drawToBitmap(createDefaultGradient(), 1000, 1000);
    }

    /**
     * width and height must both be positive, or createBitmap throws. This changes the bounds of
     * the drawable it is given.
     */
    public static Bitmap drawToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds. Without this a fresh GradientDrawable has
        // empty bounds and the bitmap stays transparent.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static Object[] cache;

    /**
     * Depth-first, parent before its own children. The starting view is never in the list, and a
     * non-ViewGroup gives an empty list.
     */
    public static List<View> getAllChildViews(View view) {
        // Each level builds its own list and copies it into its caller's, so a view is copied once
        // per ancestor level; recursion depth equals tree depth.
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                //再次 调用本身（递归）
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }

    /**
     * Same order as getAllChildViews, keeping only ViewGroups; plain views are visited and add
     * nothing.
     */
    public static List<ViewGroup> getAllChildViewGroups(View view) {
        List<ViewGroup> list = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                if (viewchild instanceof ViewGroup) {
                    list.add((ViewGroup) viewchild);
                }
                list.addAll(getAllChildViewGroups(viewchild));
            }
        }
        return list;
    }

    /**
     * Compares the exact simple class name, so a subclass with a different name does not match.
     * Non-matching groups are still searched below.
     */
    public static List<ViewGroup> getChildViewGroupsByName(View view, String name) {
        List<ViewGroup> list = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                if (viewchild instanceof ViewGroup) {
                    // getSimpleName drops the package, so classes named RecyclerView from
                    // different libraries all match.
                    if (name.equals(viewchild.getClass().getSimpleName())) {
                        list.add((ViewGroup) viewchild);
                    }
                }
                // Recurses into every child, matched or not, so a match nested inside another
                // match is listed after it.
                list.addAll(getChildViewGroupsByName(viewchild, name));
            }
        }
        return list;
    }

    /**
     * Of the RecyclerViews with more than one child, keeps the one whose first child sits furthest
     * left at x >= 0. Ties go to the later one. Example: first children at x=1080 and x=0 give the
     * x=0 list. Returns null when none qualifies.
     */
    public static ViewGroup findRecyclerView(ViewGroup parent) {
        // The parent itself is never a candidate; only its descendants are searched.
        if (parent == null) {
            return null;
        }
        List<ViewGroup> list = getChildViewGroupsByName(parent, "RecyclerView");
        ViewGroup recyclerView = null;
        // Holds the smallest x kept so far despite its name; -1 means none yet.
        int maxX = -1;
        for (ViewGroup viewGroup : list) {
            int childCount = viewGroup.getChildCount();
            // Lists with one or no laid-out child are skipped, so an empty list is never chosen.
            if (childCount > 1) {
                int[] position = new int[2];
                View childAt = viewGroup.getChildAt(0);
                // Window coordinates, so off-screen pages of a horizontal pager report an x at or
                // beyond the screen width, or a negative x.
                childAt.getLocationInWindow(position);
                // A negative x is rejected outright, so a page scrolled off to the left never
                // wins.
                if (position[0] >= 0 && (maxX == -1 || position[0] <= maxX)) {
                    recyclerView = viewGroup;
                    maxX = position[0];
                }
            }

        }
        EsLog.d("pager-findrec","xxxx:" + maxX+"  " + recyclerView);
        return recyclerView;
    }

    /**
     * The first TextView in depth-first order whose text equals one of the three labels decides
     * the result. Returns -1, the TAB_NONE value, when none matches.
     */
    public static int getTabType(View node) {
        // The whole subtree is collected before matching, so the walk covers every view even when
        // the first TextView matches.
        List<View> allChildViews = getAllChildViews(node);
        for (View view : allChildViews) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (textView.getText() != null) {
                    String text = textView.getText().toString();
                    // Within one TextView at most one literal can equal the text: the first maps
                    // to TAB_TOP, the second to TAB_HOT, the third to TAB_AD.
                    boolean equals = "置顶".equals(text);
                    if (equals) {
                        return TAB_TOP;
                    }
                    if ("热门".equals(text)) {
                        return TAB_HOT;
                    } else
                    if ("广告".equals(text)) {
                        return TAB_AD;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Only the horizontal position is tested: x must lie in [0, screen width). Example: on a
     * 1080-pixel screen, a pager page at x=1080 is skipped. Views off screen vertically still
     * match.
     */
    public static View findViewByClassName(List<View> views, String className) {
        // The first qualifying view in list order wins, so with getAllChildViews order an outer
        // view beats its descendants.
        for (View view : views) {
            if (className.equals(view.getClass().getSimpleName())) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                //可见范围
                int x = location[0];
                // Width comes from the display metrics, not from the window or the parent view.
                int width = view.getResources().getDisplayMetrics().widthPixels;
                if (x >= 0 && x < width) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Button extends TextView, so any TextView with exactly this text matches, not only buttons.
     */
    public static View findButtonByText(List<View> views, String text) {
        for (View view : views) {
            // Exact and case-sensitive: extra spaces or a different case in the label make the
            // match fail.
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                //可见范围
                int x = location[0];
                int width = view.getResources().getDisplayMetrics().widthPixels;
                // A match lying off screen does not end the search; a later view with the same
                // text can still be returned.
                if (x >= 0 && x < width) {
                    return view;
                }
            } else if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                //可见范围
                int x = location[0];
                int width = view.getResources().getDisplayMetrics().widthPixels;
                if (x >= 0 && x < width) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Same rules as findButtonByText, but with a substring match, so an empty text matches the
     * first on-screen TextView.
     */
    public static View findButtonContainingText(List<View> views, String text) {
        for (View view : views) {
            // contains is case-sensitive; example: text OK matches a label reading OK, got it, but
            // not one reading ok.
            if (view instanceof Button && ((Button) view).getText().toString().contains(text)) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                //可见范围
                int x = location[0];
                int width = view.getResources().getDisplayMetrics().widthPixels;
                if (x >= 0 && x < width) {
                    return view;
                }
            } else {
                if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    //可见范围
                    int x = location[0];
                    int width = view.getResources().getDisplayMetrics().widthPixels;
                    if (x >= 0 && x < width) {
                        return view;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True as soon as any TextView in the subtree contains the fixed phrase; empty texts are
     * skipped and the first hit is logged.
     */
    public static boolean hasNoWeChatHint(View node) {
        List<View> list = getAllChildViews(node);
        for (View view : list) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CharSequence text = textView.getText();
                String s = text.toString();
                if (!TextUtils.isEmpty(s) && s.contains("没有安装微信")){
                    EsLog.d("pager-nowechat", " text :" + text.toString());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Climbs until it reaches the android.R.id.content frame. It then returns the first child of
     * the first child of that frame's first child, if that view is clickable, and otherwise the
     * view itself.
     */
    private static View findClickableParent(View view) {
        // The view must sit inside the android.R.id.content frame. The loop has no other exit, and
        // climbing past the top of the tree ends in a ClassCastException or NullPointerException.
        ViewGroup parent = (ViewGroup) view.getParent();
        while (true) {
            if (parent.getId() == android.R.id.content) {
                break;
            }
            parent = (ViewGroup) parent.getParent();
        }
        if (parent.getChildAt(0) instanceof ViewGroup) {
            ViewGroup content = (ViewGroup) parent.getChildAt(0);
            // Example: the content frame holds a LinearLayout, which holds a FrameLayout whose
            // first child is clickable; that child is returned. An empty or non-ViewGroup level at
            // any step gives back the original view.
            if (content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup) {
                ViewGroup body = (ViewGroup) content.getChildAt(0);
                if (body.getChildCount() > 0 && body.getChildAt(0).isClickable()) {
                    return body.getChildAt(0);
                }
            }
        }
        return view;
    }

    /**
     * Substring tests, so any longer text that includes one of the three phrases also counts.
     */
    private static boolean isGuideText(String text) {
        return text.contains("我知道了") || text.contains("常用功能都在这里") || text.contains("向上滑动查看更多");
    }


    public static void checkWebViewAtEnd(final WebView webView, final OnScrollEndListener listener) {
        // With a null argument nothing is measured and the listener gets no answer at all.
        if (webView == null || listener == null) {
            EsLog.d("pager", "isWebViewEnd web view null !!!!!!");
            return;
        }
        // Measurement runs later as a task on TaskExecutor, so the listener is called on that
        // executor's thread, not the caller's.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // contentHeight is in CSS pixels, so scaling converts it to view pixels. Example:
                // 1000 * 2.0 = 2000; height 1600 + scrollY 390 = 1990; the gap of 10 is within the
                // 20-pixel tolerance, so end is true.
                float webViewContentHeight = webView.getContentHeight() * webView.getScale();
                float webViewCurrentHeight = webView.getHeight() + webView.getScrollY();
                EsLog.d("view-util", "webViewContentHeight=" + webViewContentHeight);
                EsLog.d("view-util", "webViewCurrentHeight=" + webViewCurrentHeight);
                // The listener is called exactly once per check, with either true or false.
                if ((webViewContentHeight - webViewCurrentHeight) <= 20) {
                    // Also reached when the content is shorter than the view, since the gap is
                    // then negative.
                    listener.onScrollEnd(true);

                } else {
                    listener.onScrollEnd(false);
                }
            }
        });
    }

    /**
     * Given true when the page is within 20 view pixels of its bottom, false otherwise.
     */
    public interface OnScrollEndListener {
        void onScrollEnd(boolean end);
    }

    /**
     * Reads the hidden getListenerInfo method and mOnClickListener field by reflection. Returns
     * null when the view has no listener info. Only one ClickWrapper layer is unwrapped.
     */
    public static View.OnClickListener getRealClickListener(View v) {
        // Also null when listener info exists but no click listener is set.
        View.OnClickListener delegate = getOnClickListener(v);
        if (delegate != null) {
            if (delegate instanceof ClickWrapper) {
                // Replace delegate with one from click wrapper
                delegate = ((ClickWrapper) delegate).getDelegate();
            }
        }
        return delegate;
    }

    /**
     * The listener as set on the view, a ClickWrapper included.
     */
    public static View.OnClickListener getOnClickListener(View v) {
        // call wraps a null from getListenerInfo, so get() yields null instead of throwing; a
        // missing method throws ReflectException.
        Object listenerInfo = ReflectUtils.on(v).call("getListenerInfo").get();
        if (listenerInfo == null) {
            return null;
        }
        // The field is looked up from the listener info's runtime class upward; the cast fails
        // only if the field holds something that is not an OnClickListener.
        return (View.OnClickListener) ReflectUtils.on(listenerInfo).get("mOnClickListener");
    }
}
