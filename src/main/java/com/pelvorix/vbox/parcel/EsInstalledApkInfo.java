/*
 * Sends a cloned app's record across processes: its package, apk path, install flags and time. Two
 * parallel arrays pair each user id with whether the app was launched for that user. isLaunched
 * reads those arrays, while getApplicationInfo asks RequestSigner for the live info instead.
 */
package com.pelvorix.vbox.parcel;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvorix.vbox.client.manager.RequestSigner;

/**
 * A cloned app as the engine keeps it: where its apk is, the flags it was installed with, and for
 * each user it is installed in whether it has been launched there.
 */
public class EsInstalledApkInfo implements Parcelable {
    public String packageName;
    public String apkPath;
    public int installFlags;
    public long installTime;
    /** True when the clone runs from the outside app's own apk rather than a copy. */
    public boolean dependSystem;
    /** Sorted ascending; launched[i] belongs to users[i]. */
    public int[] users = new int[0];
    /**
     * Both arrays start empty rather than null, so isLaunched on a new instance just returns
     * false.
     */
    public boolean[] launched = new boolean[0];

    public EsInstalledApkInfo() {
    }

    protected EsInstalledApkInfo(Parcel in) {
        packageName = in.readString();
        apkPath = in.readString();
        installFlags = in.readInt();
        installTime = in.readLong();
        dependSystem = in.readInt() != 0;
        users = in.createIntArray();
        launched = in.createBooleanArray();
    }

    public int[] getInstalledUsers() {
        return users;
    }

    public boolean isLaunched(int userId) {
        // Searches linearly for the user's slot; the flag at the same index is the answer, and an
        // unknown user counts as not launched. For example, users {0, 2} and launched {true,
        // false} give true for 0, and false for 2 and 5.
        for (int i = 0; i < users.length; i++) {
            if (users[i] == userId) {
                return launched[i];
            }
        }
        return false;
    }

    /**
     * The app's info as the clone sees it in the given user, or null when it is not installed
     * there.
     */
    public ApplicationInfo getApplicationInfo(int userId) {
        // Passes flags 0 to RequestSigner for the stored package and the given user.
        return RequestSigner.get().getApplicationInfo(packageName, 0, userId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(apkPath);
        dest.writeInt(installFlags);
        dest.writeLong(installTime);
        dest.writeInt(dependSystem ? 1 : 0);
        // The two arrays are written separately; readers rebuild them with createIntArray and
        // createBooleanArray in the same order.
        dest.writeIntArray(users);
        dest.writeBooleanArray(launched);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EsInstalledApkInfo> CREATOR = new Creator<EsInstalledApkInfo>() {
        @Override
        public EsInstalledApkInfo createFromParcel(Parcel in) {
            return new EsInstalledApkInfo(in);
        }

        @Override
        public EsInstalledApkInfo[] newArray(int size) {
            return new EsInstalledApkInfo[size];
        }
    };
}
