/*
 * Connects one host to the service's ListenerRegistry. connect passes the registry to the host so
 * it can add its listener. disconnect removes that listener and tells the host it is detached.
 * HostHelper keeps one binder per host, so repeated calls share the connected flag.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Joins a host (the SDK client) to the VPN service's listeners. The service runs in this process,
 * so connecting hands the host's listener straight to the service's registry.
 */
public class HostBinder {
    /**
     * A weak reference, so the binder does not keep the host alive. This also lets HostHelper's
     * weak map drop the entry.
     */
    private final WeakReference<ServiceHost> host;
    /**
     * Makes a second connect, or a second disconnect, do nothing.
     */
    private boolean connected;

    public HostBinder(ServiceHost host) {
        this.host = new WeakReference<>(host);
    }

    public synchronized void connect() {
        if (!connected) {
            connected = true;
            host.get().attachListener(ServiceManager.getData().listeners);
        }
    }

    public synchronized void disconnect() {
        if (connected) {
            connected = false;
            ServiceHost host = this.host.get();
            StateCallbacks listener = host.getStateListener();
            // Only a ProxyStateListener can be in the registry, so any other listener type needs
            // no removal. onDetached still runs.
            if (listener instanceof StateCallbacks.ProxyStateListener) {
                ServiceManager.getData().listeners.removeListener((StateCallbacks.ProxyStateListener) listener);
            }
            host.onDetached();
        }
    }

    public interface ServiceHost {
        void binderDied();

        StateCallbacks getStateListener();

        HostBinder getHostBinder();

        Context getContext();

        void attachListener(ListenerRegistry listenerRegistry);

        boolean isEnabled();

        void onDetached();

        /** One binder per host. */
        final class HostHelper {
            /**
             * Weak keys remove a host's binder once the host is collected. Its value holds the
             * host only weakly, so it does not keep the key alive.
             */
            private static final Map<ServiceHost, HostBinder> binders = new WeakHashMap<>();

            /**
             * Synchronized, so two threads asking for the same host get the same binder.
             */
            public static synchronized HostBinder getHostBinder(ServiceHost host) {
                HostBinder binder = binders.get(host);
                if (binder == null) {
                    binder = new HostBinder(host);
                    binders.put(host, binder);
                }
                return binder;
            }
        }
    }
}
