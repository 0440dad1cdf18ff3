/*
 * Shows ApkData search results with icon, label and a check mark, and keeps its own selection
 * list, which setItems empties. Clicking a row first tells the OnItemClickListener, then flips the
 * row's icon and adds the app to the selection or removes it.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.ApkData;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ApkData> items;

    private LayoutInflater inflater;

    private OnItemClickListener itemClickListener;

    /**
     * The selection is compared by equals and stays inside this adapter; no method returns it.
     */
    private List<ApkData> selected = new ArrayList<>();

    public SearchAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself, drops every selection and redraws all rows.
     */
    public void setItems(List<ApkData> items) {
        this.items = items;
        selected.clear();
        notifyDataSetChanged();
    }

    public List<ApkData> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_search_app, parent, false);
        return new SearchHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchHolder searchHolder = (SearchHolder) holder;
        ApkData item = getItem(position);
        searchHolder.bind(item, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public ApkData getItem(int position) {
        return items.get(position);
    }

    private class SearchHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appName;
        private ImageView checkedIcon;

        public SearchHolder(View v) {
            super(v);
            appIcon = (ImageView) v.findViewById(R.id.item_app_icon);
            appName = (TextView) v.findViewById(R.id.item_app_name);
            checkedIcon = (ImageView) v.findViewById(R.id.item_app_checked);
        }

        public void bind(ApkData app, int position) {
            appIcon.setImageDrawable(app.icon);
            appName.setText(app.label);
            // The click lambda captures the position as it was at bind time and passes it on to
            // the listener.
            checkedIcon.setImageResource(selected.contains(app) ? R.drawable.app_check : R.drawable.app_no_check);
            itemView.setOnClickListener((v) -> onItemClicked(app, position, v));
        }

        /**
         * The listener is called without a null check, so setItemClickListener must be called
         * before rows can be clicked. It runs before the selection changes, so it sees the old
         * state.
         */
        private void onItemClicked(ApkData app, int position, View v) {
            itemClickListener.onItemClick(app, position);
            if (selected.contains(app)) {
                checkedIcon.setImageResource(R.drawable.app_no_check);
                selected.remove(app);
            } else {
                checkedIcon.setImageResource(R.drawable.app_check);
                selected.add(app);
            }
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ApkData item, int position);
    }
}
