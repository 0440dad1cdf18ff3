/*
 * Binder interface with no calls of its own. Stub registers itself under DESCRIPTOR, and
 * asInterface turns an IBinder back into an ApkClient: either the same-process Stub or a wrapper
 * that only returns the binder.
 */
package com.pelvorix.vbox.interfaces;

/**
 * The binder a clone's process hands the engine so that it can be reached.
 */
public interface ApkClient extends android.os.IInterface {

    abstract class Stub extends android.os.Binder implements ApkClient {
        private static final String DESCRIPTOR = "com.pelvorix.vbox.interfaces.ApkClient";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, otherwise a proxy that holds
         * the remote binder.
         */
        public static ApkClient asInterface(final android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the Stub only when it was created in this process with the
            // same descriptor string. Across processes it returns null, and the wrapper below is
            // built instead.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ApkClient) {
                return (ApkClient) iin;
            }
            // The wrapper adds nothing but asBinder, so the caller can hold the remote binder or
            // pass it on.
            return new ApkClient() {
                @Override
                public android.os.IBinder asBinder() {
                    return obj;
                }
            };
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
