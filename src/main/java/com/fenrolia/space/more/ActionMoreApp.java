/*
 * Fills a promotional card with one entry of ConfigFlurry.listMoreAppObject: its name, short
 * description, rating, install count and icon, plus an Install button that opens the entry's
 * package through FindViewID.launchToMarketAppPro. The two entry points differ only in where they
 * find views: one searches the activity's own content, the other a supplied view. Resource ids are
 * always resolved by name against the activity. Both read the entry through the shared static
 * index. Any failure while binding is logged and swallowed, so the card may be left partly filled.
 */
package com.fenrolia.space.more;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolia.space.init.ConfigFlurry;
import com.fenrolia.space.init.FindViewID;
import com.squareup.picasso.Picasso;

public class ActionMoreApp {
    /**
     * Private and never assigned in this class, so both methods stay on entry 0, the first item of
     * the list.
     */
    private static int index = 0;

    public static void showMoreAppBottom(final Activity activity) {
        // Lookups run outside the try block, and a view absent from the activity's layout comes
        // back null here; that only fails later, at its first use inside the try.
        TextView tvTitleApp = (TextView) activity.findViewById(FindViewID.findViewId(activity, "txt_title_app"));
        TextView tvShortDesApp = (TextView) activity.findViewById(FindViewID.findViewId(activity, "txt_shortdes_app"));
        Button btn_ad_call_to_action = (Button) activity
                .findViewById(FindViewID.findViewId(activity, "btn_ad_call_to_action"));
        ImageView icon_ads = (ImageView) activity.findViewById(FindViewID.findViewId(activity, "icon_ads"));
        TextView tvNumberRating = (TextView) activity.findViewById(FindViewID.findViewId(activity, "tv_number_rating"));
        TextView tvTotalDownload = (TextView) activity.findViewById(FindViewID.findViewId(activity, "tv_install_app"));

        try {
            // Every get call re-reads the shared list. A null list throws a NullPointerException
            // and an empty one an IndexOutOfBoundsException, both here before any widget is
            // touched, and both land in the catch below.
            Log.e("ActionMoreApp", ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getName() + "......" +
                    ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getPkm());
            tvTitleApp.setText(ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getName());
            tvShortDesApp.setText(ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getDes());
            tvNumberRating.setText(ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getmNumberRate());
            tvTotalDownload.setText(ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getmTotalDownload());
            btn_ad_call_to_action.setText("Install");
            // Picasso loads the icon asynchronously, so the image may appear after this method has
            // returned.
            Picasso.with(activity).load(ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getLinkIcon())
                    .into(icon_ads);
            btn_ad_call_to_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("showMoreAppBottom", "onClick_btn_ad_call_to_action ");
                    // The package is looked up again at click time rather than captured when the
                    // card was bound, so it follows whatever the list holds at index 0 when
                    // tapped.
                    FindViewID.launchToMarketAppPro(activity,
                            ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getPkm());
                }
            });
        } catch (Exception e) {
            Log.e("showMoreAppBottom", "Exception " + e.getMessage());
            e.printStackTrace();
        }
    }


    public static void showMoreAppDialog(final Activity activity, View view) {
        // Same binding as showMoreAppBottom, but views are searched under the given view while ids
        // are still resolved through the activity.
        TextView tvTitleApp = (TextView) view.findViewById(FindViewID.findViewId(activity, "txt_title_app"));
        TextView tvShortDesApp = (TextView) view.findViewById(FindViewID.findViewId(activity, "txt_shortdes_app"));
        Button btn_ad_call_to_action = (Button) view
                .findViewById(FindViewID.findViewId(activity, "btn_ad_call_to_action"));
        ImageView icon_ads = (ImageView) view.findViewById(FindViewID.findViewId(activity, "icon_ads"));
        TextView tvNumberRating = (TextView) view.findViewById(FindViewID.findViewId(activity, "tv_number_rating"));
        TextView tvTotalDownload = (TextView) view.findViewById(FindViewID.findViewId(activity, "tv_install_app"));

        try {
            Log.e("ActionMoreApp", ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getName() + "......" +
                    ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getPkm());
            tvTitleApp.setText(ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getName());
            tvShortDesApp.setText(ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getDes());
            tvNumberRating.setText(ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getmNumberRate());
            tvTotalDownload.setText(ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getmTotalDownload());
            btn_ad_call_to_action.setText("Install");
            Picasso.with(activity).load(ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getLinkIcon())
                    .into(icon_ads);
            btn_ad_call_to_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("showMoreAppBottom", "onClick_btn_ad_call_to_action ");
                    FindViewID.launchToMarketAppPro(activity,
                            ConfigFlurry.listMoreAppObject.get(ActionMoreApp.index).getPkm());
                }
            });
        } catch (Exception e) {
            Log.e("showMoreAppBottom", "Exception " + e.getMessage());
            e.printStackTrace();
        }

    }
}
