/*
 * A LinearLayout that inflates the delete_menu layout and adds it as a child; it has no behavior
 * of its own.
 */
package com.pelvorix.vbox.main.client.assistant.floatmenu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvorix.vbox.main.R;

public class DeleteMenu extends LinearLayout {

    private Context context;

    public DeleteMenu(Context context) {
        super(context);
        this.context = context;
        View view = inflate(context, R.layout.delete_menu, null);
        addView(view);
    }
}
