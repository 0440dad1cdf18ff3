/*
 * Defines a Binder IPC contract that reports an activity resume (package plus component) and an
 * app opening (package plus user id). Stub receives incoming transactions, reads the arguments
 * from the parcel in a fixed order and calls the abstract methods. Proxy2 writes the same
 * arguments in the same order and sends them through a remote binder. asInterface returns the
 * local object when the binder is in the same process, and otherwise wraps the binder in Proxy2.
 */
package com.pelvorix.vbox.interfaces;

public interface IEsUiCallback extends android.os.IInterface {
    public void onActivityResume(String packageName, android.content.ComponentName component) throws android.os.RemoteException;

    public void onAppOpened(String packageName, int userId) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements IEsUiCallback {

        private static final java.lang.String DESCRIPTOR = "com.pelvorix.vbox.interfaces.IEsUiCallback";

        /**
         * Both sides must use the same transaction codes, so changing these offsets breaks callers
         * built with the old values.
         */
        static final int TRANSACTION_onActivityResume = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onAppOpened = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.pelvorix.vbox.interfaces.IEsUiCallback interface, generating a proxy if
         * needed.
         */
        public static com.pelvorix.vbox.interfaces.IEsUiCallback asInterface(android.os.IBinder obj) {
            // A null binder yields a null interface rather than a proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder object lives in this process, so calls can skip
            // parceling entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.pelvorix.vbox.interfaces.IEsUiCallback))) {
                return ((com.pelvorix.vbox.interfaces.IEsUiCallback) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers descriptor queries from the framework without calling either callback.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onActivityResume: {
                    // Checks the token that the proxy wrote first, and throws if the caller used a
                    // different interface.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    android.content.ComponentName _arg1;
                    // A leading int flags null: 0 means no component follows, and any other value
                    // means a ComponentName is parceled next, matching the proxy's write.
                    if ((0 != data.readInt())) {
                        _arg1 = android.content.ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onActivityResume(_arg0, _arg1);
                    // Writing a clean reply lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppOpened: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    // Reads must follow the proxy's write order exactly: the string first, then
                    // the int.
                    _arg1 = data.readInt();
                    this.onAppOpened(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements com.pelvorix.vbox.interfaces.IEsUiCallback {

            private android.os.IBinder mRemote;

            Proxy2(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onActivityResume(java.lang.String packageName, android.content.ComponentName component) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if ((component != null)) {
                        _data.writeInt(1);
                        component.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a synchronous call that blocks until the reply parcel is
                    // filled.
                    mRemote.transact(Stub.TRANSACTION_onActivityResume, _data, _reply, 0);
                    // Rethrows here any exception that the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAppOpened(java.lang.String packageName, int userId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    mRemote.transact(Stub.TRANSACTION_onAppOpened, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the wrapped remote binder, not the proxy itself, so the binder can be
                // passed on or compared.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
