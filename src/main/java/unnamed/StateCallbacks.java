/*
 * Callbacks the VPN service makes to listeners that have attached to its registry.
 */
package unnamed;

import android.os.RemoteException;

/**
 * Callbacks from the VPN service to whoever is bound to it.
 */
public interface StateCallbacks {

    interface ProxyStateListener extends StateCallbacks {
        /**
         * Default empty methods, so a listener needs to implement only stateChanged and
         * trafficUpdated.
         */
        default void onStart(long startTime) throws RemoteException {
        }

        /** state 0/1 connecting, 2 connected, 4 stopped. */
        void stateChanged(int state, String profileName, String msg);

        /**
         * Rates and totals come in one call. ListenerRegistry never calls this.
         */
        void trafficUpdated(long lastActive, long txRate, long rxRate, long txTotal, long rxTotal);

        default void onTrafficPersisted(long profileId) {
        }
    }
}
