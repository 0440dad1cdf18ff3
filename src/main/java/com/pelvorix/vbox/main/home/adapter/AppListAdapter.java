/*
 * Holds a mixed list of header rows and app rows for a RecyclerView and tracks which apps are
 * checked. Each AppItem2's getType picks its holder: type 1 binds as a HeaderItem title, and any
 * other type binds as an ApkData row with icon, label and check mark. Check state lives in
 * checkedApps, keyed by package name. toggleCheck and toggleCheckAndRefresh flip it, tell the
 * SelectionListener the new count and report the new state, and clearChecked empties it. Binding
 * the last row calls the LoadMoreListener, and each bind is sent to ReportService as JSON.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.main.home.models.AppItem2;
import com.pelvorix.vbox.main.home.models.HeaderItem;
import com.pelvorix.vbox.main.widgets.DensityUtil;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SelectionListener selectionListener;
    private LayoutInflater inflater;
    private List<AppItem2> apps = new ArrayList<>();
    /**
     * The LinkedHashMap keeps insertion order, so getCheckedApps yields apps in the order they
     * were checked. Keys are package names, so two ApkData rows with the same package share one
     * check state.
     */
    private Map<String, AppItem2> checkedApps;
    private LoadMoreListener loadMoreListener;

    public void setLoadMoreListener(LoadMoreListener l) {
        loadMoreListener = l;
    }

    public AppListAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        checkedApps = new LinkedHashMap<>();
    }

    /**
     * A null list becomes empty and announces a zero-length range, while an empty list returns at
     * once. For example, with 10 rows and 5 new ones, positions 10 to 14 are announced as
     * inserted.
     */
    public void addApps(List<AppItem2> newApps) {
        if (newApps == null) {
            newApps = new ArrayList<>();
        } else if (newApps.size() == 0) {
            return;
        }
        int oldSize = apps.size();
        apps.addAll(newApps);
        notifyItemRangeInserted(oldSize, newApps.size());
    }

    public List<AppItem2> getApps() {
        return apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 gets the header layout and any other value gets the app row. An item's type
        // must therefore match its class, or the cast in bind fails.
        switch (viewType) {
            case 1:
                View v = inflater.inflate(R.layout.item_list_des, parent, false);
                return new DescHolder(v);
            default:
                v = inflater.inflate(R.layout.item_app_list, parent, false);
                return new AppHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DescHolder) {
            ((DescHolder) holder).bind(getApp(position), position);
        } else if (holder instanceof AppHolder) {
            ((AppHolder) holder).bind(getApp(position), position);
        }
        // onReachEnd fires every time the last row is bound, not just once. With 20 rows, binding
        // position 19 calls it, and binding that row again after scrolling away calls it again.
        reportBind(position);
        if ((position + 1) >= getItemCount() && loadMoreListener != null) {
            loadMoreListener.onReachEnd();
        }
    }

    /**
     * JSON errors are caught and printed so that a failed report does not break binding.
     */
    private void reportBind(int position) {
        try {
            JSONObject object = new JSONObject();
            object.put("bind_position", position);
            object.put("bind_current_total", apps == null ? 0 : apps.size());
            ReportService.reportEvent("addapp_dialog_item_bind", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getApp(position).getType();
    }

    public AppItem2 getApp(int position) {
        return apps.get(position);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void clearSelectionListener() {
        this.selectionListener = null;
    }

    /**
     * Rows already present by equals are skipped. A new row goes at the end, so its position is
     * the count after adding minus one.
     */
    public void addApp(AppItem2 app) {
        if (apps == null || app == null) {
            return;
        }
        if (apps.indexOf(app) >= 0) {
            return;
        }
        apps.add(app);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * indexOf and remove(Object) both act on the first equal element, so pos is the index that is
     * actually removed.
     */
    public void removeApp(AppItem2 app) {
        if (apps == null || app == null) {
            return;
        }
        if (apps.indexOf(app) == -1) {
            return;
        }
        int pos = apps.indexOf(app);
        apps.remove(app);
        notifyItemRemoved(pos);
    }

    /**
     * Flips the package's entry without notifying the adapter, so visible rows keep their icons
     * until they are rebound. Rows that are not ApkData are ignored.
     */
    public void toggleCheck(AppItem2 item) {
        if (!(item instanceof ApkData)) {
            return;
        }
        ApkData app = (ApkData) item;
        if (checkedApps.containsKey(app.packageName)) {
            checkedApps.remove(app.packageName);
        } else {
            checkedApps.put(app.packageName, item);
        }
        if (selectionListener != null) {
            selectionListener.onCountChanged(getCheckedCount());
        }
        reportCheckState(app);
    }

    public void toggleCheckAndRefresh(AppItem2 row) {
        if (!(row instanceof ApkData)) {
            return;
        }
        ApkData item = (ApkData) row;
        if (checkedApps.containsKey(item.packageName)) {
            checkedApps.remove(item.packageName);
        } else {
            checkedApps.put(item.packageName, row);
        }
        // Every row equal to the toggled one is refreshed, so a row present more than once is
        // redrawn at each position.
        int totalItemCount = getItemCount();
        for (int position = 0; position <= (totalItemCount - 1); position++) {
            AppItem2 other = getApp(position);
            if (row.equals(other)) {
                notifyItemChanged(position);
            }
        }
        if (selectionListener != null) {
            selectionListener.onCountChanged(getCheckedCount());
        }
        reportCheckState(item);
    }

    public int getCheckedCount() {
        return checkedApps.size();
    }

    /**
     * Empties the map without notifying the adapter or the selection listener.
     */
    public void clearChecked() {
        if (checkedApps != null) {
            checkedApps.clear();
        }
    }

    public void clearApps() {
        if (apps != null) {
            apps.clear();
            notifyDataSetChanged();
        }
    }

    public boolean isChecked(ApkData app) {
        return checkedApps.containsKey(app.packageName);
    }

    /**
     * Returns the map itself, so changes made by the caller change the adapter's check state.
     */
    public Map<String, AppItem2> getCheckedApps() {
        return checkedApps;
    }

    public interface SelectionListener {
        void onItemToggled(AppItem2 item, int position);

        void onCountChanged(int count);
    }

    public interface LoadMoreListener {
        void onReachEnd();
    }

    private abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(AppItem2 item, int position);
    }

    private class AppHolder extends BaseHolder {
        private ImageView appIcon;
        private TextView appName;
        private ImageView checkedIcon;

        public AppHolder(View v) {
            super(v);
            appIcon = (ImageView) v.findViewById(R.id.item_app_icon);
            appName = (TextView) v.findViewById(R.id.item_app_name);
            checkedIcon = (ImageView) v.findViewById(R.id.item_app_checked);
        }


        /**
         * The icon is loaded from the PackageManager on every bind, and the click lambda captures
         * the position as it was at bind time.
         */
        @Override
        public void bind(AppItem2 i, int position) {
            ApkData item = (ApkData) i;
            Context context = inflater.getContext();
            PackageManager pm = context.getPackageManager();
            Drawable icon = item.packageInfo.applicationInfo.loadIcon(pm);
            appIcon.setImageDrawable(icon);
            appName.setText(item.label);
            if (isChecked(item)) {
                checkedIcon.setImageResource(R.drawable.app_check);
            } else {
                checkedIcon.setImageResource(R.drawable.app_no_check);
            }
            itemView.setOnClickListener(v -> onItemClicked(item, position, v));
        }

        /**
         * Only flips the icon based on the current check state and passes the row to the listener;
         * checkedApps is not changed here.
         */
        private void onItemClicked(ApkData item, int position, View view) {
            if (isChecked(item)) {
                checkedIcon.setImageResource(R.drawable.app_no_check);
            } else {
                checkedIcon.setImageResource(R.drawable.app_check);
            }
            if (selectionListener != null) {
                selectionListener.onItemToggled(item, position);
            }
        }
    }

    private class DescHolder extends BaseHolder {
        private TextView titleText;
        private View splitLine;

        public DescHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.item_list_des);
            splitLine = v.findViewById(R.id.item_list_des_split);
        }

        @Override
        public void bind(AppItem2 i, int position) {
            HeaderItem item = (HeaderItem) i;
            titleText.setText(item.title);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
            // The first header gets no split line and no top margin. Later headers show the line
            // and get a 5 dp top margin.
            if (position == 0) {
                splitLine.setVisibility(View.GONE);
                params.topMargin = 0;
                titleText.setLayoutParams(params);
            } else {
                splitLine.setVisibility(View.VISIBLE);
                params.topMargin = DensityUtil.dpToPx(5.0F);
                titleText.setLayoutParams(params);
            }
            // Each header bind sends the current checked count to the listener.
            if (selectionListener != null) {
                selectionListener.onCountChanged(getCheckedCount());
            }
        }

        private long lastClickTime;

        /**
         * A click is allowed only when at least 400 ms have passed since the last allowed one. For
         * example, clicks at 1000 and 1300 ms give true then false, and a click at 1450 ms is
         * allowed again.
         */
        private boolean isClickAllowed() {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastClickTime < 400) {
                return false;
            }
            lastClickTime = nowTime;
            return true;
        }
    }

    /**
     * The state is read after the toggle, so the new state is reported. JSON errors are caught and
     * printed.
     */
    private void reportCheckState(ApkData ad) {
        if (ad == null) {
            return;
        }
        String checkState;
        if (checkedApps.containsKey(ad.packageName)) {
            checkState = "checked";
        } else {
            checkState = "not_checked";
        }
        try {
            JSONObject object = new JSONObject();
            object.put("check_state", checkState);
            object.put("pkg_name", ad.packageName);
            ReportService.reportEvent("app_check_state", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
