/*
 * Sends the result of an install across processes. makeFailure builds the failing case; callers
 * set the success fields themselves on a new instance.
 */
package com.pelvorix.vbox.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of one install request: the package it resolved to, and why it failed when it did.
 */
public class EsInstallResult implements Parcelable {
    public boolean isSuccess;
    public boolean isUpdate;
    public String packageName;
    public String error;

    public EsInstallResult() {
    }

    protected EsInstallResult(Parcel in) {
        // Booleans travel as ints, 1 for true and 0 for false, matching the writeInt calls on the
        // write side.
        isSuccess = in.readInt() != 0;
        isUpdate = in.readInt() != 0;
        packageName = in.readString();
        error = in.readString();
    }

    public static EsInstallResult makeFailure(String packageName, String error) {
        // isSuccess and isUpdate stay false from their field defaults, so the result reads as a
        // failed, non-update install with the given error.
        EsInstallResult res = new EsInstallResult();
        res.packageName = packageName;
        res.error = error;
        return res;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isSuccess ? 1 : 0);
        dest.writeInt(isUpdate ? 1 : 0);
        dest.writeString(packageName);
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EsInstallResult> CREATOR = new Creator<EsInstallResult>() {
        @Override
        public EsInstallResult createFromParcel(Parcel in) {
            return new EsInstallResult(in);
        }

        @Override
        public EsInstallResult[] newArray(int size) {
            return new EsInstallResult[size];
        }
    };
}
