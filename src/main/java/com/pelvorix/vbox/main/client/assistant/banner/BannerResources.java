/*
 * Holds static tables of frame resource ids for the banner and effect animations, and builds the
 * effect menu's items. Every frame table is a fixed two-frame sequence. Callers pick an effect by
 * the clicked item's index, so the item order in getMenuItems must match the order the callers
 * expect.
 */
package com.pelvorix.vbox.main.client.assistant.banner;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.client.assistant.floatmenu.FloatItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frames of the banners and of the chat effects, and the items of the effect menu.
 */
public class BannerResources {
    /**
     * The int arrays suit FrameController, which takes int[], while the Lists below suit
     * FrameSurfaceView.setBitmapIds.
     */
    public static final int[] BANNER_FRAMES = {R.drawable.frame_banner_1, R.drawable.frame_banner_2};
    public static final int[] frameImages = {R.drawable.frame_welcome_1, R.drawable.frame_welcome_2};

    public static final List<Integer> heartFrames = Arrays.asList(R.drawable.frame_heart_1, R.drawable.frame_heart_2);
    public static final List<Integer> tomatoFrames = Arrays.asList(R.drawable.frame_tomato_1, R.drawable.frame_tomato_2);
    public static final List<Integer> tomatoFramesAlt = Arrays.asList(R.drawable.frame_tomato_alt_1, R.drawable.frame_tomato_alt_2);
    public static final List<Integer> laughFrames = Arrays.asList(R.drawable.frame_laugh_1, R.drawable.frame_laugh_2);

    /**
     * The effects in the order the menu's index picks them: heart, tomato, laugh.
     */
    public static List<FloatItem> getMenuItems() {
        // Each call builds a new list and decodes the three icons again into new bitmaps.
        Context context = ProcessManager.get().getContext();
        List<FloatItem> items = new ArrayList<>();
        // The first frame of each effect animation also serves as its menu icon.
        items.add(item(context, R.string.float_item_heart, R.drawable.frame_heart_1));
        items.add(item(context, R.string.float_item_tomato, R.drawable.frame_tomato_1));
        items.add(item(context, R.string.float_item_laugh, R.drawable.frame_laugh_1));
        return items;
    }

    private static FloatItem item(Context context, int title, int icon) {
        // Every item gets the same two fixed colors; only the title and icon differ.
        return new FloatItem(context.getString(title), Color.BLACK, Color.WHITE,
                BitmapFactory.decodeResource(context.getResources(), icon));
    }
}
