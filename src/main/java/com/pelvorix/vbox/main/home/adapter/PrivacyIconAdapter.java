/*
 * Shows a list of drawable resource ids as selectable icons, with a check mark on the icon at
 * selectedIndex. A click reports the icon's resource id and position to OnIconSelectListener. The
 * adapter does not move the mark itself, so the caller calls setSelected to redraw the list with
 * the new choice.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvorix.vbox.main.R;

import java.util.ArrayList;
import java.util.List;

public class PrivacyIconAdapter extends RecyclerView.Adapter<PrivacyIconAdapter.IconViewHolder> {
    private List<Integer> iconIds;
    private LayoutInflater inflater;
    private OnIconSelectListener iconListener;
    private Context context;
    /**
     * A value of -1 means nothing is selected. Any other value is a position compared against each
     * row during binding.
     */
    private int selectedIndex = -1;

    public PrivacyIconAdapter(Context context) {
        this.iconIds = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setIcons(List<Integer> iconIds) {
        this.iconIds = iconIds;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IconViewHolder(inflater.inflate(R.layout.adapter_privacy_icon, null));
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        final int iconRes = iconIds.get(position);
        holder.icon.setImageResource(iconRes);
        // INVISIBLE, unlike GONE, keeps the check view's space in the layout, so moving the
        // selection does not shift the icon inside its row.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
            holder.checkedIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.app_check));
        } else {
            holder.checkedIcon.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconListener != null) {
                    // Both values are the ones captured at bind time. The listener decides whether
                    // to call setSelected with this index.
                    iconListener.onIconSelected(iconRes, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return iconIds.size();
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView checkedIcon;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.privacy_select_icon);
            checkedIcon = itemView.findViewById(R.id.privacy_select_icon_checked);
        }
    }

    /**
     * Redraws all rows. Passing -1, or any index outside the list, leaves no row checked.
     */
    public void setSelected(int index) {
        selectedIndex = index;
        this.notifyDataSetChanged();
    }

    public void setOnIconSelectListener(OnIconSelectListener listener) {
        this.iconListener = listener;
    }

    public interface OnIconSelectListener {
        void onIconSelected(int iconId, int index);
    }
}
