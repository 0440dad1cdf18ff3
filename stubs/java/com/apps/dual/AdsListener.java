// Stand-in for the ad SDK's (com.apps.dual) per-ad callback; the real SDK is not served.
package com.apps.dual;

public interface AdsListener {
    void onStartLoad(String key);

    void onLoaded(String key);

    void onError(String key, String error);

    void onDismissed(String key);

    void onAdOpened(String key);
}
