/*
 * Sends one space's id, name, flags and creation time across processes. The constructor sets the
 * first three, and the creator sets creationTime afterwards.
 */
package com.pelvorix.vbox.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A space (virtual user) of the engine: its id, name, flags and creation time.
 */
public class EsVbUserInfo implements Parcelable {
    public int id;
    public String name;
    public int flags;
    public long creationTime;

    public EsVbUserInfo(int id, String name, int flags) {
        this.id = id;
        this.name = name;
        this.flags = flags;
    }

    protected EsVbUserInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        flags = in.readInt();
        // Fields are read in write order: int, string, int, long.
        creationTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // The parameter named flags hides the field, so this.flags is needed to write the user's
        // flags rather than the parcel write flags.
        dest.writeInt(this.flags);
        dest.writeLong(creationTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EsVbUserInfo> CREATOR = new Creator<EsVbUserInfo>() {
        @Override
        public EsVbUserInfo createFromParcel(Parcel in) {
            return new EsVbUserInfo(in);
        }

        @Override
        public EsVbUserInfo[] newArray(int size) {
            return new EsVbUserInfo[size];
        }
    };
}
