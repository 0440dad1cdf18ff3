/*
 * Lists PrivacyAppItem rows in a RecyclerView, showing each app's name and icon from
 * AppConfigManager when it has them and the item's own title and icon otherwise. Tapping a row
 * reports its current position and the whole list to the SelectListener. In normal mode each row
 * has a menu button that opens a popup with a delete entry and then a confirm dialog; only a
 * confirmed delete calls the RemoveListener with a position and a package name. selectMode swaps
 * the menu button for a check box, and updateItems and setSelectMode each refresh all rows.
 */
package com.pelvorix.vbox.main.lock;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.control.AppConfigManager;

import java.util.ArrayList;
import java.util.List;

public class PrivacyAppAdapter extends RecyclerView.Adapter {
    private List<PrivacyAppItem> items;
    private Context context;
    private RemoveListener uninstallListener;
    private SelectListener itemClickListener;
    private String filterText = "";
    private int pendingIndex = 0;
    /**
     * 0 (MODE_NORMAL) shows the menu button and hides the check box; any other value does the
     * reverse.
     */
    int selectMode = 0;
    private static final int MODE_NORMAL = 0;
    private static final String TAG = "";


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VpnAppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PrivacyAppAdapter(Context context) {
        this.context = context;
    }

    /**
     * With resetUi false, the caller's list is kept by reference. With true, its items are
     * appended to the existing list, which must already exist.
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
     * Creates an empty list on first use so callers can fill it before calling updateItems.
     */
    public List<PrivacyAppItem> getItems() {
        if (items == null)
            items = new ArrayList<PrivacyAppItem>();
        return items;
    }

    public VpnAppViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_live1, parent, false);
        return new VpnAppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindHolder(VpnAppViewHolder holder, int position) {
        // Reads the item by the holder's current adapter position rather than by the position
        // argument.
        PrivacyAppItem item = items.get(holder.getAdapterPosition());
        String installName = AppConfigManager.getInstance().getInstallName(item.getPackageName());
        int resIcon = AppConfigManager.getInstance().getIconResId(item.getPackageName());
        // An empty or null name from AppConfigManager falls back to the item's own title.
        if (TextUtils.isEmpty(installName)) {
            holder.titleText.setText(item.getTitle());
        } else {
            holder.titleText.setText(installName);
        }

        // A resource id of 0 means AppConfigManager has no icon for the package, so the item's own
        // drawable is used.
        if (resIcon == 0) {
            holder.radioImg.setImageDrawable(item.getIcon());
        } else {
            holder.radioImg.setImageDrawable(context.getResources().getDrawable(resIcon));
        }

        if (selectMode == MODE_NORMAL) {
            holder.checkBox.setVisibility(View.GONE);
            holder.menuButton.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.menuButton.setVisibility(View.GONE);
            if (item.isSelected()) {
                holder.checkBox.setImageResource(R.mipmap.select);
            } else {
                holder.checkBox.setImageResource(R.drawable.ic_unselect);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setItemClickListener must have been called before a row is tapped.
                itemClickListener.onSelect(holder.getAdapterPosition(), items);
            }
        });

        // Captures the position from the time of binding; that value is passed through the popup
        // and the confirm dialog to requestUninstall.
        holder.menuButton.setOnClickListener(view -> onMenuClicked(holder, position, view));
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setUninstallListener(RemoveListener listener) {
        uninstallListener = listener;
    }

    public void setItemClickListener(SelectListener listener) {
        itemClickListener = listener;
    }

    public static class VpnAppViewHolder extends RecyclerView.ViewHolder {
        ImageView radioImg;
        TextView titleText;
        ImageView checkBox;
        ImageView menuButton;

        public VpnAppViewHolder(View itemView) {
            super(itemView);
            radioImg = (ImageView) itemView.findViewById(R.id.radio_img);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            checkBox = (ImageView) itemView.findViewById(R.id.check_box);
            menuButton = (ImageView) itemView.findViewById(R.id.item_app_menu);
        }
    }

    private void onMenuClicked(VpnAppViewHolder holder, int position, View menuButton) {
        showPopupMenu(holder, position);
    }

    private void showPopupMenu(VpnAppViewHolder holder, int position) {
        PopupWindow popupWindow = new PopupWindow(context);
        View container = View.inflate(context, R.layout.popupwindow_app_vpn, null);
        popupWindow.setContentView(container);
        // The color int -1 is 0xFFFFFFFF, opaque white.
        Drawable background = new ColorDrawable(-1);
        popupWindow.setBackgroundDrawable(background);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup takes the size of its content.
        popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        popupWindow.setTouchable(true);
        // Being focusable lets the back key close the popup, and outside-touchable lets a tap
        // outside it close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(25.0f);
        }

        TextView deleteBtn = (TextView) container.findViewById(R.id.item_delete);
        deleteBtn.setOnClickListener(view -> onDeleteMenuClicked(popupWindow, position, view));

        
        try {
            // Any exception while showing the popup is caught and ignored, so the menu simply does
            // not appear.
            popupWindow.showAsDropDown(holder.menuButton);
        } catch (Exception e) {
            
        }
    }

    private void onDeleteMenuClicked(PopupWindow popupWindow, int position, View menuButton) {
        // Dismisses the popup first so the popup and the dialog are never on screen together.
        popupWindow.dismiss();

        showConfirmDialog(context.getString(R.string.uninstall_confirm_msg), () -> requestUninstall(position));
    }

    private void requestUninstall(int position) {
        // Looks up the package name only after the user confirms; setUninstallListener must have
        // been called before this point.
        uninstallListener.onRemove(position, items.get(position).getPackageName());
    }

    private void showConfirmDialog(String message, Runnable onConfirmed) {
        Dialog dialog = new Dialog(context, R.style.TransparentDialog);
        dialog.setContentView(R.layout.dialog_delete_confirm);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.dialog_btn_cancle);
        // The button labels come from string resources and are upper-cased at run time.
        cancelBtn.setText(context.getString(R.string.cancel).toUpperCase());
        cancelBtn.setOnClickListener(view -> {
            dialog.dismiss();
        });
        TextView deleteBtn = (TextView) dialog.findViewById(R.id.dialog_btn_delete);
        deleteBtn.setText(context.getString(R.string.delete).toUpperCase());
        deleteBtn.setOnClickListener(view -> {
            // The callback runs before dismiss, so the dialog is still showing while removal
            // starts.
            onConfirmed.run();
            dialog.dismiss();
        });
        TextView messageText = (TextView) dialog.findViewById(R.id.dialog_content);
        messageText.setText(message);
        dialog.show();
    }

    /**
     * Receives the tapped row's current adapter position and the adapter's own list.
     */
    public interface SelectListener {
        void onSelect(int position, List<PrivacyAppItem> list);
    }

    /**
     * Receives a row position and that row's package name once deletion is confirmed.
     */
    public interface RemoveListener {
        void onRemove(int position, String packageName);
    }
}
