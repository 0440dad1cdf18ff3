/*
 * Lets the app hear of VPN state changes, together with an ip and a message, and of traffic
 * counters and rates.
 */
package com.caltavik.auro.vsdk.listener;

/**
 * The app's view of the VPN: state 0/1 connecting, 2 connected, 4 stopped, 5 lost, 6 failed.
 */
public interface ServiceCallBack {
    void stateChanged(int state, String ip, String msg);

    void trafficUpdated(long bytesRead, long bytesWritten, long rxRate, long txRate);
}
