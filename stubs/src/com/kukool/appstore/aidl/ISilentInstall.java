/*
 * Stand-in for the app store's silent-install AIDL interface (another app's service, not
 * served): only the members this app calls, in the form an AIDL compiler gives, so a bound
 * service of that app would be reached through the Binder.
 */
package com.kukool.appstore.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISilentInstall extends IInterface {
    /** Installs the APK at the path without asking the user; true when it was installed. */
    boolean install(String path) throws RemoteException;

    abstract class Stub extends Binder implements ISilentInstall {
        private static final String DESCRIPTOR = "com.kukool.appstore.aidl.ISilentInstall";
        static final int TRANSACTION_install = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISilentInstall asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISilentInstall) {
                return (ISilentInstall) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_install) {
                data.enforceInterface(DESCRIPTOR);
                boolean result = install(data.readString());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISilentInstall {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean install(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    remote.transact(TRANSACTION_install, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
