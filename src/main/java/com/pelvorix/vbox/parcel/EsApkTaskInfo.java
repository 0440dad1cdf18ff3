/*
 * Sends one task's id, starting intent, and base and top activities across processes. The intent
 * and components are written as nested parcelables after the id.
 */
package com.pelvorix.vbox.parcel;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One task of a clone: its id, the intent that started it, and its base and top activities.
 */
public class EsApkTaskInfo implements Parcelable {
    public int taskId;
    public Intent baseIntent;
    public ComponentName baseActivity;
    public ComponentName topActivity;

    public EsApkTaskInfo(int taskId, Intent baseIntent, ComponentName baseActivity, ComponentName topActivity) {
        this.taskId = taskId;
        this.baseIntent = baseIntent;
        this.baseActivity = baseActivity;
        this.topActivity = topActivity;
    }

    /**
     * The read order must match writeToParcel: the int first, then the three parcelables.
     */
    protected EsApkTaskInfo(Parcel in) {
        taskId = in.readInt();
        // Intent and ComponentName are framework classes, so their own class loader can restore
        // them; a null written by writeParcelable comes back as null.
        baseIntent = in.readParcelable(Intent.class.getClassLoader());
        baseActivity = in.readParcelable(ComponentName.class.getClassLoader());
        topActivity = in.readParcelable(ComponentName.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(taskId);
        // Passes the caller's flags on, so each nested object writes itself as the outer write
        // requests.
        dest.writeParcelable(baseIntent, flags);
        dest.writeParcelable(baseActivity, flags);
        dest.writeParcelable(topActivity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EsApkTaskInfo> CREATOR = new Creator<EsApkTaskInfo>() {
        @Override
        public EsApkTaskInfo createFromParcel(Parcel in) {
            return new EsApkTaskInfo(in);
        }

        @Override
        public EsApkTaskInfo[] newArray(int size) {
            return new EsApkTaskInfo[size];
        }
    };
}
