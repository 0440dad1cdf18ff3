/*
 * Shows PrivacyAppItem rows, each with a title and an icon, in a RecyclerView and reports row taps
 * to an OnSelectListener. The caller supplies the list through updateItems, sets a listener, and
 * switches selectMode to show or hide a check box on each row; each of these calls refreshes every
 * row. The adapter keeps a reference to the caller's list rather than a copy, and it passes that
 * same list back on each tap. Selection flags that the listener changes on the items are therefore
 * drawn on the next refresh.
 */
package com.pelvorix.vbox.main.lock;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

import java.util.ArrayList;
import java.util.List;

public class AppSelectAdapter extends RecyclerView.Adapter {
    private List<PrivacyAppItem> items;
    private Context context;
    private OnSelectListener clickListener;
    private String filterText = "";

    private int pendingIndex = 0;
    /**
     * 0 (MODE_NORMAL) hides the check box; any other value shows it with the item's selected or
     * unselected icon.
     */
    int selectMode = 0;

    private static final int MODE_NORMAL = 0;
    private static final String TAG = "";


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AppSelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * With resetUi false, the given list replaces the current one by reference. With true, its
     * items are appended to the current list, which must already exist, either set earlier or
     * created by getItems.
     */
    public void updateItems(List<PrivacyAppItem> newList, boolean resetUi) {
        if (!resetUi) {
            items = newList;
        } else {
            items.addAll(newList);
        }
        notifyDataSetChanged();
    }

    /**
     * Creates an empty list on first use so callers can fill it before any updateItems call.
     */
    public List<PrivacyAppItem> getItems() {
        if (items == null)
            items = new ArrayList<PrivacyAppItem>();
        return items;
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_live, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Expects items to have been set by updateItems or getItems before the RecyclerView asks
        // for a count.
        return items.size();
    }

    public void bindHolder(AppViewHolder holder, int position) {
        // Reads the item by the holder's current adapter position rather than by the position
        // argument.
        PrivacyAppItem item = items.get(holder.getAdapterPosition());

        holder.titleText.setText(item.getTitle());
        holder.radioImg.setImageDrawable(item.getIcon());
        if (selectMode == MODE_NORMAL) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (item.isSelected()) {
                holder.checkBox.setImageResource(R.mipmap.select);
            } else {
                holder.checkBox.setImageResource(R.drawable.ic_unselect);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition returns -1 while the row's position is unknown, so such taps
                // are dropped. setItemClickListener must have been called before the first tap
                // reaches this point.
                if (holder.getAdapterPosition()>=0&&holder.getAdapterPosition()<=items.size()){
                    clickListener.onSelect(holder.getAdapterPosition(), items);
                }
            }
        });
    }

    public void setItemClickListener(OnSelectListener listener) {
        clickListener = listener;
    }

    /**
     * Rebinds all rows so the check boxes appear or disappear together.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView radioImg;
        TextView titleText;
        ImageView checkBox;
        ImageView menuButton;

        public AppViewHolder(View itemView) {
            super(itemView);
            radioImg = (ImageView) itemView.findViewById(R.id.radio_img);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            checkBox = (ImageView) itemView.findViewById(R.id.check_box);
            menuButton = (ImageView) itemView.findViewById(R.id.item_app_menu);
        }
    }

    public interface OnSelectListener {
        void onSelect(int position, List<PrivacyAppItem> list);
    }
}
