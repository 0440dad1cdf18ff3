/*
 * Home-grid entry that adds selection, sort order and position state to the AppItem data. Unlike
 * the other item types, label and packageName start as empty strings, not null, so getLabel and
 * getPackageName return a non-null value until a setter stores null. The AppItem answers are
 * fixed: every boolean query returns false, the install flags are zero and the APK path is empty.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class PlugAppItem implements AppItem {

    public String label = "";

    public String packageName = "";

    public PackageInfo packageInfo;

    /**
     * Starts at zero; getSortOrder and setSortOrder read and write it with no range check.
     */
    public int sortOrder = 0;

    /**
     * Starts false; isSelected and setSelected read and write it.
     */
    public boolean selected;

    public Drawable icon;

    /**
     * Serves as the index for getIndex and setIndex; there is no separate index field.
     */
    public int type;

    public int position;

    /**
     * State of the VPN tile, as VpnInviteInfo reports it.
     */
    public int vpnStatus;

    public void setVpnStatus(int vpnStatus) {
        this.vpnStatus = vpnStatus;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setPackageName(String packageName){
        this.packageName = packageName;
    }

    public void setIcon(Drawable icon){
        this.icon = icon;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getIndex() {
        return type;
    }

    @Override
    public void setIndex(int type) {
        this.type = type;
    }


    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public String getApkPath() {
        return "";
    }

    @Override
    public int getInstallFlags() {
        return 0;
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int order) {
        sortOrder = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
