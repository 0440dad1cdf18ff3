/*
 * Shows a list of theme choices, each pairing a VipModule from the backing list with a color
 * swatch and a name chosen by row position from two parallel resource arrays. When a row is bound,
 * the adapter first decides the lock badge and remaining-time label from a stored subscription
 * flag, the module's unlock state and VipMemberManager's mode. It then marks the row whose
 * function name matches the selected theme. Clicks go to the registered OnItemClickListener with
 * the position and module. setVipModules and onColorChanged both redraw every row.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.home.models.VipModule;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class ColorModuleAdapter extends RecyclerView.Adapter<ColorModuleAdapter.VipViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<VipModule> vipModules;
    private OnItemClickListener listener;

    public ColorModuleAdapter(Context context) {
        vipModules = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and redraws all rows. The row count follows this list,
     * not the length of colorIds.
     */
    public void setVipModules(List<VipModule> vipModules) {
        this.vipModules = vipModules;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VipViewHolder(inflater.inflate(R.layout.adapter_select_color, null));
    }

    /**
     * Swatches are indexed by adapter position, so row 0 gets theme_dark and row 6 gets
     * theme_sticker. Keep the order the same as colorNames so each swatch lines up with its label.
     */
    int[] colorIds = new int[] {
            R.color.theme_dark, R.color.theme_black_gold, R.color.theme_blue, R.color.theme_golden,
            R.color.theme_night, R.color.theme_cyan, R.color.theme_sticker
    };

    int[] colorNames = new int[] {
            R.string.theme_dark, R.string.theme_black_gold, R.string.theme_blue, R.string.theme_golden,
            R.string.theme_night, R.string.theme_cyan, R.string.magic_sticker
    };

    @Override
    public void onBindViewHolder(@NonNull VipViewHolder holder, final int position) {
        final VipModule module = vipModules.get(position);
        // Rows past the seven array entries get no image here, so a recycled holder keeps the
        // swatch it showed last.
        if (position < colorIds.length && position >= 0) {
            holder.colorImage.setImageResource(colorIds[position]);
        }
        if (position < colorNames.length && position >= 0) {
            holder.colorName.setText(colorNames[position]);
        }
        // When this stored flag is true, both the lock badge and the time label are hidden for
        // every module, whatever its unlock state.
        if (PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false)) {
            holder.unlockStatus.setVisibility(View.GONE);
            holder.leftTime.setVisibility(View.GONE);
        } else {
            if (!module.isUnlock) {
                holder.unlockStatus.setVisibility(View.VISIBLE);
            } else {
                holder.unlockStatus.setVisibility(View.GONE);
            }
            // Remaining days appear only for unlocked modules in multiple mode. A residue of 1
            // reads "Left:1day", and a residue of 2 reads "Left:2days".
            if (module.isUnlock && VipMemberManager.getInstance().isMultipleMode()) {
                holder.leftTime.setVisibility(View.VISIBLE);
                if (module.getResidueDay() == 1) {
                    holder.leftTime.setText("Left:" + module.getResidueDay() + "day");
                } else {
                    holder.leftTime.setText("Left:" + module.getResidueDay() + "days");
                }
            } else {
                holder.leftTime.setVisibility(View.GONE);
            }
        }
        // This runs after the branches above, so status 3 overrides them: the label becomes "Free"
        // and the badge is hidden, even when the flag hid both or the module is locked.
        if (module.getVipStatue() == 3) {
            holder.leftTime.setVisibility(View.VISIBLE);
            holder.unlockStatus.setVisibility(View.GONE);
            holder.leftTime.setText("Free");
        }
        // Matching ignores case. The visibility is set on every bind, so a recycled holder does
        // not carry over the previous row's selection mark.
        if (VipMemberManager.getInstance().getSelectedTheme().equalsIgnoreCase(module.getFunctionName())) {
            holder.selectLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectLayout.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed here is the value captured when the row was bound.
                listener.onVipItemClick(position, module);
            }
        });
    }

    @Override
    public int getItemCount() {
        return vipModules.size();
    }

    class VipViewHolder extends RecyclerView.ViewHolder {
        ImageView colorImage;
        TextView colorName;
        ImageView unlockStatus;
        TextView leftTime;
        RelativeLayout selectLayout;

        public VipViewHolder(View itemView) {
            super(itemView);
            colorImage = itemView.findViewById(R.id.select_image);
            colorName = itemView.findViewById(R.id.select_color_name);
            unlockStatus = itemView.findViewById(R.id.unlock_statue);
            leftTime = itemView.findViewById(R.id.left_time);
            selectLayout = itemView.findViewById(R.id.rl_select);
        }
    }

    /**
     * Rebinds every row so that each row's selection mark is recomputed from VipMemberManager's
     * current theme.
     */
    public void onColorChanged(int index, String colorName) {
        notifyDataSetChanged();
    }

    public void setOnVipItemClickListener(OnItemClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onVipItemClick(final int index, VipModule vipModule);
    }
}
