/*
 * Lists apps, showing each app's own label and icon next to the privacy name and icon that
 * AppConfigManager holds for its package. Placeholders appear when no privacy name or icon is set.
 * Rows come from setApps, and clicks go to OnAppClickListener with the position and item captured
 * at bind time.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.AppConfigManager;
import com.pelvorix.vbox.main.home.models.AppItem;

import java.util.ArrayList;
import java.util.List;

public class PrivacyAppAdapter extends RecyclerView.Adapter<PrivacyAppAdapter.AppViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<AppItem> apps;
    private OnAppClickListener listener;

    public PrivacyAppAdapter(Context context) {
        apps = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void setApps(List<AppItem> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with false applies the parent's layout params but leaves attaching
        // the view to RecyclerView.
        return new AppViewHolder(inflater.inflate(R.layout.adapter_privacy_isntall, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, final int position) {
        final AppItem item = apps.get(position);
        // The label is set only when both the package name and the label are non-null. Otherwise
        // the recycled holder keeps its earlier text, and likewise for the icon below.
        if (item.getPackageName() != null && item.getLabel() != null) {
            holder.appName.setText(item.getLabel());
        }
        if (item.getIcon() != null) {
            holder.appIcon.setImageDrawable(item.getIcon());
        }
        // The privacy column has three outcomes. An installed icon with a non-empty name shows
        // that name, and an empty name falls back to not_set_name. A resource id of 0 falls back
        // to icon_unprivacy. A package without an installed icon gets both fallbacks.
        if (AppConfigManager.getInstance().hasInstallIcon(item.getPackageName())) {
            String name = AppConfigManager.getInstance().getInstallName(item.getPackageName());
            if (!TextUtils.isEmpty(name)) {
                holder.privacyName.setText(name);
            } else {
                holder.privacyName.setText(context.getString(R.string.not_set_name));
            }
            int iconId = AppConfigManager.getInstance().getIconResId(item.getPackageName());
            if (iconId != 0) {
                holder.privacyIcon.setImageResource(iconId);
            } else {
                holder.privacyIcon.setImageResource(R.drawable.icon_unprivacy);
            }
        } else {
            holder.privacyName.setText(context.getString(R.string.not_set_name));
            holder.privacyIcon.setImageResource(R.drawable.icon_unprivacy);
        }
        // The click handler is attached only if a listener was registered before binding, so a
        // listener set later reaches only rows bound after that point.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAppClick(position, item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        ImageView privacyIcon;
        TextView privacyName;

        public AppViewHolder(View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            privacyIcon = (ImageView) itemView.findViewById(R.id.privacy_app_icon);
            privacyName = (TextView) itemView.findViewById(R.id.privacy_app_name);
        }
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public interface OnAppClickListener {
        void onAppClick(final int index, AppItem appItem);
    }

}
