/*
 * Supplies a custom icon and name when the engine works with a shortcut. getIcon draws the
 * original icon inset on a background bitmap and stamps a type badge in the bottom-right corner.
 * It uses the blue pair for plugin items or when the install flags have bit 32, and the green pair
 * otherwise. getName appends "+" to the name.
 */
package com.pelvorix.vbox.main.home.repo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.BitUtils;
import com.pelvorix.vbox.main.widgets.DensityUtil;
import com.bellevo.ui.inf.LibAppPluginOps;

public class RemoveShortcutCallback implements LibAppPluginOps.OnCreateShortcutListener {

    private Context appContext;
    private int flags;

    private boolean isPluginApp = false;

    public RemoveShortcutCallback(Context context, int flags, boolean isPluginApp) {
        appContext = context.getApplicationContext();
        this.flags = flags;
        this.isPluginApp = isPluginApp;
    }

    @Override
    public Bitmap getIcon(Bitmap originIcon) {
        int bgFlag = 0;
        if (isPluginApp) {
            bgFlag = 1;
        } else if (BitUtils.hasBits(flags, 32)) {
            bgFlag = 1;
        }

        // The output bitmap takes the background's size, so the result's dimensions never depend
        // on the incoming icon.
        int bgId = (bgFlag != 0 ? R.drawable.img_desk_appbg_blue : R.drawable.img_desk_appbg_green);
        Bitmap bg = BitmapFactory.decodeResource(appContext.getResources(), bgId);
        Bitmap output =
                Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);

        int typeId = (bgFlag != 0 ? R.drawable.img_desk_type_blue : R.drawable.img_desk_type_green);
        Bitmap type = BitmapFactory.decodeResource(appContext.getResources(), typeId);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        canvas.drawBitmap(bg, 0.0F, 0.0F, paint);
        // The inset is half of 9dp on each side; if dpToPx returns 27, integer halving gives 13
        // px.
        int iconSpacing = DensityUtil.dpToPx(9.0F) / 2;
        Rect bitRect =
                new Rect(iconSpacing, iconSpacing, bg.getWidth() - iconSpacing, bg.getHeight() - iconSpacing);
        // The whole original icon is scaled into the inset rectangle, so icons of any size fill
        // the same area.
        canvas.drawBitmap(originIcon, new Rect(0, 0, originIcon.getWidth(), originIcon.getHeight()), bitRect, paint);
        // The badge is aligned to the background's right and bottom edges and drawn last, so it
        // sits on top of the icon.
        canvas.drawBitmap(type, bg.getWidth() - type.getWidth(), bg.getHeight() - type.getHeight(), new Paint());

        return output;
    }

    @Override
    public String getName(String originName) {
        return originName + "+";
    }

}
