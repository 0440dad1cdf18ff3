/*
 * Keeps what the engine knows about one pending intent that a clone created: the creator package,
 * the caller uid and the system's binder for it. The constructor also rebuilds a PendingIntent
 * object from that binder, so code that holds only the binder can still call PendingIntent
 * methods. Later registrations of the same binder go through update, which leaves the binder and
 * the rebuilt PendingIntent as they are.
 */
package com.pelvorix.vbox.server.esservice.am;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;

/**
 * A clone's pending intent: the binder the system knows it by, and the package and uid that made it.
 */
public class PendingIntentData {
    public String creator;
    public IBinder binder;
    public int callerUid;
    public PendingIntent pendingIntent;

    public PendingIntentData(String creator, IBinder binder, int callerUid) {
        this.creator = creator;
        this.binder = binder;
        this.callerUid = callerUid;
        // The binder is written into a fresh Parcel so that PendingIntent's own parcel reader can
        // turn it back into a PendingIntent.
        Parcel p = Parcel.obtain();
        try {
            p.writeStrongBinder(binder);
            // Rewinds to the start so the read finds the binder that was just written. Without
            // this the read would start past the end and get nothing.
            p.setDataPosition(0);
            this.pendingIntent = PendingIntent.readPendingIntentOrNullFromParcel(p);
        } finally {
            // The Parcel is recycled even if the read throws.
            p.recycle();
        }
    }

    /**
     * Changes only the owner fields. The binder and pendingIntent stay the ones set at
     * construction.
     */
    public void update(String creator, int callerUid) {
        this.creator = creator;
        this.callerUid = callerUid;
    }
}
