/*
 * Holds the state that the SDK's background service, its notification and the app all read, and
 * Interface is how each of them reaches that one Data instance.
 */
package com.caltavik.auro.vsdk.bg;

import unnamed.ListenerRegistry;

/**
 * What the SDK's background service shares with its notification and the app: its state and the
 * listeners that hear of it.
 */
public class BaseService {
    /**
     * State starts at 4, so a Data made before any connection reads as stopped, and it is volatile
     * so that readers on other threads see each change.
     */
    public static class Data {
        /** 0/1 connecting, 2 connected, 4 stopped. */
        public volatile int state = 4;
        public final ListenerRegistry listeners = new ListenerRegistry();
    }

    public interface Interface {
        Data getData();
    }
}
