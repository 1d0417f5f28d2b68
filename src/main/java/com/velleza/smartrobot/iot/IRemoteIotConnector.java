package com.velleza.smartrobot.iot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What IotService offers to IotManager through its binder. IotRequest carries callbacks, so the
 * service is bound in the app's own process, where asInterface hands back the service's own Stub.
 */
public interface IRemoteIotConnector extends IInterface {

    void sendIotRequest2(IotConfig config, DataPackage pack, IotRequest request) throws RemoteException;

    void removeEngine(IotConfig config) throws RemoteException;

    void closeEngines(String addrStr) throws RemoteException;

    void releaseEngines(String addrStr) throws RemoteException;

    void closeEngine(IotConfig config) throws RemoteException;

    void releaseEngine(IotConfig config) throws RemoteException;

    void openIotService2(IotConfig config) throws RemoteException;

    boolean hasActiveEngine() throws RemoteException;

    boolean isEngineRunning(IotConfig config) throws RemoteException;

    void shutdown() throws RemoteException;

    void suspendEngines() throws RemoteException;

    void scheduleHeartbeat() throws RemoteException;

    void cancelHeartbeat() throws RemoteException;

    void startHeartbeat(long interval) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteIotConnector {
        private static final String DESCRIPTOR = "com.velleza.smartrobot.iot.IRemoteIotConnector";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The connector behind a binder of this process; null for any other binder.
         */
        public static IRemoteIotConnector asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemoteIotConnector ? (IRemoteIotConnector) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
