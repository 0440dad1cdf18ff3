/*
 * Adapter for the plug grid, where each PlugAppItem's position field, not its list index, chooses
 * the row kind. Headers and spacers share the header layout: a header shows packageName as its
 * title, and a spacer shows an empty title. All other items are tiles with an icon and a label.
 * Tapping the tile labelled as the add button opens PlugEditActivity, and any other tile goes to
 * AppLauncher, which needs the context to be an Activity. updateVpnState finds the VPN tile by
 * package name and refreshes only that row.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.PlugEditActivity;
import com.pelvorix.vbox.main.home.models.PlugAppItem;
import com.pelvorix.vbox.main.util.AppLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug page's grid. An item's position says its row kind: 4 a header (its title in
 * packageName), 5 a spacer, below 4 a plug tile.
 */
public class PlugAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TILE = 0;
    private static final int TYPE_HEADER = 4;
    private static final int TYPE_SPACER = 5;

    private final Context context;
    private List<PlugAppItem> items = new ArrayList<>();

    public PlugAppAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<PlugAppItem> items) {
        // Kept as given, not copied; later changes to the list show only after another notify
        // call.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Shows the VPN state on the VPN tile.
     */
    public void updateVpnState(int state) {
        // Every item with that package name is updated, and only the changed rows are redrawn.
        for (int i = 0; i < items.size(); i++) {
            if ("com.vpn.pkg".equals(items.get(i).getPackageName())) {
                items.get(i).setVpnStatus(state);
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int kind = items.get(position).position;
        // Example: position 4 gives a header, 5 a spacer, and 0 or 3 a tile.
        return kind == TYPE_HEADER || kind == TYPE_SPACER ? kind : TYPE_TILE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Headers and spacers both use the header layout; only the bound text differs.
        int layout = viewType == TYPE_TILE ? R.layout.item_plug_app : R.layout.item_home_header;
        // An anonymous holder is enough here because each bind looks up its views.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlugAppItem item = items.get(position);
        View view = holder.itemView;
        if (item.position == TYPE_HEADER) {
            ((TextView) view.findViewById(R.id.item_home_header_title)).setText(item.packageName);
        } else if (item.position == TYPE_SPACER) {
            ((TextView) view.findViewById(R.id.item_home_header_title)).setText("");
        } else {
            ((ImageView) view.findViewById(R.id.item_plug_icon)).setImageDrawable(item.getIcon());
            ((TextView) view.findViewById(R.id.item_plug_name)).setText(item.getLabel());
            view.setOnClickListener(v -> {
                // the Add tile opens the tool editor
                if (context.getString(R.string.btn_add).equals(item.getLabel())) {
                    context.startActivity(new Intent(context, PlugEditActivity.class));
                } else {
                    // Casts the context to Activity, so the adapter must be built with an Activity
                    // for tile taps to work.
                    AppLauncher.launch(item, (Activity) context, null);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
