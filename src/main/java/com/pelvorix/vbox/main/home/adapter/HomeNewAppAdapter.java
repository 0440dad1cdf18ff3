package com.pelvorix.vbox.main.home.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.AppConfigManager;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.HotItem;
import com.pelvorix.vbox.main.home.models.PlugAppItem;
import com.pelvorix.vbox.main.util.BitUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the home grid: header rows (a PlugAppItem of type 4), plug tiles, the add tile and
 * the app tiles. Taps, the menu button and long-press drags are handed on to the listener and the
 * drag helper.
 */
public class HomeNewAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_APP = 1;

    private final Activity activity;
    private final LayoutInflater inflater;
    private List<AppItem> items = new ArrayList<>();
    private OnItemActionListener listener;
    private ItemTouchHelper itemTouchHelper;

    public HomeNewAppAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setItems(List<? extends AppItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public List<AppItem> getItems() {
        return items;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public int getItemViewType(int position) {
        AppItem item = items.get(position);
        return item instanceof PlugAppItem && ((PlugAppItem) item).type == 4 ? TYPE_HEADER : TYPE_APP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_home_header, parent, false));
        }
        return new AppHolder(inflater.inflate(R.layout.item_home_app, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppItem item = items.get(position);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).title.setText(item.getLabel());
        } else {
            ((AppHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_home_header_title);
        }
    }

    private class AppHolder extends RecyclerView.ViewHolder {
        View iconArea;
        ImageView icon;
        ImageView label;
        TextView nameText;
        View menu;
        ImageView redPoint;

        AppHolder(View itemView) {
            super(itemView);
            iconArea = itemView.findViewById(R.id.item_app_icon_area);
            icon = itemView.findViewById(R.id.item_app_icon);
            label = itemView.findViewById(R.id.item_app_label);
            nameText = itemView.findViewById(R.id.item_app_name);
            menu = itemView.findViewById(R.id.item_app_menu);
            redPoint = itemView.findViewById(R.id.item_app_redpoint);
        }

        void bind(AppItem item) {
            // A disguise set in the privacy install replaces the app's own name and icon.
            int iconRes = AppConfigManager.getInstance().getIconResId(item.getPackageName());
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
            } else {
                icon.setImageDrawable(item.getIcon());
            }
            String name = AppConfigManager.getInstance().getInstallName(item.getPackageName());
            nameText.setText(!TextUtils.isEmpty(name) ? name : item.getLabel());

            boolean plug = item instanceof PlugAppItem;
            boolean addTile = item instanceof AddAppItem;
            menu.setVisibility(plug || addTile ? View.GONE : View.VISIBLE);
            if (plug || addTile) {
                label.setVisibility(View.GONE);
            } else {
                label.setVisibility(View.VISIBLE);
                if (item instanceof HotItem) {
                    label.setImageResource(R.drawable.icon_type_hot);
                } else if (BitUtils.hasFlag(item.getInstallFlags(), 32)) {
                    label.setImageResource(R.drawable.icon_type_clone);
                } else {
                    label.setImageResource(R.drawable.icon_type_green);
                }
            }
            redPoint.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);

            View.OnClickListener click = v -> {
                if (listener == null) {
                    return;
                }
                if (plug) {
                    listener.onPlugClick((PlugAppItem) item, getAdapterPosition());
                } else {
                    listener.onItemClick(item, getAdapterPosition());
                }
            };
            itemView.setOnClickListener(click);
            iconArea.setOnClickListener(click);
            menu.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onMoreClick(v, item, getAdapterPosition());
                }
            });
            View.OnLongClickListener longClick = v -> {
                if (itemTouchHelper == null || !item.isDraggable()) {
                    return false;
                }
                itemTouchHelper.startDrag(this);
                return true;
            };
            itemView.setOnLongClickListener(longClick);
            iconArea.setOnLongClickListener(longClick);
        }
    }

    public interface OnItemActionListener {
        void onPlugClick(PlugAppItem item, int position);

        void onItemClick(AppItem item, int position);

        void onMoreClick(View anchor, AppItem item, int position);
    }
}
