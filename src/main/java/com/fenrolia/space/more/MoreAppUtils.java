/*
 * Wires a view, found by id name, as the trigger for RemotesMoreApp.showMoreApp, hiding it when
 * IAPController.getIAP reports true.
 */
package com.fenrolia.space.more;

import android.app.Activity;
import android.view.View;

import com.fenrolia.space.init.FindViewID;
import com.fenrolia.space.removead.IAPController;

public class MoreAppUtils {

    public static void actionMoreApp(View view, final Activity activity, String id) {
        final View viewGroup = view.findViewById(FindViewID.findViewId(activity, id));
        if (!IAPController.getIAP(activity)) {
            viewGroup.setVisibility(View.VISIBLE);
        } else {
            viewGroup.setVisibility(View.GONE);
        }
        // The listener is attached even while the view is hidden, so the view works again once
        // made visible.
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemotesMoreApp.showMoreApp(activity);
            }
        });
    }
}
