/*
 * Lists TaskItem apps, each with an add button that puts its package name into the whitelist,
 * saves the whitelist through AppInfoHelper and removes the row. setItems and setWhitelist must
 * both be called before use, because getItemCount reads items without a null check and the click
 * handler appends to whitelist.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.AppInfoHelper;
import com.pelvorix.vbox.main.home.models.TaskItem;
import com.bellevo.ui.statistics.ReportService;

import java.util.List;

public class WhiteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<TaskItem> items;
    private RecyclerView recyclerView;
    private List<String> whitelist;

    /**
     * Stores the list without notifying, so an attached list is redrawn only after the caller
     * notifies.
     */
    public void setItems(List<TaskItem> items) {
        this.items = items;
    }

    public void setWhitelist(List<String> whitelist) {
        this.whitelist = whitelist;
    }

    /**
     * The RecyclerView is kept so that a click can ask for its holder's current adapter position.
     */
    public WhiteListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WhitelistHolder itemHolder = (WhitelistHolder) holder;
        bindItem(itemHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The second argument receives the view type from onCreateViewHolder, and all rows use the
     * same layout.
     */
    public WhitelistHolder createItemHolder(ViewGroup parent, int position) {
        View v = inflater.inflate(R.layout.task_process_item, parent, false);
        return new WhitelistHolder(v);
    }

    class WhitelistHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appName;
        private TextView memText;
        private TextView whitelistTag;
        private Button cleanButton;

        public WhitelistHolder(View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.item_app_icon);
            appName = (TextView) itemView.findViewById(R.id.item_app_name);
            memText = (TextView) itemView.findViewById(R.id.item_ocupy_mem);
            cleanButton = (Button) itemView.findViewById(R.id.btn_clean_up);
            // The button text is set once per holder, since every row uses the button to add.
            cleanButton.setText(context.getString(R.string.btn_add));
            whitelistTag = (TextView)itemView.findViewById(R.id.white_list_tag);
        }
    }

    public void bindItem(WhitelistHolder holder, int position) {
        if (items != null && items.size() > 0) {
            TaskItem item = items.get(position);
            holder.appName.setText(item.label);
            // The memory text and whitelist tag are hidden on every bind, leaving the icon, label
            // and button visible.
            holder.memText.setVisibility(View.GONE);
            holder.appIcon.setImageDrawable(item.icon);
            holder.whitelistTag.setVisibility(View.GONE);
            holder.cleanButton.setVisibility(View.VISIBLE);
            holder.cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportService.reportEvent("add_whitelist", item.packageName);
                    whitelist.add(item.packageName);
                    AppInfoHelper.getInstance().saveWhiteList(whitelist);
                    try {
                        if (items != null && items.size() > 0) {
                            // The current adapter position is used because the bound position goes
                            // stale after earlier removals. With rows A, B, C bound at 0, 1, 2,
                            // removing A moves C to 1 while its bound position is still 2. A
                            // result of -1 means the holder is not laid out; no row is removed
                            // then, although the package has already been saved.
                            int positionIndex = recyclerView.getChildAdapterPosition(holder.itemView);
                            if (positionIndex != -1) {
                                items.remove(positionIndex);
                                notifyItemRemoved(positionIndex);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
