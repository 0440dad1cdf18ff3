package unnamed;

import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the VPN service's state and traffic; it keeps the last traffic figures so that
 * a listener added later can be brought up to date with {@link #refresh}. The tunnel stand-in
 * moves no traffic, so none is reported.
 */
public class ListenerRegistry {
    private final List<StateCallbacks.ProxyStateListener> listeners = new CopyOnWriteArrayList<>();
    private final long[] traffic = new long[5];

    public void registerListener(StateCallbacks.ProxyStateListener listener) throws RemoteException {
        addListener(listener);
    }

    public void addListener(StateCallbacks.ProxyStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StateCallbacks.ProxyStateListener listener) {
        listeners.remove(listener);
    }

    /** Sends the last traffic figures, if any traffic has been seen. */
    public void refresh(StateCallbacks.ProxyStateListener listener) {
        if (traffic[0] != 0) {
            listener.trafficUpdated(traffic[0], traffic[1], traffic[2], traffic[3], traffic[4]);
        }
    }

    public void stateChanged(int state, String profileName, String msg) {
        for (StateCallbacks.ProxyStateListener listener : listeners) {
            listener.stateChanged(state, profileName, msg);
        }
    }

    public void trafficUpdated(long lastActive, long txRate, long rxRate, long txTotal, long rxTotal) {
        traffic[0] = lastActive;
        traffic[1] = txRate;
        traffic[2] = rxRate;
        traffic[3] = txTotal;
        traffic[4] = rxTotal;
        for (StateCallbacks.ProxyStateListener listener : listeners) {
            refresh(listener);
        }
    }
}
