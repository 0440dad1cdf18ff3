/*
 * Keeps the service's state listeners and sends each state change to all of them.
 */
package unnamed;

import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the VPN service's state. The tunnel stand-in moves no traffic, so no traffic
 * figures are kept or reported.
 */
public class ListenerRegistry {
    /**
     * Copy-on-write, so stateChanged can iterate while other threads add or remove listeners.
     */
    private final List<StateCallbacks.ProxyStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Only delegates to addListener; the RemoteException in its signature is never thrown here.
     */
    public void registerListener(StateCallbacks.ProxyStateListener listener) throws RemoteException {
        addListener(listener);
    }

    public void addListener(StateCallbacks.ProxyStateListener listener) {
        // Null is ignored. A listener already present, by equals, is not added twice, so each gets
        // a state once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StateCallbacks.ProxyStateListener listener) {
        listeners.remove(listener);
    }

    /** Brings a listener up to date with the last traffic figures: there are none to send here. */
    public void refresh(StateCallbacks.ProxyStateListener listener) {
    }

    public void stateChanged(int state, String profileName, String msg) {
        // Runs on the caller's thread in the order listeners were added. An exception from one
        // listener reaches the caller, and the ones after it are not called.
        for (StateCallbacks.ProxyStateListener listener : listeners) {
            listener.stateChanged(state, profileName, msg);
        }
    }
}
