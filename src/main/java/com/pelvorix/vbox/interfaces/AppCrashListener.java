/*
 * Crash callback carried over binder. A remote caller sends a transaction with code
 * TRANSACTION_onAppCrash, and Stub.onTransact unpacks it into onAppCrash on the receiving object.
 */
package com.pelvorix.vbox.interfaces;

/**
 * Told by the engine's crash monitor when a cloned app crashes.
 */
public interface AppCrashListener extends android.os.IInterface {
    void onAppCrash(String packageName, String errorInfo) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements AppCrashListener {
        private static final String DESCRIPTOR = "com.pelvorix.vbox.interfaces.AppCrashListener";
        static final int TRANSACTION_onAppCrash = android.os.IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            if (code == TRANSACTION_onAppCrash) {
                // The parcel must start with the same descriptor token; otherwise enforceInterface
                // throws SecurityException and onAppCrash is not called.
                data.enforceInterface(DESCRIPTOR);
                // The two strings are read in order, package name first, so the sender must write
                // them in that order.
                onAppCrash(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            // Other codes, such as the framework's interface query, go to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
