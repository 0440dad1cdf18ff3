/*
 * Describes one APK as a TYPE_APP list row that can be passed as a Parcel. The Parcel constructor
 * and writeToParcel must read and write the same fields in the same order: package name, APK path,
 * checked as one byte, status, then PackageInfo. Icon and label are not written, so a copy made
 * from a Parcel has both null.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ApkData extends AppItem2 implements Parcelable {
    public static final Creator<ApkData> CREATOR = new Creator<ApkData>() {
        @Override
        public ApkData createFromParcel(Parcel source) {
            return new ApkData(source);
        }

        @Override
        public ApkData[] newArray(int size) {
            return new ApkData[size];
        }
    };

    public String packageName;
    public Drawable icon;
    public CharSequence label;
    public String apkPath;
    public boolean checked;
    public PackageInfo packageInfo;

    public int status;

    public ApkData() {
    }

    protected ApkData(Parcel in) {
        this.packageName = in.readString();
        this.apkPath = in.readString();
        this.checked = in.readByte() != 0;
        this.status = in.readInt();
        this.packageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.apkPath);
        dest.writeByte((byte) (this.checked ? 1 : 0));
        dest.writeInt(this.status);
        dest.writeParcelable(this.packageInfo, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two items count as equal when their package names match, whatever their path, status or
     * checked state.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ApkData)) {
            return false;
        }
        ApkData hl = (ApkData) o;
        if (packageName.equals(hl.packageName)) {
            return true;
        }
        return false;
    }


    /**
     * Marks this as an app row rather than a section header.
     */
    @Override
    public int getType() {
        return TYPE_APP;
    }
}
