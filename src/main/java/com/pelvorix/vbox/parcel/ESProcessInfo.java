/*
 * Passes one process's details between processes as a Parcel, with public fields that the sender
 * fills in.
 */
package com.pelvorix.vbox.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A running clone process: its package, pid, user and the memory it uses in bytes.
 */
public class ESProcessInfo implements Parcelable {
    public String packageName;
    public String processName;
    public int pid;
    public int userId;
    public long memUsed;

    /**
     * Leaves the strings null and the numbers 0 until the caller sets them.
     */
    public ESProcessInfo() {
    }

    /**
     * CREATOR uses this constructor. The read order must stay the same as the write order: two
     * strings, two ints, then the long.
     */
    protected ESProcessInfo(Parcel in) {
        packageName = in.readString();
        processName = in.readString();
        pid = in.readInt();
        userId = in.readInt();
        memUsed = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(processName);
        dest.writeInt(pid);
        dest.writeInt(userId);
        dest.writeLong(memUsed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ESProcessInfo> CREATOR = new Creator<ESProcessInfo>() {
        @Override
        public ESProcessInfo createFromParcel(Parcel in) {
            return new ESProcessInfo(in);
        }

        @Override
        public ESProcessInfo[] newArray(int size) {
            return new ESProcessInfo[size];
        }
    };
}
