// Stand-in for the ad SDK's (com.apps.dual) start-up callback; the real SDK is not served.
package com.apps.dual;

public interface RequestListener {
    void onUpdate(boolean updated);

    void onFinish(int status, String message);

    void onScreenStart(Object screen);

    void onScreenCreated(Object screen);
}
