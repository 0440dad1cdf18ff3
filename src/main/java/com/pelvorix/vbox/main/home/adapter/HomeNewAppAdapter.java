/*
 * Extends HomeAppAdapter with a header row type and with click, menu and drag wiring for one home
 * page. A PlugAppItem of type 4 becomes a header row showing only its label. Every other item is
 * bound by the parent; plug and add tiles then have their menu and label hidden. Taps on the row
 * or the icon go to onPlugClick for plug items and to onItemClick otherwise. Long presses start a
 * drag through the ItemTouchHelper, and only for draggable items.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.PlugAppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the home grid: header rows (a PlugAppItem of type 4), plug tiles, the add tile and
 * the app tiles. Tiles are bound by HomeAppAdapter; taps, the menu button and long-press drags are
 * handed on to the listener and the drag helper.
 */
public class HomeNewAppAdapter extends HomeAppAdapter {
    /**
     * Returned for header rows; every other position uses the parent's view types.
     */
    private static final int TYPE_HEADER = 2;

    private OnItemActionListener listener;
    private ItemTouchHelper itemTouchHelper;

    public HomeNewAppAdapter(Activity activity) {
        super(activity, null);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the attached RecyclerView in the parent's recyclerView field as well.
        this.recyclerView = recyclerView;
    }

    public void setItems(List<? extends AppItem> items) {
        // Copied into a new list, so later changes to the caller's list do not affect the page.
        setApps(new ArrayList<>(items));
    }

    public List<AppItem> getItems() {
        return getApps();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public int getItemViewType(int position) {
        AppItem item = getApps().get(position);
        // Example: a PlugAppItem with type 4 gives TYPE_HEADER, while a PlugAppItem of any other
        // type, an AddAppItem or an app gives the parent's type.
        return item instanceof PlugAppItem && ((PlugAppItem) item).type == 4 ? TYPE_HEADER : super.getItemViewType(position);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_header, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppItem item = getApps().get(position);
        if (getItemViewType(position) == TYPE_HEADER) {
            ((TextView) holder.itemView.findViewById(R.id.item_home_header_title)).setText(item.getLabel());
            return;
        }
        super.onBindViewHolder(holder, position);
        boolean plug = item instanceof PlugAppItem;
        // Plug and add tiles have no menu or name, so these are hidden after the parent has bound
        // the row.
        if (plug || item instanceof AddAppItem) {
            holder.menu.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
        }

        // The row and the icon area share one listener, so both taps act alike; nothing happens
        // while no listener is set.
        View.OnClickListener click = v -> {
            if (listener == null) {
                return;
            }
            // plug was worked out at bind time, so the callback matches the item bound to this
            // holder.
            if (plug) {
                listener.onPlugClick((PlugAppItem) item, holder.getAdapterPosition());
            } else {
                listener.onItemClick(item, holder.getAdapterPosition());
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.iconArea.setOnClickListener(click);
        // The tapped menu view is passed along as the anchor.
        holder.menu.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMoreClick(v, item, holder.getAdapterPosition());
            }
        });
        // Returns false when there is no helper or the item is not draggable, so the long press is
        // not consumed; returns true once a drag has started.
        View.OnLongClickListener longClick = v -> {
            if (itemTouchHelper == null || !item.isDraggable()) {
                return false;
            }
            itemTouchHelper.startDrag(holder);
            return true;
        };
        holder.itemView.setOnLongClickListener(longClick);
        holder.iconArea.setOnLongClickListener(longClick);
    }

    public interface OnItemActionListener {
        void onPlugClick(PlugAppItem item, int position);

        void onItemClick(AppItem item, int position);

        void onMoreClick(View anchor, AppItem item, int position);
    }
}
