/*
 * Pairs a user id with an optional ApkClient binder so both can be written to a Parcel. The parcel
 * holds the user id, then a 1 or 0 presence flag, then the strong binder only when the flag is 1.
 * The Parcel constructor and writeToParcel must keep that order in step.
 */
package com.pelvorix.vbox.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvorix.vbox.interfaces.ApkClient;

public class ClientInfo implements Parcelable {

    /**
     * Both required callbacks forward to the helper methods, which call the Parcel constructor or
     * allocate an empty array.
     */
    public static final Parcelable.Creator<ClientInfo> CREATOR = new Parcelable.Creator<ClientInfo>() {
        public ClientInfo newClientInfo(Parcel parcel) {
            return new ClientInfo(parcel);
        }

        public ClientInfo[] newClientInfoArray(int size) {
            return new ClientInfo[size];
        }

        @Override
        public ClientInfo createFromParcel(Parcel parcel) {
            return newClientInfo(parcel);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return newClientInfoArray(size);
        }
    };
    public ApkClient client;
    public int userId;

    public ClientInfo(int userId, ApkClient client) {
        this.userId = userId;
        this.client = client;
    }

    protected ClientInfo(Parcel in) {
        this.userId = in.readInt();
        if (in.readInt() != 0) {
            this.client = ApkClient.Stub.asInterface(in.readStrongBinder());
        } else {
            this.client = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.userId);
        if (this.client != null) {
            out.writeInt(1);
            out.writeStrongBinder(this.client.asBinder());
            return;
        }
        out.writeInt(0);
    }
}
