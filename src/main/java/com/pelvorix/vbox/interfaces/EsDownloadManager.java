/*
 * Binder contract for download bookkeeping kept per vuid. Requests are stored with putRequest and
 * read back either one at a time by package with getRequest or all together with fetchDownloads.
 * cancelDownload works by tag. The stub only registers its descriptor and returns itself as the
 * binder.
 */
package com.pelvorix.vbox.interfaces;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelvorix.vbox.parcel.ESDownloadRequest;

import java.util.List;

/**
 * The engine's download bookkeeping: the downloads each clone user asked for, and the rewrite of
 * their completion broadcasts.
 */
public interface EsDownloadManager extends android.os.IInterface {

    void cancelDownload(String tag) throws RemoteException;

    Intent resolveIntent(int vuid, Intent intent, ComponentName origin) throws RemoteException;

    /**
     * Adds the user's requests to dst when the revision is newer than lastVersion, and returns
     * the current revision.
     */
    int fetchDownloads(int vuid, int lastVersion, List<ESDownloadRequest> dst) throws RemoteException;

    void putRequest(int vuid, ESDownloadRequest request) throws RemoteException;

    ESDownloadRequest getRequest(int vuid, String packageName) throws RemoteException;

    IBinder attachBinder(IBinder binder) throws RemoteException;

    abstract class EsDownloadManagerStub extends android.os.Binder implements EsDownloadManager {
        private static final String DESCRIPTOR = "com.pelvorix.vbox.interfaces.EsDownloadManager";

        /**
         * attachInterface pairs this object with the descriptor, so queryLocalInterface on it in
         * the same process returns the stub itself.
         */
        public EsDownloadManagerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
