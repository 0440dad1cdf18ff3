/*
 * Carries a package name, an APK path and a checked flag through a Parcel, using the same first
 * three fields as ApkData without its icon, status or PackageInfo.
 */
package com.pelvorix.vbox.main.home.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ApkDataLite implements Parcelable {
    public ApkDataLite(String packageName, String apkPath, boolean checked) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.checked = checked;
    }

    public String packageName;
    public String apkPath;
    public boolean checked;


    protected ApkDataLite(Parcel in) {
        this.packageName = in.readString();
        this.apkPath = in.readString();
        this.checked = in.readByte() != 0;
    }

    public static final Creator<ApkDataLite> CREATOR = new Creator<ApkDataLite>() {
        @Override
        public ApkDataLite createFromParcel(Parcel source) {
            return new ApkDataLite(source);
        }

        @Override
        public ApkDataLite[] newArray(int size) {
            return new ApkDataLite[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: two strings, then checked as byte 1 for true and 0
     * for false, read back as true for any non-zero byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.apkPath);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }
}
