/*
 * Builds a four-column grid whose items list mixes section headers with tools. A header is a
 * PlugAppItem with position 4 and its title in packageName, and it spans a full row. Tapping a
 * tool toggles it in or out of the saved list. The new order is saved, PLUG_UPDATE_ACTION is
 * broadcast, and the whole list is rebuilt from PlugManager. The adapter's bind and span lookup
 * both read this activity's items field, so it must be replaced together with the adapter's copy.
 */
package com.pelvorix.vbox.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.adapter.PlugAppAdapter;
import com.pelvorix.vbox.main.home.manager.PlugManager;
import com.pelvorix.vbox.main.home.models.PlugAppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tool editor, opened by the plug page's Add tile: the tools in their sections. A tap moves a
 * tool into or out of "my tools"; the order is saved and the plug page and the home screen reload.
 */
public class PlugEditActivity extends EsActivity {
    /**
     * position >= 4 marks a header and lower values mark tools; both the span lookup and the click
     * binding depend on this rule.
     */
    private List<PlugAppItem> items = new ArrayList<>();
    /**
     * The live list from getSavedApps, changed in place by move and then saved.
     */
    private List<PlugAppItem> myApps;
    private PlugAppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        setContentView(list);
        adapter = new PlugAppAdapter(this) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                PlugAppItem item = items.get(position);
                if (item.position < 4) {
                    // Only tools get a click listener; headers are not tappable.
                    holder.itemView.setOnClickListener(v -> move(item));
                }
            }
        };
        GridLayoutManager grid = new GridLayoutManager(this, 4);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // headers take the whole row
                return items.get(position).position >= 4 ? 4 : 1;
            }
        });
        list.setLayoutManager(grid);
        list.setAdapter(adapter);
        refresh();
    }

    private void refresh() {
        myApps = PlugManager.getInstance().getSavedApps();
        items = new ArrayList<>();
        addSection(R.string.widget_my, myApps);
        addSection(R.string.privacy, PlugManager.getInstance().getPrivacyApps());
        addSection(R.string.individuality, PlugManager.getInstance().getWhatsappApps());
        // The new list is passed to the adapter in the same step as the field is replaced, so the
        // adapter and the lambdas above index the same entries.
        adapter.setItems(items);
    }

    private void addSection(int title, List<PlugAppItem> apps) {
        PlugAppItem header = new PlugAppItem();
        // position 4 is the header marker, and packageName holds the section title text.
        header.position = 4;
        header.packageName = getString(title);
        items.add(header);
        items.addAll(apps);
    }

    private void move(PlugAppItem item) {
        // remove relies on PlugAppItem equality. An item not in my tools is appended to the end,
        // for example a privacy tool tapped once becomes the last of my tools. An item already
        // there, tapped in any section, is removed.
        if (!myApps.remove(item)) {
            myApps.add(item);
        }
        PlugManager.getInstance().saveOrder(myApps);
        sendBroadcast(new Intent(AppConstants.PLUG_UPDATE_ACTION));
        // Everything is rebuilt from PlugManager after saving, so the screen shows the stored
        // order.
        refresh();
    }
}
