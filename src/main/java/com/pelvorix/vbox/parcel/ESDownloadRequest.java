/*
 * Carries one download request across processes as a Parcel; callers fill the public fields after
 * using the no-argument constructor.
 */
package com.pelvorix.vbox.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download a clone asked the system download provider for, with the notification target it
 * named, so the completion broadcast can be sent back to it.
 */
public class ESDownloadRequest implements Parcelable {
    public long id;
    public String packageName;
    public String notificationClass;
    public String notificationPkg;
    public String notificationextras;

    public ESDownloadRequest() {
    }

    public ESDownloadRequest(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Adding or moving a field
        // means changing both methods the same way, or every later field is misread.
        id = in.readLong();
        // readString gives back null for a string written as null, so unset notification fields
        // survive the trip.
        packageName = in.readString();
        notificationClass = in.readString();
        notificationPkg = in.readString();
        notificationextras = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(packageName);
        dest.writeString(notificationClass);
        dest.writeString(notificationPkg);
        dest.writeString(notificationextras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ESDownloadRequest> CREATOR = new Creator<ESDownloadRequest>() {
        @Override
        public ESDownloadRequest createFromParcel(Parcel in) {
            return new ESDownloadRequest(in);
        }

        @Override
        public ESDownloadRequest[] newArray(int size) {
            return new ESDownloadRequest[size];
        }
    };
}
